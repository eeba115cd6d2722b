/*
 * Robolectric tests of the map tab and of the map inside the detail screen: starting camera,
 * clustered markers and their icons, the marker card, place search, the hand-off of the visible
 * area to the list, and, with a location fix, the my-location button, night style and the detail's
 * single marker. mapOf gets the GoogleMap by idling the looper until getMapAsync calls back, and
 * markersOn polls because markers appear only after clustering has run.
 */
package com.melvarix.golosario

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvarix.golosario.fragments.FragmentDetail
import com.melvarix.golosario.fragments.FragmentMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MapTest {

    private fun mapOf(fragment: androidx.fragment.app.Fragment, id: Int): GoogleMap {
        var map: GoogleMap? = null
        (fragment.childFragmentManager.findFragmentById(id) as SupportMapFragment).getMapAsync { map = it }
        idle()
        // Non-null only if the callback ran during idle; otherwise this throws.
        return map!!
    }

    /** Waits for the clustering to draw the markers. */
    private fun markersOn(map: GoogleMap): Int {
        val end = System.currentTimeMillis() + 5000
        // Up to 5 s, mixing looper time with real sleeps; it stops early once six markers are
        // drawn and returns whatever count was reached.
        while (map.markers.size < 6 && System.currentTimeMillis() < end) {
            idleFor(100)
            Thread.sleep(20)
        }
        return map.markers.size
    }

    private fun MainActivity.openMap(): FragmentMap {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_map
        idle()
        return screen as FragmentMap
    }

    @Test
    fun mapShowsMarkersCardPlaceSearchAndListsWhatIsInView() {
        val main = launch()
        val fragment = main.openMap()
        val map = mapOf(fragment, R.id.map)
        assertEquals(6f, map.cameraPosition.zoom)
        assertEquals(6, markersOn(map))
        // All six markers use the poi_default icon.
        assertTrue(map.markers.all { it.icon.resourceId == R.drawable.poi_default })

        val card = fragment.requireView().findViewById<View>(R.id.card)
        map.performMarkerClick(map.markers.first { it.title == "Pizzeria Bella Napoli" })
        idleFor(500)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Pizzeria Bella Napoli", card.findViewById<TextView>(R.id.card_title).text.toString())
        card.findViewById<ImageView>(R.id.ico_telefono).performClick()
        assertEquals("tel:081 333", shadowOf(main).nextStartedActivity.dataString)
        // Tapping the card without a subscription asks to buy instead of opening the detail.
        card.performClick()
        assertEquals(main.getString(R.string.buy_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).title)
        // Moving the camera hides the card again.
        map.moveCamera(CameraUpdateFactory.zoomTo(8f))
        idleFor(500)
        assertEquals(View.GONE, card.visibility)

        val places = fragment.childFragmentManager.findFragmentById(R.id.autocomplete) as SupportPlaceAutocompleteFragment
        // Picking a place centres the camera on it at zoom 13; the list icon then lists only what
        // is in view, the two Florence restaurants.
        places.selectPlace("Firenze", LatLng(43.77, 11.25))
        assertEquals(LatLng(43.77, 11.25), map.cameraPosition.target)
        assertEquals(13f, map.cameraPosition.zoom)
        idleFor(500)
        fragment.requireView().findViewById<ImageView>(R.id.maplist).performClick()
        idle()
        assertEquals(listOf("Agriturismo Il Noce", "Osteria Fiorentina"), main.listed().sorted())
        // Back from that list brings the map back, and all six markers must be drawn again.
        main.onBackPressed()
        idle()
        assertEquals(6, markersOn(mapOf(fragment, R.id.map)))
    }

    @Test
    fun myLocationNightStyleAndTheDetailMap() {
        // With the night qualifier and a fix, the camera starts on the fix at zoom 8 instead of
        // the default 6, with my-location on and a style set.
        RuntimeEnvironment.setQualifiers("+night")
        giveFix(45.07, 7.69)
        val main = launch()
        val fragment = main.openMap()
        val map = mapOf(fragment, R.id.map)
        assertEquals(LatLng(45.07, 7.69), map.cameraPosition.target)
        assertEquals(8f, map.cameraPosition.zoom)
        assertTrue(map.isMyLocationEnabled)
        assertNotNull(map.mapStyle)
        idle()
        val button = fragment.requireView().findViewWithTag<View>("GoogleMapMyLocationButton")
        // The map's own my-location button, found by its tag, must share a parent with the maplist
        // icon.
        assertEquals(button.parent, fragment.requireView().findViewById<ImageView>(R.id.maplist).parent)

        main.go(Router.Path.DETAIL, FragmentDetail.PARAM_ID to "t1")
        val detailMap = mapOf(main.screen, R.id.mapFragment)
        // The detail map has one marker at t1's position; the expected values go through Float, so
        // the stored coordinates carry float precision.
        assertEquals(listOf(LatLng(45.07f.toDouble(), 7.69f.toDouble())), detailMap.markers.map { it.position })
        assertNotNull(detailMap.mapStyle)
    }
}
