/*
 * Shows a list of restaurants that the user narrows with search arguments, a bottom-sheet filter
 * dialog and a sort menu. On view creation the fragment builds the filter dialog, which also seeds
 * the default filter selections, then attaches the adapter and loads all restaurants into
 * ristoranti. filter() reads the fragment arguments and the shared filter state on a background
 * thread and sorts the result with order(). It then copies the result into filteredList, the list
 * the adapter displays. Clicks in the dialog only change the filter maps and refresh the menu
 * badge; the list is recomputed when the dialog is dismissed or the sort order changes.
 */
package com.melvarix.golosario.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvarix.golosario.MainActivity
import com.melvarix.golosario.MyApp
import com.melvarix.golosario.R
import com.melvarix.golosario.Router
import com.melvarix.golosario.adapters.RistorantiAdapter
import com.melvarix.golosario.helpers.BillingManager
import com.melvarix.golosario.models.Ristorante
import org.jetbrains.anko.doAsync
import unnamed.L
import java.util.Locale

class FragmentList : AbsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llm = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycle).layoutManager = llm

        setHasOptionsMenu(true)

        // initFilters must run before initData: constructing the dialog seeds filtriVoto and
        // filtriTipologia with every option, and the first filter() call and filterChanged() rely
        // on those full maps as the "no restriction" state.
        initFilters()
        initUI()
        initData()
    }

    private fun initFilters() {
        // initialize dialog
        filterDialog = MyBottom(requireContext())
        // Changes made in the dialog are not applied while it is open; the list is recomputed
        // once, when the sheet is dismissed.
        filterDialog.setOnDismissListener {
            filter()
        }
    }

    private fun initUI() {

        // The adapter receives filteredList itself, so later filter() runs only need to refill
        // that list and call notifyDataSetChanged.
        val adapter = RistorantiAdapter(filteredList) {
            L.d("cliccato $it")
            // Opening a detail page depends on the purchase check; when it fails the buy banner is
            // shown instead and its button opens the purchase popup.
            if (MyApp.instance.bill.checkPurchase(BillingManager.SUB_SKU)) {
                requireView().findViewById<RelativeLayout>(R.id.buy_banner).visibility = View.GONE
                val bundle = Bundle()
                // The detail screen receives only the restaurant id under FragmentDetail.PARAM_ID.
                bundle.putString(FragmentDetail.PARAM_ID, it.id)
                (activity as MainActivity).router.route(Router.Path.DETAIL, bundle, false)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.buy_banner).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.buy_butt).setOnClickListener {
                    this.buyPopup()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycle).adapter = adapter
    }

    private fun initData() {
        // The progress overlay stays visible until the data callback runs and hides it.
        requireView().findViewById<RelativeLayout>(R.id.progress_search).visibility = View.VISIBLE
        MyApp.instance.data.retrieveRistoranti {
            // The callback can arrive after the fragment has been detached; without this guard,
            // requireView() would throw.
            if (isAdded && !isRemoving) {
                L.d("Fatto ${it.size}")
                // Clearing before addAll replaces the full list, so repeated loads do not
                // duplicate entries.
                ristoranti.clear()
                ristoranti.addAll(it)

                requireView().findViewById<RelativeLayout>(R.id.progress_search).visibility =
                    View.GONE
                filter()
            }
        }
    }

    private fun filter() {
        requireView().findViewById<RelativeLayout>(R.id.progress_search).visibility = View.VISIBLE
        L.d("filter start")
        // The filtering runs off the main thread; filteredList is the adapter's own backing list,
        // so it is refilled on the UI thread, just before the adapter is notified.
        doAsync {

            // The query is lowercased with the default locale and trimmed; it is null when there
            // are no arguments.
            val query = arguments?.getString(PARAM_QUERY, "")?.lowercase(Locale.getDefault())?.trim()
            val favourite = requireArguments().getBoolean(PARAM_FAV, false)
            val comune = arguments?.getString(PARAM_COMUNE, "")
            val provincia = arguments?.getString(PARAM_PROVINCIA, "")
            val regione = arguments?.getString(PARAM_REGIONE, "")
            val bounds: LatLngBounds?

            L.d("SearchBounds: containsKey ${requireArguments().containsKey(PARAM_NE_LAT)}")
            // Only the presence of PARAM_NE_LAT decides whether a map area is used; the other
            // three coordinates are read with getDouble, which yields 0.0 if a key is missing.
            if (requireArguments().containsKey(PARAM_NE_LAT)) {
                // The SO pair is passed as the first (southwest) corner and the NE pair as the
                // second (northeast) corner of LatLngBounds.
                bounds = LatLngBounds(
                    LatLng(
                        requireArguments().getDouble(PARAM_SO_LAT),
                        requireArguments().getDouble(PARAM_SO_LON)
                    ),
                    LatLng(
                        requireArguments().getDouble(PARAM_NE_LAT),
                        requireArguments().getDouble(PARAM_NE_LON)
                    )
                )
            } else {
                bounds = null
            }

            var filtered: List<Ristorante>

            // Only one base criterion applies, in this priority: favourites, comune, provincia,
            // regione, map bounds, then text query. For example, with both comune and regione set,
            // only the comune match is used.
            if (favourite) {
                filtered = ristoranti.filter {
                    it.isPreferito()
                }
            } else if (!comune.isNullOrEmpty()) {
                filtered = ristoranti.filter {
                    it.comune == comune
                }
            } else if (!provincia.isNullOrEmpty()) {
                filtered = ristoranti.filter {
                    it.provincia == provincia
                }
            } else if (!regione.isNullOrEmpty()) {
                filtered = ristoranti.filter {
                    it.regione == regione
                }
            } else if (bounds != null) {
                filtered = ristoranti.filter {
                    L.d("SearchBounds contains: ${it.latLng} -> ${bounds.contains(it.latLng)}")
                    bounds.contains(it.latLng)
                }
            } else {
                // The text query first goes through filter; filter_advanced is tried over the
                // whole list only when the first pass finds nothing.
                filtered = ristoranti.filter {
                    it.filter(query)
                }
                if (filtered.isEmpty()) {
                    filtered = ristoranti.filter {
                        it.filter_advanced(query)
                    }
                }
            }
            // The rating filter seeded by the dialog holds all 4 options; it is applied only when
            // at least one has been deselected, for example 3 of 4 left selected.
            if (filtriVoto.size < 4) {
                filtered = filtered.filter {
                    it.filtraVoti(filtriVoto)
                }
            }

            // The same rule holds for the 6 type options: with all six selected, no type filtering
            // is done.
            if (filtriTipologia.size < 6) {
                filtered = filtered.filter {
                    it.filtraTipologia(filtriTipologia)
                }
            }

            // Services start empty; an empty map means no service restriction, and any selected
            // service narrows the list.
            if (filtriServizi.size > 0) {
                filtered = filtered.filter {
                    it.filtraServizi(filtriServizi)
                }
            }

            // The price filter runs only when the range has been narrowed. For example, [20, 300]
            // has a minimum above PREZZO_MIN = 0, so filtraPrezzi is applied; [0, 300] skips it.
            if (filtriPrezzo[0] > PREZZO_MIN || filtriPrezzo[1] < PREZZO_MAX) {
                filtered = filtered.filter {
                    it.filtraPrezzi(filtriPrezzo)
                }
            }

            // order
            val ordered = order(filtered)

            L.d("filtered: ${ordered.size} elementi ")
            // If the fragment has lost its activity by now, the result is dropped and the UI is
            // left as it was.
            activity?.runOnUiThread {
                filteredList.clear()
                filteredList.addAll(ordered)
                // filteredList is refilled before this check, but the views are touched only while
                // the fragment is still attached.
                if (isAdded && !isRemoving) {
                    requireView().findViewById<RecyclerView>(R.id.recycle).adapter?.notifyDataSetChanged()
                    requireView().findViewById<RelativeLayout>(R.id.progress_search).visibility =
                        View.GONE

                    // The list and the empty-result message are toggled so that exactly one of
                    // them is visible.
                    if (filteredList.size > 0) {
                        requireView().findViewById<RecyclerView>(R.id.recycle).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.no_result).visibility = View.GONE
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.recycle).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.no_result).visibility =
                            View.VISIBLE
                    }
                    L.d("filtered end ")

                }
            }
        }
    }

    /**
     * Returns a new sorted list chosen by the shared ordinamento id; sortedBy is stable, so ties
     * keep their filtered order. Any id not listed, including sort_by_name, sorts by
     * ragione_sociale ascending.
     */
    fun order(filtered: List<Ristorante>): List<Ristorante> {
        return when (ordinamento) {
            R.id.sort_by_distance -> filtered.sortedBy { it.distance() }
            R.id.sort_by_distance_desc -> filtered.sortedByDescending { it.distance() }
            R.id.sort_by_vote -> filtered.sortedBy { it.voto_int }
            R.id.sort_by_vote_desc -> filtered.sortedByDescending { it.voto_int }
            R.id.sort_by_price -> filtered.sortedBy { it.prezzo_int }
            R.id.sort_by_price_desc -> filtered.sortedByDescending { it.prezzo_int }
            R.id.sort_by_name_desc -> filtered.sortedByDescending { it.ragione_sociale }
            else -> filtered.sortedBy { it.ragione_sociale }
        }
    }

    /**
     * Runs again each time a filter listener calls invalidateOptionsMenu, which is how the badge
     * tracks the dialog state.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.filter_order, menu)

        // Marks the current sort order in the menu; ordinamento must be the id of an item in
        // filter_order, or findItem returns null.
        menu.findItem(ordinamento).isChecked = true

        var menuFilter = menu.findItem(R.id.menu_filter)
        // filterChanged() is true only when every filter is at its default, so the badge is hidden
        // then and shown once anything is restricted.
        if (filterChanged()) {
            menuFilter.actionView!!.findViewById<TextView>(R.id.filter_badge)!!.visibility = View.GONE
        } else {
            menuFilter.actionView!!.findViewById<TextView>(R.id.filter_badge)!!.visibility =
                View.VISIBLE
        }
        // The filter item shows a custom action view, and clicks on an action view do not reach
        // onOptionsItemSelected, so the dialog is opened from here as well.
        menuFilter.actionView!!.setOnClickListener {
            toogleFilters()
        }

    }

    /**
     * True only when the price range spans PREZZO_MIN..PREZZO_MAX, all 4 ratings and all 6 types
     * are selected and no service is selected.
     */
    fun filterChanged(): Boolean {
        return (filtriPrezzo[0] == PREZZO_MIN && filtriPrezzo[1] == PREZZO_MAX &&
                filtriVoto.size == 4 && filtriTipologia.size == 6 &&
                filtriServizi.size == 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any checkable item that is not already checked becomes the new sort order; re-selecting
        // the current order does nothing.
        if (item.isCheckable && !item.isChecked) {
            item.isChecked = true
            ordinamento = item.itemId
            filter()
        }

        return when (item.itemId) {
            R.id.menu_order -> {

                true
            }
            R.id.menu_filter -> {
                toogleFilters()
                true
            }

            else -> false
        }
    }

    fun toogleFilters() {
        filterDialog.show()
    }

    /**
     * Layout inflated for this fragment; it must contain recycle, progress_search, no_result,
     * buy_banner and buy_butt.
     */
    override val layoutRes = R.layout.frag_list

    override val showBottomNav: Boolean get() {
        // The bottom navigation is shown only when the list was opened as favourites.
        return arguments?.getBoolean(PARAM_FAV, false) == true
    }

    override val menuId: Int? get() {
        // Marks the favourites entry as the current navigation item in favourites mode; otherwise
        // no item is selected.
        return if (arguments != null && requireArguments().getBoolean(PARAM_FAV, false)) R.id.navigation_favourites else null
    }

    override val name: String get() {
        val query = arguments?.getString(PARAM_QUERY)
        // The title is the search query, or the "all restaurants" string when the query is missing
        // or blank.
        return if (query.isNullOrBlank()) getString(R.string.all_restaurants) else query
    }

    /**
     * The bottom sheet holding the filter controls. Being an inner class, it reads and writes the
     * fragment's filter maps and price array directly, so selections live in the fragment.
     */
    inner class MyBottom(context: Context) : BottomSheetDialog(context) {
        init {
            setContentView(layoutInflater.inflate(R.layout.filter_layout, null))
            // Seeding happens only when the map is empty, so the selections already held by the
            // fragment are kept. Keys are view ids and values are the views' tags, which the
            // filtra methods receive.
            if (filtriVoto.size == 0) {
                filtriVoto.put(
                    findViewById<ImageView>(R.id.filter_normale)!!.id,
                    findViewById<ImageView>(R.id.filter_normale)!!.tag.toString()
                )
                filtriVoto.put(
                    findViewById<ImageView>(R.id.filter_contento)!!.id,
                    findViewById<ImageView>(R.id.filter_contento)!!.tag.toString()
                )
                filtriVoto.put(
                    findViewById<ImageView>(R.id.filter_radioso)!!.id,
                    findViewById<ImageView>(R.id.filter_radioso)!!.tag.toString()
                )
                filtriVoto.put(
                    findViewById<ImageView>(R.id.filter_migliore)!!.id,
                    findViewById<ImageView>(R.id.filter_migliore)!!.tag.toString()
                )
            }
            if (filtriTipologia.size == 0) {
                filtriTipologia.put(
                    findViewById<ImageView>(R.id.filter_ritorante)!!.id,
                    findViewById<ImageView>(R.id.filter_ritorante)!!.tag.toString()
                )
                filtriTipologia.put(
                    findViewById<ImageView>(R.id.filter_trattoria)!!.id,
                    findViewById<ImageView>(R.id.filter_trattoria)!!.tag.toString()
                )
                filtriTipologia.put(
                    findViewById<ImageView>(R.id.filter_agriturismo)!!.id,
                    findViewById<ImageView>(R.id.filter_agriturismo)!!.tag.toString()
                )
                filtriTipologia.put(
                    findViewById<ImageView>(R.id.filter_pizzeria)!!.id,
                    findViewById<ImageView>(R.id.filter_pizzeria)!!.tag.toString()
                )
                filtriTipologia.put(
                    findViewById<ImageView>(R.id.filter_pernotto)!!.id,
                    findViewById<ImageView>(R.id.filter_pernotto)!!.tag.toString()
                )
                filtriTipologia.put(
                    findViewById<ImageView>(R.id.filter_winetour)!!.id,
                    findViewById<ImageView>(R.id.filter_winetour)!!.tag.toString()
                )
            }

            // voti
            findViewById<ImageView>(R.id.filter_normale)!!.setOnClickListener(votoListener)
            findViewById<ImageView>(R.id.filter_contento)!!.setOnClickListener(votoListener)
            findViewById<ImageView>(R.id.filter_radioso)!!.setOnClickListener(votoListener)
            findViewById<ImageView>(R.id.filter_migliore)!!.setOnClickListener(votoListener)

            // prezzo
            findViewById<CrystalRangeSeekbar>(R.id.filter_prezzo)!!.setMinValue(
                PREZZO_MIN.toFloat()
            )
            findViewById<CrystalRangeSeekbar>(R.id.filter_prezzo)!!.setMaxValue(
                PREZZO_MAX.toFloat()
            )
            // Each slider move stores the rounded bounds in filtriPrezzo and updates the labels;
            // the list is recomputed only when the dialog is dismissed.
            findViewById<CrystalRangeSeekbar>(R.id.filter_prezzo)!!.setOnRangeSeekbarChangeListener { minValue, maxValue ->
                findViewById<TextView>(R.id.tv_min)!!.text =
                    "\u20ac " + minValue.toString()
                findViewById<TextView>(R.id.tv_max)!!.text =
                    "\u20ac " + maxValue.toString()
                filtriPrezzo[0] = minValue.toInt()
                filtriPrezzo[1] = maxValue.toInt()
                activity?.invalidateOptionsMenu()
            }
            // Labels start from the stored price range, not from the slider's own position.
            findViewById<TextView>(R.id.tv_min)!!.text =
                "\u20ac " + filtriPrezzo[0].toString()
            findViewById<TextView>(R.id.tv_max)!!.text =
                "\u20ac " + filtriPrezzo[1].toString()

            // tipo
            findViewById<ImageView>(R.id.filter_ritorante)!!.setOnClickListener(tipologiaListener)
            findViewById<ImageView>(R.id.filter_trattoria)!!.setOnClickListener(tipologiaListener)
            findViewById<ImageView>(R.id.filter_agriturismo)!!.setOnClickListener(tipologiaListener)
            findViewById<ImageView>(R.id.filter_pizzeria)!!.setOnClickListener(tipologiaListener)
            findViewById<ImageView>(R.id.filter_pernotto)!!.setOnClickListener(tipologiaListener)
            findViewById<ImageView>(R.id.filter_winetour)!!.setOnClickListener(tipologiaListener)

            // servizi
            findViewById<ImageView>(R.id.filter_parcheggio_riservato)!!.setOnClickListener(
                serviziListener
            )
            findViewById<ImageView>(R.id.filter_dehors)!!.setOnClickListener(serviziListener)
            findViewById<ImageView>(R.id.filter_menu_vegetariano)!!.setOnClickListener(
                serviziListener
            )
            findViewById<ImageView>(R.id.filter_doggy_bag)!!.setOnClickListener(serviziListener)
            findViewById<ImageView>(R.id.filter_zona_fumatori)!!.setOnClickListener(
                serviziListener
            )
            findViewById<ImageView>(R.id.filter_animali_ammessi)!!.setOnClickListener(
                serviziListener
            )
            findViewById<ImageView>(R.id.filter_spa)!!.setOnClickListener(serviziListener)

            // refresh
            // servizi
            findViewById<ImageView>(R.id.filter_parcheggio_riservato)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_parcheggio_riservato)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }
            findViewById<ImageView>(R.id.filter_dehors)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_dehors)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }
            findViewById<ImageView>(R.id.filter_menu_vegetariano)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_menu_vegetariano)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }
            findViewById<ImageView>(R.id.filter_doggy_bag)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_doggy_bag)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }
            findViewById<ImageView>(R.id.filter_zona_fumatori)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_zona_fumatori)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }
            findViewById<ImageView>(R.id.filter_animali_ammessi)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_animali_ammessi)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }
            findViewById<ImageView>(R.id.filter_spa)!!.alpha =
                if (filtriServizi.containsKey(findViewById<ImageView>(R.id.filter_spa)!!.id)) {
                    alpha_max
                } else {
                    alpha_min
                }

        }
    }

    /**
     * Created in initFilters from onViewCreated; toogleFilters must not be called before that.
     */
    private lateinit var filterDialog: MyBottom

    /**
     * The full list from the data source; filter() always starts from it, so filters never
     * compound across runs.
     */
    val ristoranti = arrayListOf<Ristorante>()
    val filteredList = arrayListOf<Ristorante>()
    /**
     * Filter selections keyed by view id; an entry means the option is selected.
     */
    val filtriVoto = hashMapOf<Int, String>()
    val filtriTipologia = hashMapOf<Int, String>()
    val filtriServizi = hashMapOf<Int, String>()
    /**
     * Index 0 is the lower price bound and index 1 the upper, both in whole units.
     */
    val filtriPrezzo = intArrayOf(PREZZO_MIN, PREZZO_MAX)


    /**
     * The view's alpha doubles as its selection state: a view at alpha_max is deselected and
     * removed from the map, any other view is selected and added with its tag. For example,
     * tapping a selected rating icon drops filtriVoto from 4 entries to 3, which turns on rating
     * filtering.
     */
    val votoListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null && v.alpha == alpha_max) {
                v.alpha = alpha_min
                if (filtriVoto.containsKey(v.id)) {
                    filtriVoto.remove(v.id)
                }
            } else {
                v?.alpha = alpha_max
                if (!filtriVoto.containsKey(v?.id)) {
                    filtriVoto.put(v!!.id, v.tag.toString())
                }
            }
            L.d("filtriVoto: ${filtriVoto.toString()}")
            // Rebuilds the options menu so the badge reflects the new selection.
            activity?.invalidateOptionsMenu()
        }
    }
    /**
     * Same toggle as votoListener, applied to the type map.
     */
    val tipologiaListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null && v.alpha == alpha_max) {
                v.alpha = alpha_min
                if (filtriTipologia.containsKey(v.id)) {
                    filtriTipologia.remove(v.id)
                }
            } else {
                v?.alpha = alpha_max
                if (!filtriTipologia.containsKey(v?.id)) {
                    filtriTipologia.put(v!!.id, v.tag.toString())
                }
            }
            L.d("filtriTipologia: ${filtriTipologia.toString()}")
            activity?.invalidateOptionsMenu()
        }
    }
    /**
     * Same toggle for services; an empty map disables service filtering.
     */
    val serviziListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null && v.alpha == alpha_max) {
                v.alpha = alpha_min
                if (filtriServizi.containsKey(v.id)) {
                    filtriServizi.remove(v.id)
                }
            } else {
                v?.alpha = alpha_max
                if (!filtriServizi.containsKey(v?.id)) {
                    filtriServizi.put(v!!.id, v.tag.toString())
                }
            }
            L.d("filtriServizi: ${filtriServizi.toString()}")
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * Adds spaceHeight pixels above the item at adapter position 0 only, leaving other items
     * without offset.
     */
    class MarginItemDecoration(private val spaceHeight: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            with(outRect) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    top = spaceHeight
                }
            }
        }
    }

    companion object {

        val PARAM_QUERY = "query"

        val PARAM_COMUNE = "comune"

        val PARAM_PROVINCIA = "provincia"

        val PARAM_REGIONE = "regione"

        val PARAM_NE_LAT = "ne_lat"

        val PARAM_NE_LON = "ne_lon"

        val PARAM_SO_LAT = "so_lat"

        val PARAM_SO_LON = "so_lon"

        val PREZZO_MIN = 0

        val PREZZO_MAX = 300

        val alpha_min = 0.2f

        val alpha_max = 1f

        /**
         * Kept in the companion object, so the chosen sort order is shared by every FragmentList
         * instance for the life of the process.
         */
        var ordinamento = R.id.sort_by_distance

        val PARAM_FAV = "favourite"
    }

}
