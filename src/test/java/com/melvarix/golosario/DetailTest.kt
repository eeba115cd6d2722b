/*
 * Robolectric tests of the restaurant detail screen reached through the router with an id: the
 * fields and service icons it fills in, the dial, mail, web and navigation intents started from
 * its rows, the fallback for an unknown id, the favourite star in the toolbar and the note field.
 * Each test launches MainActivity afresh and opens details through the detail helper, which gives
 * the screen 100 ms of looper time to bind.
 */
package com.melvarix.golosario

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvarix.golosario.fragments.FragmentDetail
import com.melvarix.golosario.fragments.FragmentHome
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {

    /**
     * Returns the view of whichever fragment is current after the wait, so it relies on go having
     * made the detail the current screen.
     */
    private fun MainActivity.detail(id: String): View {
        go(Router.Path.DETAIL, FragmentDetail.PARAM_ID to id)
        idleFor(100)
        return screen.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun detailShowsTheFieldsAndOpensDialerMailBrowserAndNavigation() {
        val main = launch()
        val view = main.detail("t5")
        // The toolbar title is the restaurant's name, and the price line is the prezzo_medio
        // label, a space, then the amount with its unit.
        assertEquals("Agriturismo Il Noce", main.supportActionBar?.title)
        assertEquals("AGRITURISMO", view.text(R.id.txt_tipologia))
        assertEquals("Firenze, Via Noce 5", view.text(R.id.txt_indirizzo))
        assertEquals(main.getString(R.string.prezzo_medio) + " 60 euro", view.text(R.id.txt_prezzo))
        assertEquals("Camere e orto", view.text(R.id.descrizione))
        // t5 shows two icons in iconLayout; each service icon is shown only when offered, and
        // tapping one toasts the text kept in its tag.
        assertEquals(2, view.findViewById<LinearLayout>(R.id.iconLayout).childCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.serv_spa).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.serv_parcheggio_riservato).visibility)
        // only_restaurants is visible for this entry but hidden for the wine entry t4 checked at
        // the end.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.only_restaurants).visibility)
        view.findViewById<ImageView>(R.id.serv_spa).performClick()
        assertEquals(view.findViewById<View>(R.id.serv_spa).tag, ShadowToast.getTextOfLatestToast())

        val app = shadowOf(main)
        // Each contact row starts an activity: the phone a DIAL intent, the email a chooser
        // wrapping the mail intent, whose address is the scheme-specific part of its data URI.
        view.findViewById<View>(R.id.layout_telefono).performClick()
        assertEquals(Intent.ACTION_DIAL, app.nextStartedActivity.action)
        view.findViewById<View>(R.id.layout_email).performClick()
        val chooser = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("noce@example.org", mail.data?.schemeSpecificPart)
        view.findViewById<View>(R.id.layout_sito).performClick()
        assertEquals("http://noce.example", app.nextStartedActivity.dataString)
        view.findViewById<View>(R.id.layout_indirizzo).performClick()
        // The navigation query joins name and address with a comma and a space and is URL-encoded,
        // so spaces become + and commas %2C.
        assertEquals("google.navigation:q=Agriturismo+Il+Noce%2C+Firenze%2C+Via+Noce+5", app.nextStartedActivity.dataString)

        val wine = main.detail("t4")
        assertEquals(View.GONE, wine.findViewById<View>(R.id.only_restaurants).visibility)
        // For t4 the email row is hidden as well.
        assertEquals(View.GONE, wine.findViewById<View>(R.id.layout_email).visibility)
    }

    @Test
    fun unknownIdShowsNothingFoundAndGoesHome() {
        val main = launch()
        // An id that matches nothing toasts and routes back to the home screen instead of leaving
        // an empty detail on screen.
        main.go(Router.Path.DETAIL, FragmentDetail.PARAM_ID to "nessuno")
        idle()
        assertEquals("Nessun elemento trovato", ShadowToast.getTextOfLatestToast())
        assertTrue(main.screen is FragmentHome)
    }

    @Test
    fun starTogglesTheFavouriteListedInTheFavouritesTab() {
        val main = launch()
        main.detail("t2")
        // A lambda rather than a value, so the item is looked up again each time and the check
        // reads the menu as it stands after the toggle.
        val star = { main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_preferito) }
        assertEquals(R.drawable.ic_star_off, shadowOf(star().icon).createdFromResId)
        // First tap turns the star from off to on, toasts fav_add and puts t2 in preferiti, so the
        // favourites tab lists its name; the second pass below turns it off and empties that list.
        main.screen.onOptionsItemSelected(star())
        idleFor(100)
        assertEquals(R.drawable.ic_star_on, shadowOf(star().icon).createdFromResId)
        assertEquals(main.getString(R.string.fav_add), ShadowToast.getTextOfLatestToast())
        assertTrue(MyApp.instance.preferiti.contains("t2"))
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_favourites
        idle()
        assertEquals(listOf("Trattoria Sole"), main.listed())

        main.detail("t2")
        main.screen.onOptionsItemSelected(star())
        assertEquals(main.getString(R.string.fav_del), ShadowToast.getTextOfLatestToast())
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_favourites
        idle()
        assertEquals(emptyList<String>(), main.listed())
    }

    @Test
    fun noteIsSavedOnDoneShownAgainAndAddsTheFavourite() {
        val main = launch()
        val note = main.detail("t3").findViewById<EditText>(R.id.txt_note)
        note.setText("Prenotare il sabato")
        // The keyboard's Done action saves the note for t3 and also makes t3 a favourite, with the
        // same fav_add toast as the star.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Prenotare il sabato", MyApp.instance.getNote("t3"))
        assertTrue(MyApp.instance.preferiti.contains("t3"))
        assertEquals(main.getString(R.string.fav_add), ShadowToast.getTextOfLatestToast())

        // Leaving and reopening the detail shows the note is read back through the app into the
        // field.
        main.go(Router.Path.HOME)
        assertEquals("Prenotare il sabato", main.detail("t3").text(R.id.txt_note))
    }
}
