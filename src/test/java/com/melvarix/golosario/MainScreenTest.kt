/*
 * Robolectric tests of MainActivity's navigation and its simpler screens: bottom tabs and the back
 * stack, the home search by button, icon and keyboard action, the legend sheet, the region to
 * province to comune drill-down inside one recycler, the regions progress after a failed load and
 * the credits page. The tab helper sets the selected item and runs pending looper work so the new
 * fragment is current before anything is asserted.
 */
package com.melvarix.golosario

import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvarix.golosario.adapters.AbsGeoAdapter
import com.melvarix.golosario.fragments.FragmentCredits
import com.melvarix.golosario.fragments.FragmentHome
import com.melvarix.golosario.fragments.FragmentList
import com.melvarix.golosario.fragments.FragmentMap
import com.melvarix.golosario.fragments.FragmentRegioni
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun MainActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
        idle()
    }

    @Test
    fun bottomNavigationSwitchesScreensAndBackPopsThenFinishes() {
        // The fix is given before launch and must reach MyApp's myPosition by the time the
        // activity is up.
        giveFix(43.7696, 11.2558)
        val main = launch()
        assertEquals(LatLng(43.7696, 11.2558), MyApp.instance.myPosition)
        assertTrue(main.screen is FragmentHome)
        main.tab(R.id.navigation_region)
        assertTrue(main.screen is FragmentRegioni)
        main.tab(R.id.navigation_favourites)
        assertTrue(main.screen is FragmentList)
        assertEquals(main.getString(R.string.favourites), main.supportActionBar?.title)
        main.tab(R.id.navigation_map)
        assertTrue(main.screen is FragmentMap)
        main.tab(R.id.navigation_credits)
        assertTrue(main.screen is FragmentCredits)
        main.tab(R.id.navigation_home)
        assertTrue(main.screen is FragmentHome)

        // Back from a pushed screen pops to home without finishing; once the back stack is down to
        // one entry, one more back finishes the activity.
        main.go(Router.Path.CREDITS)
        main.onBackPressed()
        idle()
        assertTrue(main.screen is FragmentHome)
        assertFalse(main.isFinishing)
        while (main.supportFragmentManager.backStackEntryCount > 1) {
            main.onBackPressed()
            idle()
        }
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeSearchesByButtonIconAndKeyboardAndShowsLegend() {
        val main = launch()
        val home = main.screen.requireView()
        assertNotNull(home.findViewById<ImageView>(R.id.bg).drawable)
        home.findViewById<EditText>(R.id.search_query).setText("osteria")
        // The search button routes to the list with the typed text used both as the query and as
        // the toolbar title.
        home.findViewById<Button>(R.id.search_go).performClick()
        idle()
        assertEquals(listOf("Osteria Fiorentina", "Osteria del Ponte"), main.listed().sorted())
        assertEquals("osteria", main.supportActionBar?.title)

        main.onBackPressed()
        idle()
        // With an empty field the around-me icon lists all six restaurants.
        main.screen.requireView().findViewById<EditText>(R.id.search_query).setText("")
        main.screen.requireView().findViewById<ImageView>(R.id.search_intorno).performClick()
        idle()
        assertEquals(6, main.listed().size)
        main.onBackPressed()
        idle()
        val query = main.screen.requireView().findViewById<EditText>(R.id.search_query)
        query.setText("pizzeria")
        // The keyboard's search action runs the same search as the button.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("Pizzeria Bella Napoli"), main.listed())

        main.onBackPressed()
        idle()
        // The legend opens as a bottom sheet whose WebView loads the bundled legenda.html asset.
        main.screen.requireView().findViewById<TextView>(R.id.butt_legenda).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("file:///android_asset/legenda.html",
                shadowOf(sheet.findViewById<WebView>(R.id.web_view_legenda)).lastLoadedUrl)
    }

    @Test
    fun regionsGoDownToComuniAndBackUp() {
        val main = launch()
        main.tab(R.id.navigation_region)
        val recycle = main.screen.requireView().findViewById<RecyclerView>(R.id.recycle)
        val adapter = recycle.adapter as AbsGeoAdapter
        // Reads the name of each row; a row labels a place with its restaurant count in brackets,
        // for example TOSCANA (3).
        fun rows() = (0 until adapter.itemCount).map { recycle.row(it).findViewById<TextView>(R.id.item_nome).text.toString() }
        assertEquals(listOf("PIEMONTE (2)", "TOSCANA (3)", "CAMPANIA (1)"), rows())
        assertEquals(main.getString(R.string.title_region), main.supportActionBar?.title)

        recycle.row(1).findViewById<View>(R.id.item_layout).performClick()
        // Choosing a region swaps the same adapter to its provinces plus an all-restaurants row;
        // rows are sorted because their order is not what is checked.
        assertEquals(listOf("FI (2)", "SI (1)", "Tutti i ristoranti in TOSCANA"), rows().sorted())
        assertEquals(main.getString(R.string.province_head, "TOSCANA"), main.supportActionBar?.title)
        val fi = rows().indexOf("FI (2)")
        recycle.row(fi).findViewById<View>(R.id.item_layout).performClick()
        assertEquals(listOf("Firenze (2)", "Tutti i ristoranti a FI"), rows().sorted())

        // Back moves up one level inside the screen rather than leaving it, bringing the province
        // rows back.
        main.onBackPressed()
        assertEquals(listOf("FI (2)", "SI (1)", "Tutti i ristoranti in TOSCANA"), rows().sorted())
        // The all-restaurants row lists the three Tuscan ones; two backs then return to the three
        // regions.
        recycle.row(rows().indexOf("Tutti i ristoranti in TOSCANA")).findViewById<View>(R.id.item_layout).performClick()
        idle()
        assertEquals(3, main.listed().size)
        main.onBackPressed()
        idle()
        main.onBackPressed()
        assertEquals(3, adapter.itemCount)

        // Going down to a comune lists exactly its restaurants, the two in Firenze.
        recycle.row(1).findViewById<View>(R.id.item_layout).performClick()
        recycle.row(rows().indexOf("FI (2)")).findViewById<View>(R.id.item_layout).performClick()
        recycle.row(rows().indexOf("Firenze (2)")).findViewById<View>(R.id.item_layout).performClick()
        idle()
        assertEquals(listOf("Agriturismo Il Noce", "Osteria Fiorentina"), main.listed().sorted())
    }

    @Test
    fun failedLoadEndsTheRegionsProgress() {
        // With a resource path that holds no data the load fails, and the regions progress must
        // still end hidden.
        val main = launch("src/test/resources/missing")
        main.tab(R.id.navigation_region)
        assertEquals(View.GONE, main.screen.requireView().findViewById<View>(R.id.progress_reg).visibility)
    }

    @Test
    fun infoShowsTheBundledCredits() {
        val main = launch()
        // The credits tab titles the bar Info and loads the bundled credits.html.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_credits
        idle()
        assertEquals("Info", main.supportActionBar?.title)
        assertEquals("file:///android_asset/credits.html",
                shadowOf(main.screen.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
