/*
 * Shows the detail screen for one restaurant record, found by the string id passed in the fragment
 * arguments. It fills text rows, service icons, an HTML description, a static map and a personal
 * note field. onCreate resolves the record into item, and onViewCreated then calls initUI. initUI
 * either sends the user home when item is unset, or binds every view and wires the navigation,
 * dial, email and website actions. Notes and favourites are read and written through
 * MyApp.instance. The options menu star toggles favourite status and is redrawn through
 * invalidateOptionsMenu, so its icon always reflects the stored state.
 */
package com.melvarix.golosario.fragments

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.melvarix.golosario.MainActivity
import com.melvarix.golosario.MyApp
import com.melvarix.golosario.R
import com.melvarix.golosario.Router
import com.melvarix.golosario.hideSoftKeyboard
import com.melvarix.golosario.models.Ristorante
import unnamed.L
import java.net.URLEncoder

class FragmentDetail : AbsFragment() {

    /**
     * Returns an empty string while item is unset, which happens when onCreate failed to load a
     * record. Otherwise it returns the record's ragione_sociale and logs it on every read.
     */
    override val name: String get() {
        return if(!::item.isInitialized) {
            ""
        } else {
            L.d("NAME ${item.ragione_sociale}")
            item.ragione_sociale
        }
    }
    override val showBottomNav = false
    /**
     * No menuId is handed to the base class; the favourite menu is inflated directly in
     * onCreateOptionsMenu.
     */
    override val menuId: Int? = null
    override val layoutRes = R.layout.frag_detail
    /**
     * Assigned only in onCreate. Every reader either checks isInitialized first or runs only after
     * a successful load.
     */
    lateinit var item: Ristorante
    companion object {
        /**
         * Argument key for the record id. It is read with getString, so callers must store the id
         * as a String.
         */
        val PARAM_ID = "id"

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A missing id or unknown record makes the !! throw; the catch leaves item
            // uninitialized, which getName and initUI test afterwards, and the options menu, which
            // reads item, is never turned on.
            item =  MyApp.instance.data.getRistorante(arguments?.getString(PARAM_ID))!!
            setHasOptionsMenu(true)
            L.d("onCreate $item")
        } catch (e: Exception) {
            // The id in the log may be null. Nothing is rethrown, so the view is still created and
            // initUI performs the redirect.
            L.e("Elemento non presente id: ${arguments?.getString(PARAM_ID)}")
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        if(!::item.isInitialized) {
            // Shows a toast and routes home. The early return keeps every line below from touching
            // the unset item. The cast assumes the host activity is MainActivity.
            Toast.makeText(requireContext(),"Nessun elemento trovato", Toast.LENGTH_SHORT).show()
            (activity as MainActivity).router.route(Router.Path.HOME, null, true)
            return
        }
        // Clears the row before adding icons, so running initUI again does not duplicate them.
        // Each entry of iconeTipologia is used as a drawable resource id at wrap-content size.
        requireView().findViewById<LinearLayout>(R.id.iconLayout).removeAllViews()
        item.iconeTipologia.forEach {
            val img = ImageView(context)
            img.setImageResource(it)
            img.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            requireView().findViewById<LinearLayout>(R.id.iconLayout).addView(img)
        }

        requireView().findViewById<ImageView>(R.id.ico_voto).setImageResource(item.iconaVoto)
        requireView().findViewById<ImageView>(R.id.ico_voto).setOnClickListener {
            // Tapping the rating icon shows the textual rating held in voto.
            Toast.makeText(context, item.voto, Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<TextView>(R.id.txt_tipologia).text = item.tipologiaPrincipale
        requireView().findViewById<TextView>(R.id.ragione_sociale).text = item.ragione_sociale
        requireView().findViewById<TextView>(R.id.txt_indirizzo).text = item.indirizzo_full
        requireView().findViewById<TextView>(R.id.txt_telefono).text = item.telefono
        // A null or empty email hides the whole row, which also removes its click target set
        // further down; the website row below works the same way.
        if(item.email.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_email).visibility =
                    View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txt_email).text = item.email
        }
        if(item.sito.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_sito).visibility =
                    View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.txt_sito).text = item.sito
        }
        // Each label is joined to its value with a single space. The distance instead goes through
        // the formatted string resource dista, with distanceStr as its argument.
        requireView().findViewById<TextView>(R.id.txt_apertura).text = getString(R.string.giorni_apertura) + " " + item.riposo_settimanale
        requireView().findViewById<TextView>(R.id.txt_prezzo).text = getString(R.string.prezzo_medio) + " " + item.prezzo
        requireView().findViewById<TextView>(R.id.txt_carte).text = getString(R.string.carte_credito) + " " + item.cdc
        requireView().findViewById<TextView>(R.id.txt_dist).text = getString(R.string.dista,item.distanceStr())
        // Only an exact, case-sensitive match on "WINE TOUR" hides the restaurant-only block.
        // Visibility is set in both branches, so a reused view never keeps a stale state.
        if (item.tipologiaPrincipale == "WINE TOUR") {
            requireView().findViewById<LinearLayout>(R.id.only_restaurants).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.only_restaurants).visibility = View.VISIBLE
        }
        // Each service flag shows or hides its icon, and all the icons share servListener. A
        // hidden icon cannot be tapped, so the listener fires only for services the place offers.
        if(item.animali_ammessi) {
            requireView().findViewById<ImageView>(R.id.serv_animali_ammessi).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_animali_ammessi).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_animali_ammessi).setOnClickListener(servListener)
        if(item.parcheggio) {
            requireView().findViewById<ImageView>(R.id.serv_parcheggio_riservato).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_parcheggio_riservato).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_parcheggio_riservato).setOnClickListener(servListener)
        if(item.dehors) {
            requireView().findViewById<ImageView>(R.id.serv_dehors).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_dehors).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_dehors).setOnClickListener(servListener)
        if(item.zona_fumatori) {
            requireView().findViewById<ImageView>(R.id.serv_zona_fumatori).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_zona_fumatori).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_zona_fumatori).setOnClickListener(servListener)

        if(item.menu_vegetariano) {
            requireView().findViewById<ImageView>(R.id.serv_menu_vegetariano).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_menu_vegetariano).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_menu_vegetariano).setOnClickListener(servListener)
        if(item.doggy_bag) {
            requireView().findViewById<ImageView>(R.id.serv_doggy_bag).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_doggy_bag).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_doggy_bag).setOnClickListener(servListener)
        if(item.spa) {
            requireView().findViewById<ImageView>(R.id.serv_spa).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.serv_spa).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.serv_spa).setOnClickListener(servListener)
        // LinkMovementMethod makes links inside the HTML description clickable. Each "|" becomes a
        // line break, so "Pranzo|Cena" renders on two lines. API 24 and above use the overload
        // with flags; older versions use the single-argument form.
        requireView().findViewById<TextView>(R.id.descrizione).movementMethod = LinkMovementMethod.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.descrizione).text = Html.fromHtml(item.descrizione.replace("|","<br/>"), Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<TextView>(R.id.descrizione).text = Html.fromHtml(item.descrizione.replace("|","<br/>"))
        }

        requireView().findViewById<LinearLayout>(R.id.layout_indirizzo).setOnClickListener {
            L.d("Click indirizzo ")
            // Starts turn-by-turn navigation with the query "name, address" URL-encoded, where
            // spaces become "+". For example, "Da Mario, Via Roma 1" becomes
            // "Da+Mario%2C+Via+Roma+1".
            val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            "google.navigation:q=" +
                                    URLEncoder.encode("${item.ragione_sociale}, ${item.indirizzo_full}", "utf-8")
                    )
            )
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_telefono).setOnClickListener {
            L.d("Click telefono ${item.telefono}")
            // ACTION_DIAL opens the dialer prefilled with the raw phone string; it does not place
            // the call.
            val call = Uri.parse("tel:${item.telefono}")
            val intent = Intent(Intent.ACTION_DIAL, call)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_email).setOnClickListener {
            L.d("Click email ${item.email}")

            // ACTION_SENDTO with a mailto URI limits the handlers to email apps. A chooser is
            // shown with a preset subject.
            val intent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", item.email, null)
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject))
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
        }

        requireView().findViewById<LinearLayout>(R.id.layout_sito).setOnClickListener {
            L.d("Click sito ${item.sito}")
            // The http scheme is prepended, so sito is expected to hold only the host and path.
            val url = "http://${item.sito}"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }
        (childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment)
                .getMapAsync { googleMap ->
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    item.latLng,
                                    12f
                            )
                    )
                    // The camera is centred on latLng at zoom 12, with a single marker placed
                    // there.
                    googleMap.addMarker(
                            MarkerOptions()
                                    .position(item.latLng)
                    )
                    // The toolbar and all gestures are off, so the map acts as a static preview.
                    // Taps still reach the click listener below.
                    googleMap.uiSettings.isMapToolbarEnabled = false
                    googleMap.uiSettings.setAllGesturesEnabled(false)

                    // The night style from the raw resource is applied only when the night bit of
                    // uiMode is set; otherwise the default style stays.
                    context?.resources?.configuration?.uiMode?.let {
                        if (
                                (it and Configuration.UI_MODE_NIGHT_MASK) ==
                                Configuration.UI_MODE_NIGHT_YES
                        ) {
                            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.night_map_style))
                        }
                    }

                    // A tap on the map opens the same navigation intent as the address row.
                    googleMap.setOnMapClickListener {
                        L.d("Click mapLayout ${item.ragione_sociale}")
                        val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "google.navigation:q=" +
                                                URLEncoder.encode("${item.ragione_sociale}, ${item.indirizzo_full}", "utf-8")
                                )
                        )
                        startActivity(intent)
                    }
                }
        // Prefills the field with the note stored under this record's id.
        requireView().findViewById<EditText>(R.id.txt_note).setText(MyApp.instance.getNote(item.id))
        requireView().findViewById<EditText>(R.id.txt_note).setOnClickListener {
            // A click saves the current text only while the field is enabled, and then requests
            // focus for editing.
            if(requireView().findViewById<EditText>(R.id.txt_note).isEnabled) {
                MyApp.instance.saveNote(item.id,requireView().findViewById<EditText>(R.id.txt_note).text.toString())
            }
            requireView().findViewById<EditText>(R.id.txt_note).requestFocus()
        }
        // The Done action, with the raw input type set to plain text, gives the keyboard a Done
        // key that triggers the listener below.
        requireView().findViewById<EditText>(R.id.txt_note).setImeOptions(EditorInfo.IME_ACTION_DONE)
        requireView().findViewById<EditText>(R.id.txt_note).setRawInputType(InputType.TYPE_CLASS_TEXT)
        // The listener ignores which action fired. It saves the note, clears focus, hides the
        // keyboard and returns true to consume the event.
        requireView().findViewById<EditText>(R.id.txt_note).setOnEditorActionListener{
            _, _, _ ->
            MyApp.instance.saveNote(item.id,requireView().findViewById<EditText>(R.id.txt_note).text.toString())
            requireView().findViewById<EditText>(R.id.txt_note).clearFocus()
            // Throws if the fragment is detached when the action arrives.
            val ctx = context!!
            hideSoftKeyboard(ctx,requireView().findViewById<EditText>(R.id.txt_note))
            // a non-empty note also marks the place as a favourite
            if((requireView().findViewById<EditText>(R.id.txt_note).text.toString().length > 0)) {
                // The toast appears only when addPreferito returns true.
                if(MyApp.instance.addPreferito(item.id)) {
                    Toast.makeText(ctx, getString(R.string.fav_add), Toast.LENGTH_SHORT).show()
                }
            }
            true
        }
    }

    /**
     * Shows the tapped icon's tag as a toast. A view without a tag shows the text "null".
     */
    private val servListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            Toast.makeText(context, v?.tag.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.filter_detail,menu)
        // onCreate enables the menu only when a record was loaded, so item is set here.
        if(item.isPreferito()) {
            menu.findItem(R.id.menu_preferito).setIcon(R.drawable.ic_star_on)
        } else {
            menu.findItem(R.id.menu_preferito).setIcon(R.drawable.ic_star_off)
        }

    }
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_preferito -> {
                // togglePreferito returns the new state. invalidateOptionsMenu makes
                // onCreateOptionsMenu run again, so the star updates to match.
                val isPreferito = MyApp.instance.togglePreferito(item.id)
                activity?.invalidateOptionsMenu()
                if(isPreferito) {
                    Toast.makeText(context, getString(R.string.fav_add), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, getString(R.string.fav_del), Toast.LENGTH_SHORT).show()

                }
            }
            else -> return false
        }
        return true
    }
}
