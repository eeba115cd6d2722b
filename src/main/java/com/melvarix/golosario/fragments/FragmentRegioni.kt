/*
 * Drill-down browser over regions, their provinces and their comuni, shown in one RecyclerView
 * whose single adapter is refilled for each level. The status field selects the level.
 * clickListener stores the chosen region or province in currentRegione or currentProvincia before
 * moving status down, and onBack moves it back up, so updateUi reads those lateinit fields only at
 * the level that set them. Picking a comune or a summary label routes to the list screen with
 * FragmentList arguments instead. The fetched regions are kept in regioni, so a recreated view
 * redraws from them without fetching again.
 */
package com.melvarix.golosario.fragments

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.melvarix.golosario.MainActivity
import com.melvarix.golosario.MyApp
import com.melvarix.golosario.R
import com.melvarix.golosario.Router
import com.melvarix.golosario.adapters.AbsGeoAdapter
import com.melvarix.golosario.models.AbsGeoItem
import com.melvarix.golosario.models.Label
import com.melvarix.golosario.models.Regione

import unnamed.L

class FragmentRegioni : AbsFragment() {

    private lateinit var currentProvincia: Regione.Provincia
    private lateinit var currentRegione: Regione

    /**
     * Starts at REGIONI; change it through setStatus so the list and title are redrawn with it.
     */
    private var status = GeoStatus.REGIONI
    private var regioni = HashMap<String, Regione>()

    override val menuId = R.id.navigation_region

    override val showBottomNav = true

    enum class GeoStatus {
        REGIONI, PROVINCE, COMUNI
    }

    private fun setStatus(valore: GeoStatus) {
        // Status must be assigned before updateUi, which branches on it.
        status = valore
        updateUi()
    }

    override val layoutRes = R.layout.frag_regioni

    override val name: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycle).layoutManager = layoutManager

        L.d("onViewCreated")

        // An empty map means no fetch has completed yet, so the spinner is shown until
        // retrieveRegioni calls back.
        if (regioni.size==0) {
            requireView().findViewById<RelativeLayout>(R.id.progress_reg).visibility = View.VISIBLE
            MyApp.instance.data.retrieveRegioni {
                // The callback can arrive after the fragment is detached, and requireView and
                // getString below would throw then, so the result is dropped.
                if (!isAdded || isRemoving) {
                    return@retrieveRegioni
                }
                regioni = it
                L.d("retrieveRegioni ${it.size}")
                requireView().findViewById<RelativeLayout>(R.id.progress_reg).visibility = View.GONE
                setStatus(GeoStatus.REGIONI)
            }
        } else {
            updateUi()
        }
    }

    override fun onBack(): Boolean {
        // Returning true consumes the back press while inside a region or province; at REGIONI the
        // base class decides.
        return when (status) {
            GeoStatus.PROVINCE -> {
                setStatus(GeoStatus.REGIONI)
                true
            }
            GeoStatus.COMUNI -> {
                setStatus(GeoStatus.PROVINCE)
                true
            }
            else -> super.onBack()
        }
    }

    private fun updateUi() {
        // The adapter is created once with the region values and reused afterwards, so every level
        // change only swaps its items.
        val adapter : AbsGeoAdapter = if (requireView().findViewById<RecyclerView>(R.id.recycle).adapter==null) {
            val adapter =  AbsGeoAdapter(ArrayList<AbsGeoItem>(regioni.values),clickListener)
            requireView().findViewById<RecyclerView>(R.id.recycle).adapter = adapter
            adapter
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycle).adapter as AbsGeoAdapter
        }

        L.d("updateUi $status")
        when (status) {
            GeoStatus.REGIONI -> {
                // Regions use their own getOrdine order; provinces and comuni below are sorted by
                // ident, with the label row sorted in among them.
                adapter.setItems(regioni.values.toList().sortedBy { it.getOrdine() })
                (activity as MainActivity).supportActionBar?.setTitle(getString(R.string.title_region))
            }
            GeoStatus.PROVINCE -> {
                val items = ArrayList<AbsGeoItem>(currentRegione.province.values)
                items.add(Label("<b>Tutti i ristoranti</b> in ${currentRegione.ident}"))
                adapter.setItems(items.sortedBy { it.ident })
                (activity as MainActivity).supportActionBar?.setTitle(getString(R.string.province_head, currentRegione.ident))
            }
            GeoStatus.COMUNI -> {
                val items= ArrayList<AbsGeoItem>(currentProvincia.comuni.values)
                items.add(Label("<b>Tutti i ristoranti</b> a ${currentProvincia.ident}"))
                adapter.setItems(items.sortedBy { it.ident })
                (activity as MainActivity).supportActionBar?.setTitle(getString(R.string.comuni_head, currentProvincia.ident))
            }
        }
        (activity as MainActivity).findViewById<AppBarLayout>(R.id.appBar).setExpanded(true,true)
    }

    val clickListener: (AbsGeoItem) -> Unit = { regione : AbsGeoItem ->
        L.d("clickListener ${regione.javaClass.canonicalName} ${regione.ident}")
        when {
            regione is Regione -> {
                currentRegione = regione
                setStatus(GeoStatus.PROVINCE)
            }
            regione is Regione.Provincia -> {
                currentProvincia = regione
                setStatus(GeoStatus.COMUNI)
            }
            // A comune passes its ident both as the search query and as the comune filter.
            regione is Regione.Provincia.Comune -> {
                val args = Bundle()
                args.putString(FragmentList.PARAM_QUERY, regione.ident)
                args.putString(FragmentList.PARAM_COMUNE, regione.ident)
                (activity as MainActivity).router.route(Router.Path.LIST,args, false)
            }
            regione is Label -> {
                // The label row opens the full list for the region or province being shown
                val args = Bundle()
                // The status tells which stored item the label refers to; in any other status the
                // bundle stays empty.
                when (status) {
                    GeoStatus.PROVINCE -> {
                        args.putString(FragmentList.PARAM_REGIONE, currentRegione.ident)
                        args.putString(FragmentList.PARAM_QUERY, currentRegione.ident)
                    }
                    GeoStatus.COMUNI -> {
                        args.putString(FragmentList.PARAM_PROVINCIA, currentProvincia.ident)
                        args.putString(FragmentList.PARAM_QUERY, currentProvincia.ident)
                    }
                    else -> {}
                }
                (activity as MainActivity).router.route(Router.Path.LIST,args, false)
            }
            else -> {
                // Any other item type resets the browser to the region level.
                L.d("clickListener ${regione.javaClass.canonicalName}")
                setStatus(GeoStatus.REGIONI)
            }
        }
    }
}
