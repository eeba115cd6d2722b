/*
 * Shows restaurants as clustered markers on a Google map, with place search, a card that acts as a
 * custom info window, and a jump to a list of the visible area. onCreateView inflates the layout,
 * onViewCreated wires the list button and autocomplete and requests the map, and onMapReady styles
 * the map, builds the ClusterManager, installs listeners and loads the data. addItems fills
 * ristoranti and index_ristoranti together, so a tapped cluster item maps back to its Ristorante
 * when openDetail routes to the detail screen.
 */
package com.melvarix.golosario.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.Configuration
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.libraries.places.compat.Place
import com.google.android.libraries.places.compat.ui.PlaceSelectionListener
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.melvarix.golosario.MainActivity
import com.melvarix.golosario.MyApp
import com.melvarix.golosario.R
import com.melvarix.golosario.Router
import com.melvarix.golosario.fragments.FragmentDetail.Companion.PARAM_ID
import com.melvarix.golosario.fragments.FragmentList.Companion.PARAM_NE_LAT
import com.melvarix.golosario.fragments.FragmentList.Companion.PARAM_NE_LON
import com.melvarix.golosario.fragments.FragmentList.Companion.PARAM_SO_LAT
import com.melvarix.golosario.fragments.FragmentList.Companion.PARAM_SO_LON
import com.melvarix.golosario.helpers.BillingManager
import com.melvarix.golosario.models.Ristorante

import java.net.URLEncoder

import unnamed.L

/**
 * Map-dependent setup waits for onMapReady; until then map and mClusterManager are null and the
 * null-safe calls on them do nothing.
 */
class FragmentMap : AbsFragment(), OnMapReadyCallback {

    override var showActionbar: Boolean=false
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set in onMapReady before addItems runs, so the data callback adds markers to the manager of
     * the current map.
     */
    private var mClusterManager: ClusterManager<MyClusterItem>? = null
    private var map:GoogleMap?=null
    val ristoranti=ArrayList<Ristorante>()
    /**
     * Keyed by the ClusterItem each Ristorante exposes, so lookups depend on that item's equals
     * and hashCode; entries are only ever added or overwritten.
     */
    val index_ristoranti= HashMap<ClusterItem,Ristorante>()
    override val menuId=R.id.navigation_map

    override val layoutRes=R.layout.frag_map

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Created here because requireContext needs an attached fragment; it is ready before
        // onMapReady reads lastLocation, since the map is requested later in onViewCreated.
        fusedLocationClient =
            LocationServices.getFusedLocationProviderClient(requireContext())
        return inflater.inflate(layoutRes,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        L.d("onViewCreated")
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // A view recreated from the back stack holds a new map, so it is requested each time and
        // onMapReady sets it up again.
        mapFragment.getMapAsync(this)
        // Finds a child of the map fragment's view by a fixed numeric id and re-anchors it from
        // the top to the bottom of its parent; the cast requires that parent to be a
        // RelativeLayout.
        val vc:View?=mapFragment.view?.findViewById<View>(Integer.parseInt("2"))
        val layoutParams:RelativeLayout.LayoutParams = vc?.layoutParams as RelativeLayout.LayoutParams
        // A rule value of 0 clears ALIGN_PARENT_TOP, so the bottom rule added next is the only
        // vertical anchor.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        requireView().findViewById<ImageView>(R.id.maplist).setOnClickListener {

            // Does nothing until onMapReady stores the map; sends the visible region's corners,
            // e.g. a view spanning latitudes 45.0 to 45.2 sends NE lat 45.2 and SO lat 45.0.
            map?.let{ map ->
                val bundle=Bundle()
                bundle.putDouble(PARAM_NE_LAT,map.projection.visibleRegion.latLngBounds.northeast.latitude)
                bundle.putDouble(PARAM_NE_LON,map.projection.visibleRegion.latLngBounds.northeast.longitude)
                bundle.putDouble(PARAM_SO_LAT,map.projection.visibleRegion.latLngBounds.southwest.latitude)
                bundle.putDouble(PARAM_SO_LON,map.projection.visibleRegion.latLngBounds.southwest.longitude)
                L.d("SearchBounds: click "+bundle.toString())
                (activity as MainActivity).router.route(Router.Path.LIST, bundle, false)

            }

        }
        val autocompleteFragment:SupportPlaceAutocompleteFragment =childFragmentManager.findFragmentById(R.id.autocomplete) as SupportPlaceAutocompleteFragment
        autocompleteFragment.setOnPlaceSelectedListener(object : PlaceSelectionListener {
            override fun onPlaceSelected(place: Place?) {
                L.d("Selezionato place: "+place)
                // Zoom 13 frames the chosen place closely; the non-null assertion relies on
                // onMapReady having run before a place is picked.
                map!!.animateCamera(CameraUpdateFactory.newLatLngZoom(place?.latLng,13f))
            }

            override fun onError(status: Status?) {
                L.e("Seleziono place onError "+status?.statusMessage)
            }
        })

        // The card starts hidden and fully transparent, so the first showCustomInfowindow fades it
        // from alpha 0 to 1.
        requireView().findViewById<CardView>(R.id.card).visibility=View.GONE
        requireView().findViewById<CardView>(R.id.card).alpha=0f

    }

    override val showBottomNav=true
    override val name="Map"

    override fun onMapReady(googleMap: GoogleMap?) {
        L.d("onMapReady "+googleMap)
        map=googleMap
        context?.resources?.configuration?.let { configuration->
            if(configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK==Configuration.UI_MODE_NIGHT_YES) {
                map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.night_map_style))
            }
        }
        // Runs before the cluster manager exists; it only touches map UI settings and the list
        // button.
        setConrolsPositions()
        val clusterManager= ClusterManager<MyClusterItem>(context,googleMap)
        mClusterManager=clusterManager

        // Routing camera-idle, marker and info-window events through the ClusterManager lets it
        // recluster on idle and pass clicks to the item listeners set below.
        map?.setOnCameraIdleListener(clusterManager)
        map?.setOnMarkerClickListener(clusterManager)
        map?.setOnInfoWindowClickListener(clusterManager)
        map?.setOnCameraMoveListener {
            val c=map?.cameraPosition
            // Hides the card only on a zoom change; oldZoom of 0 means no move was recorded yet,
            // so the first move just stores the zoom. Zoom 8 then 9 hides it; panning at 9 keeps
            // it.
            if(map == null || c == null || c.zoom!=oldZoom){
                if(oldZoom!=0f)hideCustomInfowindow()
            }
            oldZoom = map?.cameraPosition!!.zoom
        }
        // Without location permission this throws SecurityException, and the camera moves to a
        // fixed point at zoom 6 instead.
        try {
            map?.setMyLocationEnabled(true)
            L.d("setMyLocationEnabled TRUE")
        } catch (e: SecurityException) {
            L.d("setMyLocationEnabled FALSE")
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(42.4,11.6),6.0f))
        }
        map?.setOnMapClickListener {
            hideCustomInfowindow()
        }
        // lastLocation can deliver null; the non-null assertion then throws inside the try and the
        // error is logged, leaving the camera unchanged. The isAdded check drops results arriving
        // after the fragment left.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            if(!isAdded || isRemoving)return@addOnSuccessListener

            try {
                map?.let {
                    it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location!!.latitude,location.longitude),8.0f))
                }
            }catch (e:Exception){
                L.e(e.message.toString())
            }
        }
        // Runs after mClusterManager is set so the data callback can add markers to it.
        addItems()
        clusterManager.setOnClusterItemInfoWindowClickListener(ClusterManager.OnClusterItemInfoWindowClickListener { item ->
            openDetail(item)
        })

        // Returning true consumes the click, so the default info window is replaced by the custom
        // card.
        clusterManager.setOnClusterItemClickListener { clusterItem ->
            L.d("setOnClusterItemClickListener")
            showCustomInfowindow(clusterItem)
            true
        }
        clusterManager.setOnClusterInfoWindowClickListener {
            L.d("setOnClusterInfoWindowClickListener")
        }
        // Custom rendering is assigned last, after all listeners on the manager are in place.
        clusterManager.renderer = MyCustomClusterRenderer(context, googleMap, clusterManager)

    }



    private fun openDetail(item: MyClusterItem) {
        L.d("setOnClusterItemInfoWindowClickListener ")
        // Detail needs the subscription; without it the purchase popup is shown and nothing
        // routes.
        if (!MyApp.instance.bill.checkPurchase(BillingManager.SUB_SKU)) {
            buyPopup()
            return
        }
        val bundle=Bundle()
        // An item missing from index_ristoranti puts a null id into the bundle.
        bundle.putString(PARAM_ID,index_ristoranti[item]?.id)

        (activity as MainActivity).router.route(Router.Path.DETAIL, bundle, false)

    }

    private fun showCustomInfowindow(clusterItem: MyClusterItem) {
        // VISIBLE is set at animation start, so the card is shown as its alpha rises from where
        // the last fade left it.
        requireView().findViewById<CardView>(R.id.card).animate().alpha(1.0f).setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                requireView().findViewById<CardView>(R.id.card).visibility=View.VISIBLE

            }

        })
        // Texts and listeners are rebound on every show, so the buttons always act on the last
        // tapped item.
        requireView().findViewById<CardView>(R.id.card).findViewById<TextView>(R.id.card_title).text=clusterItem.title
        requireView().findViewById<CardView>(R.id.card).findViewById<TextView>(R.id.card_snippet).text=clusterItem.snippet
        requireView().findViewById<CardView>(R.id.card).findViewById<TextView>(R.id.card_description).text=clusterItem.item.descrizione
        requireView().findViewById<CardView>(R.id.card).findViewById<ImageView>(R.id.ico_telefono).setOnClickListener {
            L.d("Click telefono "+clusterItem.item.telefono)
            // ACTION_DIAL only fills in the number in the dialer; the call itself is left to the
            // user.
            val u = Uri.parse("tel:"+clusterItem.item.telefono)

            // Create the intent and set the data for the
            // intent as the phone number.
            val i = Intent(Intent.ACTION_DIAL, u)

            // Launch the Phone app's dialer with the
            // number to dial.
            startActivity(i)
        }
        requireView().findViewById<CardView>(R.id.card).findViewById<ImageView>(R.id.ico_indirizzo).setOnClickListener {
            L.d("Click indirizzo ")
            // Name and full address are joined and URL-encoded as the navigation query, e.g. "Bar
            // X, Via Y 1" becomes "Bar+X%2C+Via+Y+1".
            val gmmIntentUri = Uri.parse("google.navigation:q="+URLEncoder.encode(clusterItem.item.ragione_sociale+", "+clusterItem.item.indirizzo_full, "utf-8"))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(mapIntent)

        }
        requireView().findViewById<CardView>(R.id.card).setOnClickListener {
            openDetail(clusterItem)
        }
        // Only the centre changes, not the zoom, so the camera-move listener keeps the card
        // visible.
        map?.animateCamera(CameraUpdateFactory.newLatLng(clusterItem.position))

    }

    private fun hideCustomInfowindow(){
        // Fades over 400 ms and sets GONE only at the end, so the card stops taking touches once
        // invisible; map clicks call this even when the card is already hidden.
        requireView().findViewById<CardView>(R.id.card).animate().alpha(0.0f).setDuration(400).setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                requireView().findViewById<CardView>(R.id.card).visibility=View.GONE

            }

        })
    }
    /**
     * Last zoom seen by the camera-move listener; 0 until the first move.
     */
    private var oldZoom=0f

    private fun addItems() {
        // The progress overlay stays until retrieveRistoranti answers.
        requireView().findViewById<RelativeLayout>(R.id.progress_search)?.visibility= View.VISIBLE
        MyApp.instance.data.retrieveRistoranti { ar ->
            if(!isAdded || isRemoving)return@retrieveRistoranti
            L.d("Fatto "+ar.size)
            ristoranti.clear()
            ristoranti.addAll(ar)
            requireView().findViewById<RelativeLayout>(R.id.progress_search)?.visibility= View.GONE
            ristoranti.forEach {
                // Each Ristorante must carry a clusterItem; the same object becomes the index key
                // and the marker.
                val o=it.clusterItem!!
                index_ristoranti[o]=it
                mClusterManager?.addItem(o)
            }
            // Forces a recluster so the markers appear without waiting for the camera to go idle.
            mClusterManager?.cluster()

        }

    }

    /**
     * Enables the location layer and button and hides the map toolbar, then, after layout, moves
     * the list button next to the location button. Any exception, such as SecurityException
     * without permission or a null from findViewWithTag, is printed and the rest is skipped.
     */
    fun setConrolsPositions() {
        try {

            map?.setMyLocationEnabled(true)
            map?.uiSettings?.isMyLocationButtonEnabled=true
            map?.uiSettings?.isMapToolbarEnabled=false
            (requireView().findViewWithTag<View>("GoogleMapMyLocationButton").parent as ViewGroup).post {
                try {
                    // Move the list button next to the map's location button
                    val myLocationButton=  requireView().findViewWithTag<View>("GoogleMapMyLocationButton");
                    // Held before the move: once removed, the button is no longer found by id.
                    val maplist = requireView().findViewById<ImageView>(R.id.maplist)
                    (maplist.parent as ViewGroup).removeView(maplist)
                    (myLocationButton.parent as ViewGroup).addView(maplist)
                    // Runs inside post, so the location button has been laid out and its height is
                    // a real size for the square list button.
                    val rlp = RelativeLayout.LayoutParams(myLocationButton.height, myLocationButton.height)
                    // position left of the location button, at the bottom
                    rlp.addRule(RelativeLayout.LEFT_OF, myLocationButton.id)
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                    // Copies alpha and padding from the location button so both controls look
                    // alike.
                    requireView().findViewById<ImageView>(R.id.maplist).let {it->
                        it.alpha=myLocationButton.alpha
                        it.setPadding(myLocationButton.paddingLeft,myLocationButton.paddingTop,myLocationButton.paddingRight,myLocationButton.paddingBottom)
                        it.layoutParams=rlp
                        it.visibility=View.VISIBLE
                    }
                    L.d("setConrolsPositions()")


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


}
