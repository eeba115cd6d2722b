/*
 * Robolectric tests that pin down the observable rules of the app's domain and helper code. They
 * cover restaurant search and filters, distance text, list sorting and the filter check, region
 * counts and order, Firestore loading with its cache and failure, routing of an unmapped path, and
 * subscription checks. Several tests first write shared state: MyApp.instance.myPosition, the
 * static FragmentList.ordinamento and the Firestore data-folder system property. Later code reads
 * that state, so each test sets what it needs. Some tests use launch() and idle() from TestSupport
 * to start the app and drain the main looper.
 */
package com.melvarix.golosario

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.firestore.FirebaseFirestore
import com.melvarix.golosario.fragments.FragmentHome
import com.melvarix.golosario.fragments.FragmentList
import com.melvarix.golosario.helpers.BillingManager
import com.melvarix.golosario.helpers.DataManager
import com.melvarix.golosario.models.Regione
import com.melvarix.golosario.models.Ristorante
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * One fixture serves most checks: a voto, prezzo_int 40, a tipologia of two entries joined by
     * ';', dehors on and spa off, and the position that distanceFromMyPosition measures from.
     */
    private val ponte = Ristorante(ragione_sociale = "Osteria del Ponte", comune = "Bra", regione = "PIEMONTE",
            provincia = "CN", id = "a", descrizione = "Tartufo e vino", voto = "radioso", prezzo_int = 40,
            tipologia = "CANTINA CON RISTORO;DORMIRE", dehors = true, spa = false, lat = 44.70f, lon = 7.85f)

    @Test
    fun textSearchMatchesNamePrefixSubstringAndWholePlaces() {
        // A null query lets every restaurant through. Names match on any substring, with case
        // ignored, while the region ("piem" fails) and the town must be matched whole.
        assertTrue(ponte.filter(null))
        assertTrue(ponte.filter("pon"))
        assertTrue(ponte.filter("ria del"))
        assertTrue(ponte.filter("piemonte"))
        assertFalse(ponte.filter("piem"))
        assertTrue(ponte.filter("bra"))
        // A trailing space breaks the whole-town match, and "br " is no substring of "Da Mario",
        // so this query fails.
        assertFalse(Ristorante(ragione_sociale = "Da Mario", comune = "Bra").filter("br "))
        // filter_advanced needs a whole word of the description, so "vin" misses "vino". Unlike
        // filter, it throws NullPointerException for null.
        assertTrue(ponte.filter_advanced("tartufo"))
        assertFalse(ponte.filter_advanced("vin"))
        assertTrue(runCatching { ponte.filter_advanced(null) }.exceptionOrNull() is NullPointerException)
    }

    @Test
    fun votesTypesServicesAndPrices() {
        // A restaurant passes the vote filter when any chosen value equals its voto; an empty
        // selection lets nothing through.
        assertTrue(ponte.filtraVoti(hashMapOf(1 to "normale", 2 to "radioso")))
        assertFalse(ponte.filtraVoti(hashMapOf(1 to "contento")))
        assertFalse(ponte.filtraVoti(hashMapOf()))

        // Type matching ignores case. This fixture passes TRATTORIA, agriturismo and dormire but
        // not PIZZERIA or ENOTECA, and an empty selection passes nothing.
        assertTrue(ponte.filtraTipologia(hashMapOf(1 to "TRATTORIA")))
        assertTrue(ponte.filtraTipologia(hashMapOf(1 to "agriturismo")))
        assertTrue(ponte.filtraTipologia(hashMapOf(1 to "dormire")))
        assertFalse(ponte.filtraTipologia(hashMapOf(1 to "PIZZERIA")))
        assertFalse(ponte.filtraTipologia(hashMapOf(1 to "ENOTECA")))
        assertFalse(ponte.filtraTipologia(hashMapOf()))

        // Services work the other way round: each chosen service must be offered. So none chosen
        // passes, dehors plus spa fails on spa, and an unknown name such as sauna throws
        // NoSuchElementException.
        assertTrue(ponte.filtraServizi(hashMapOf()))
        assertTrue(ponte.filtraServizi(hashMapOf(1 to "dehors")))
        assertFalse(ponte.filtraServizi(hashMapOf(1 to "dehors", 2 to "spa")))
        assertTrue(runCatching { ponte.filtraServizi(hashMapOf(1 to "sauna")) }.exceptionOrNull() is NoSuchElementException)

        // The price range includes its lower end and excludes its upper one: 40 is inside 40..41
        // but outside 0..40.
        assertTrue(ponte.filtraPrezzi(intArrayOf(40, 41)))
        assertFalse(ponte.filtraPrezzi(intArrayOf(0, 40)))
    }

    @Test
    fun distanceFromMyPosition() {
        // With no position the text is "0 m", as it is at the fixture's own spot.
        MyApp.instance.myPosition = null
        assertEquals("0 m", ponte.distanceStr())
        MyApp.instance.myPosition = LatLng(44.70, 7.85)
        assertEquals("0 m", ponte.distanceStr())
        // 0.03° of longitude at 44.7° north is 6371 km × 0.03 × π/180 × cos 44.7° ≈ 2.371 km,
        // shown with one decimal in the default locale's format. At 43 km no decimal is shown.
        MyApp.instance.myPosition = LatLng(44.70, 7.88)
        assertEquals(String.format("%.1f", 2.371f) + " km", ponte.distanceStr())
        MyApp.instance.myPosition = LatLng(45.07, 7.69)
        // distance() is in metres: the point 45.07, 7.69 is 43 km away once divided by 1000.
        assertEquals(43, ponte.distance() / 1000)
        assertEquals("43 km", ponte.distanceStr())
    }

    @Test
    fun listOrderAndFilterBadgeRule() {
        // cheap comes first in every explicit order: price up, vote down, and name down (B before
        // A).
        val cheap = Ristorante(ragione_sociale = "B", prezzo_int = 10, voto_int = 4)
        val dear = Ristorante(ragione_sociale = "A", prezzo_int = 90, voto_int = 1)
        val list = FragmentList()
        FragmentList.ordinamento = R.id.sort_by_price
        assertEquals(listOf(cheap, dear), list.order(listOf(dear, cheap)))
        FragmentList.ordinamento = R.id.sort_by_vote_desc
        assertEquals(listOf(cheap, dear), list.order(listOf(dear, cheap)))
        FragmentList.ordinamento = R.id.sort_by_name_desc
        assertEquals(listOf(cheap, dear), list.order(listOf(dear, cheap)))
        // 0 matches no sort id, yet the list is still reordered, with dear (A) first.
        FragmentList.ordinamento = 0
        assertEquals(listOf(dear, cheap), list.order(listOf(cheap, dear)))
        // ordinamento is static, so it is put back to the value that launch() also sets.
        FragmentList.ordinamento = R.id.sort_by_distance

        // filterChanged() answers true in the state built here: all four votes, all six types, the
        // top price (index 1) at PREZZO_MAX and no service. A lower top price or any service makes
        // it false.
        list.filtriVoto.putAll((1..4).associateWith { "v$it" })
        list.filtriTipologia.putAll((1..6).associateWith { "t$it" })
        assertTrue(list.filterChanged())
        list.filtriPrezzo[1] = 100
        assertFalse(list.filterChanged())
        list.filtriPrezzo[1] = FragmentList.PREZZO_MAX
        list.filtriServizi[1] = "spa"
        assertFalse(list.filterChanged())
    }

    @Test
    fun regionCountsAndFixedOrder() {
        // The exact copy of ponte is counted once, which leaves a, b and c, two of them in CN.
        val regione = Regione("PIEMONTE")
        regione.addProvincia(ponte)
        regione.addProvincia(ponte.copy())
        regione.addProvincia(ponte.copy(id = "b", comune = "Alba"))
        regione.addProvincia(ponte.copy(id = "c", provincia = "TO", comune = "Torino"))
        assertEquals(3, regione.num())
        assertEquals(2, regione.province["CN"]!!.num())
        // getOrdine gives a fixed position per region name, matched with exact case: PIEMONTE 2,
        // PUGLIA 18, Piemonte 0.
        assertEquals(2, regione.getOrdine())
        assertEquals(18, Regione("PUGLIA").getOrdine())
        assertEquals(0, Regione("Piemonte").getOrdine())
    }

    @Test
    fun dataIsCachedAndUnknownIdsAreRefused() {
        // The data folder is taken from this system property. The first load is read after
        // draining the looper and holds the six restaurants of TEST_DATA.
        System.setProperty(FirebaseFirestore.DATA_DIR_PROPERTY, TEST_DATA)
        val data = DataManager(FirebaseFirestore.getInstance())
        var first: List<Ristorante>? = null
        data.retrieveRistoranti { first = it }
        idle()
        assertEquals(6, first!!.size)
        // With the folder gone, the same manager answers at once, without idling, with the very
        // same list object, so it keeps its first result.
        System.setProperty(FirebaseFirestore.DATA_DIR_PROPERTY, "src/test/resources/missing")
        var second: List<Ristorante>? = null
        data.retrieveRistoranti { second = it }
        assertSame(first, second)
        assertEquals("Trattoria Sole", data.getRistorante("t2")!!.ragione_sociale)
        assertNull(data.getRistorante(null))
        assertTrue(runCatching { data.getRistorante("x") }.exceptionOrNull() is NoSuchElementException)

        // A fresh manager on the missing folder gets an empty list and logs the error under
        // MyApp.TAG. The property is left pointing there, and launch() sets it again.
        var failed: List<Ristorante>? = null
        DataManager(FirebaseFirestore.getInstance()).retrieveRistoranti { failed = it }
        idle()
        assertEquals(emptyList<Ristorante>(), failed)
        assertTrue(ShadowLog.getLogsForTag(MyApp.TAG).any { it.msg.startsWith("Error getting documents") })
    }

    @Test
    fun unmappedPathIsLoggedNotRouted() {
        val main = launch()
        // The router's private map is reached by reflection so that MAP has no entry. Routing to
        // it then leaves FragmentHome on screen and only logs.
        ReflectionHelpers.getField<HashMap<Router.Path, *>>(main.router, "map").remove(Router.Path.MAP)
        main.router.route(Router.Path.MAP, null, true)
        idle()
        assertTrue(main.screen is FragmentHome)
        assertTrue(ShadowLog.getLogsForTag(MyApp.TAG).any { it.msg == "Routing error: path MAP not found" })
    }

    @Test
    fun subscriptionCountsOnlyAPurchasedSku() {
        val bill = MyApp.instance.bill
        assertFalse(bill.checkPurchase(BillingManager.SUB_SKU))
        // The billing library reads purchaseState 0 as purchased and 4 as pending. A cancelled
        // result, a pending purchase and a null list all leave the subscription off. Only an OK
        // purchased SUB_SKU turns it on, and it stays off for another sku such as altro.
        fun purchase(state: Int) = Purchase("{\"productId\":\"${BillingManager.SUB_SKU}\",\"purchaseState\":$state}", "")
        fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
        bill.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), mutableListOf(purchase(0)))
        assertFalse(bill.checkPurchase(BillingManager.SUB_SKU))
        bill.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase(4)))
        assertFalse(bill.checkPurchase(BillingManager.SUB_SKU))
        bill.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), null)
        bill.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), mutableListOf(purchase(0)))
        assertTrue(bill.checkPurchase(BillingManager.SUB_SKU))
        assertFalse(bill.checkPurchase("altro"))
    }
}
