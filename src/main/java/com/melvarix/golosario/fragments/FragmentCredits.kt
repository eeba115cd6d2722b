/*
 * Info screen tied to the credits bottom-navigation item, with both bars shown. Once its view
 * exists, it loads the bundled credits.html asset into the layout's WebView.
 */
package com.melvarix.golosario.fragments

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import com.melvarix.golosario.R

class FragmentCredits : AbsFragment() {

    override var showActionbar = true
    override val menuId = R.id.navigation_credits
    override val showBottomNav = true
    override val layoutRes = R.layout.frag_credits
    override val name = "Info"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every onViewCreated, and because AbsFragment reuses its view, the page
        // reloads into the same WebView.
        getView()!!.findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/credits.html")
    }
}
