/*
 * Home screen with a search field that hands its text to the list screen through the activity's
 * router, plus a legend sheet and a remote background image. The search button, the search_intorno
 * image and the keyboard's search action all end in go. go hides the keyboard and routes to
 * Router.Path.LIST with the field text under FragmentList.PARAM_QUERY.
 */
package com.melvarix.golosario.fragments

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvarix.golosario.MainActivity
import com.melvarix.golosario.R
import com.melvarix.golosario.Router
import com.melvarix.golosario.hideSoftKeyboard
import com.squareup.picasso.Picasso

class FragmentHome : AbsFragment() {

    override val menuId = R.id.navigation_home

    override var showActionbar = false

    override val showBottomNav = true

    override val layoutRes = R.layout.frag_home

    override val name: String? = "Golosario"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each listener looks the views up again when it runs, so every click reads the field's
        // current text.
        requireView().findViewById<Button>(R.id.search_go).setOnClickListener {
            go(requireView().findViewById<EditText>(R.id.search_query).text.toString())
        }
        requireView().findViewById<ImageView>(R.id.search_intorno).setOnClickListener {
            go(requireView().findViewById<EditText>(R.id.search_query).text.toString())
        }

        // Only the IME search action is consumed; returning false for any other action leaves it
        // to the default EditText handling.
        requireView().findViewById<EditText>(R.id.search_query).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            return@OnEditorActionListener when(actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    go(requireView().findViewById<EditText>(R.id.search_query).text.toString())
                    true
                }
                else -> {
                    false
                }
            }
        })

        requireView().findViewById<TextView>(R.id.butt_legenda).setOnClickListener {
            // Each tap builds a new bottom sheet whose WebView shows the legend page bundled in
            // the app assets.
            val dialog = BottomSheetDialog(requireContext())
            val view = layoutInflater.inflate(R.layout.bottom_sheet_dialog_legenda, null
            )
            view.findViewById<WebView>(R.id.web_view_legenda)
                .loadUrl("file:///android_asset/legenda.html");
            dialog.setContentView(view)
            dialog.show()
        }


        // Picasso shows the bundled bg drawable in the bg view while the remote image loads.
        Picasso.get().load("https://cdn.example/static/bg.jpg")
            .placeholder(R.drawable.bg)
                .into(requireView().findViewById<ImageView>(R.id.bg))
    }

    fun go(query:String) {
        hideSoftKeyboard(context, requireView().findViewById<EditText>(R.id.search_query))

        val args = Bundle()
        // The routed query is read from the search field when go runs. Routing happens after the
        // keyboard is hidden but carries the same text the listeners passed in.
        args.putString(FragmentList.PARAM_QUERY,requireView().findViewById<EditText>(R.id.search_query).text.toString())
        (activity as MainActivity).router.route(Router.Path.LIST,args, false)

    }

}
