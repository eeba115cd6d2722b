/*
 * Maps each screen Path to a fragment class and shows that fragment in R.id.content, creating it
 * by reflection and attaching any arguments. Every change adds a back-stack entry named after the
 * fragment class, and clearStack uses that name to drop earlier entries for the same screen. The
 * constructor registers all six paths and shows the home screen right away.
 */
package com.melvarix.golosario

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.melvarix.golosario.fragments.AbsFragment
import com.melvarix.golosario.fragments.FragmentCredits
import com.melvarix.golosario.fragments.FragmentDetail
import com.melvarix.golosario.fragments.FragmentHome
import com.melvarix.golosario.fragments.FragmentList
import com.melvarix.golosario.fragments.FragmentMap
import com.melvarix.golosario.fragments.FragmentRegioni

import unnamed.L

class Router {

    val activity: MainActivity
    private val map = HashMap<Path, Class<out AbsFragment>>()
    private lateinit var fm: FragmentManager

    constructor(activity: MainActivity) {
        this.activity = activity
        fm = activity.supportFragmentManager

        map.put(Path.HOME, FragmentHome::class.java)
        map.put(Path.REGIONI, FragmentRegioni::class.java)
        map.put(Path.MAP, FragmentMap::class.java)
        map.put(Path.LIST, FragmentList::class.java)
        map.put(Path.DETAIL, FragmentDetail::class.java)
        map.put(Path.CREDITS, FragmentCredits::class.java)

        switchFragment(FragmentHome(), false)
    }

    private fun switchFragment(
        fragment: AbsFragment,
        clearStack: Boolean
    ) {
        val ft = fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.replace(R.id.content, fragment, "MY_FRAGMENT")
        // Entries are named by class simple name, so clearStack pops the most recent entry for
        // this fragment class and everything above it. For example, routing to DETAIL again with
        // clearStack removes the older FragmentDetail.
        if (clearStack) fm.popBackStack(
            fragment.javaClass.simpleName,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        ft.addToBackStack(fragment.javaClass.simpleName)
        ft.commit()
    }

    fun route(path: Path, bundle: Bundle?, clearStack: Boolean) {
        try {
            // newInstance needs a public no-argument constructor. A path missing from map makes !!
            // throw, which is caught below and only logged.
            val fragment = map[path]!!.newInstance()
            if (bundle != null) fragment.arguments = bundle
            switchFragment(fragment, clearStack)
        } catch (e: NullPointerException) {
            L.e("Routing error: path $path not found")
        }
    }

    enum class Path {
        HOME, MAP, REGIONI, LIST, DETAIL, CREDITS
    }
}
