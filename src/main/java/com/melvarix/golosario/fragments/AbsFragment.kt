/*
 * Base for screens hosted in MainActivity. Subclasses supply the layout, the title, the
 * bottom-navigation item and whether the action bar and bottom bar show, and onStart applies these
 * to the activity each time the screen starts. The first onCreateView inflates the layout, and
 * later calls return that same view. onResume logs a screen view to Firebase Analytics under the
 * class's simple name. buyPopup offers a subscription and hides the buy banner once the user
 * accepts.
 */
package com.melvarix.golosario.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.melvarix.golosario.MainActivity
import com.melvarix.golosario.MyApp
import com.melvarix.golosario.R
import com.melvarix.golosario.helpers.BillingManager

import unnamed.L

abstract class AbsFragment : Fragment() {

    /**
     * Held across onCreateView calls so the view hierarchy and its state are reused rather than
     * inflated again.
     */
    private var rootView: View? = null

    open var showActionbar = true

    abstract val layoutRes: Int

    abstract val name: String?
    abstract val showBottomNav: Boolean
    /**
     * The id of the bottom-navigation item to check for this screen, where null leaves the current
     * selection as it is.
     */
    abstract val menuId: Int?

    open fun onBack(): Boolean { return false }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(this.layoutRes, container,false)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // A null or empty name leaves the current action bar title unchanged.
        if (!name.isNullOrEmpty()) {
            (activity as MainActivity).supportActionBar?.title = name
        }

        // Posted to the view's message queue, so the bar visibility changes run after the current
        // start-up work finishes.
        requireView().post {
            // A screen that routed away at once (FragmentDetail with an unknown id) has no
            // activity any more by the time this runs.
            if (!isAdded) return@post
            if (!showActionbar) {
                (activity as MainActivity).supportActionBar?.hide()
            } else {
                (activity as MainActivity).supportActionBar?.show()
            }

            if (showBottomNav) {
                (activity as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).visibility = View.VISIBLE
            } else {
                (activity as MainActivity).findViewById<BottomNavigationView>(R.id.navigation).visibility = View.GONE
            }
        }

        menuId?.let {
            // Each ?. step skips quietly if the activity, the bar or the menu item is absent.
            activity?.let { a -> a.findViewById<BottomNavigationView>(R.id.navigation)?.menu?.findItem(it)?.isChecked = true }
        }
        (activity as MainActivity).findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
    }

    protected fun buyPopup() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.buy_title))
        builder.setMessage(getString(R.string.buy_message))
        builder.setPositiveButton(getString(R.string.buy_butt)) { dialog, which ->
            MyApp.instance.bill.initiateSubscribeFlow(activity!!, BillingManager.SUB_SKU)
            val buyLayout = view!!.findViewById<RelativeLayout>(R.id.buy_banner)
            if (buyLayout != null)
                buyLayout.visibility = View.GONE
        }

        val dialog = builder.create()
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        L.d("stats: " + javaClass.simpleName)
        val stats = MyApp.instance.stats
        val bundle = Bundle()
        // The simple class name serves as both the screen name and the screen class.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, javaClass.simpleName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, javaClass.simpleName)
        stats.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
