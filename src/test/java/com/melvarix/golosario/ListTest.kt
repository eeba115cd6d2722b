/*
 * Robolectric tests of the restaurant list screen: what a text query or a province argument
 * selects, the filter sheet with its badge and price slider, the sort menu with the value each row
 * shows, and the subscription gate on opening a row. They run over the six restaurants loaded at
 * launch; sorting runs off the UI thread, so one test polls the log for the end of the background
 * pass before reading rows.
 */
package com.melvarix.golosario

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvarix.golosario.fragments.FragmentDetail
import com.melvarix.golosario.fragments.FragmentList
import com.melvarix.golosario.helpers.BillingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ListTest {

    @Test
    fun listShowsWhatTheQueryOrSourceMatches() {
        val main = launch()
        // Toscana matches three, barolo only Trattoria Sole, so the query also matches fields
        // other than the name, and province FI matches two.
        main.go(Router.Path.LIST, FragmentList.PARAM_QUERY to "Toscana")
        assertEquals(3, main.listed().size)
        main.go(Router.Path.LIST, FragmentList.PARAM_QUERY to "barolo")
        assertEquals(listOf("Trattoria Sole"), main.listed())
        main.go(Router.Path.LIST, FragmentList.PARAM_PROVINCIA to "FI")
        assertEquals(2, main.listed().size)
        main.go(Router.Path.LIST, FragmentList.PARAM_QUERY to "nulla di simile")
        assertEquals(emptyList<String>(), main.listed())
        // With no match the no_result view replaces the recycler instead of an empty list being
        // shown.
        assertEquals(View.VISIBLE, main.screen.requireView().findViewById<View>(R.id.no_result).visibility)
        assertEquals(View.GONE, main.screen.requireView().findViewById<View>(R.id.recycle).visibility)
    }

    @Test
    fun filterSheetAppliesWhenItClosesAndBadgeShowsAChange() {
        val main = launch()
        // An empty query lists all six restaurants, the baseline the filters start from.
        main.go(Router.Path.LIST, FragmentList.PARAM_QUERY to "")
        assertEquals(6, main.listed().size)
        val list = main.screen as FragmentList
        list.onOptionsItemSelected(RoboMenuItem(R.id.menu_filter))
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        // Tapping a filter icon selects it, drawn at alpha_max, and once the selection differs
        // from the default the badge on the filter action becomes visible.
        sheet.findViewById<ImageView>(R.id.filter_normale)!!.performClick()
        sheet.findViewById<ImageView>(R.id.filter_dehors)!!.performClick()
        assertEquals(FragmentList.alpha_max, sheet.findViewById<ImageView>(R.id.filter_dehors)!!.alpha)
        idleFor(100)
        val badge = main.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
                .findItem(R.id.menu_filter).actionView!!.findViewById<TextView>(R.id.filter_badge)
        assertEquals(View.VISIBLE, badge.visibility)
        val price = sheet.findViewById<CrystalRangeSeekbar>(R.id.filter_prezzo)!!
        (price.getChildAt(1) as SeekBar).progress = 55
        assertEquals("\u20ac 55", sheet.findViewById<TextView>(R.id.tv_max)!!.text.toString())
        // Changing the controls does not filter yet: filteredList still holds six until the sheet
        // is dismissed, after which only Osteria del Ponte passes normale, dehors and the 55 cap.
        assertEquals(6, list.filteredList.size)
        sheet.dismiss()
        idle()
        assertEquals(listOf("Osteria del Ponte"), main.listed())
    }

    @Test
    fun sortOrdersTheRowsAndShowsTheMatchingValue() {
        // A fix in place before launch orders the rows by distance, nearest first, and the first
        // row shows its distance, 168 m.
        giveFix(43.7696, 11.2558)
        val main = launch()
        main.go(Router.Path.LIST, FragmentList.PARAM_QUERY to "")
        assertEquals(listOf("Osteria Fiorentina", "Agriturismo Il Noce", "Cantina Colli", "Trattoria Sole",
                "Osteria del Ponte", "Pizzeria Bella Napoli"), main.listed())
        val list = main.screen as FragmentList
        val recycle = list.requireView().findViewById<RecyclerView>(R.id.recycle)
        assertEquals("168 m", recycle.row(0).findViewById<TextView>(R.id.itemOrdVal).text.toString())
        // Counts the filtered log lines; a new one means the sort's background pass has ended.
        val runs = { ShadowLog.getLogsForTag(MyApp.TAG).count { it.msg.startsWith("filtered: ") } }
        val before = runs()
        list.onOptionsItemSelected(RoboMenuItem(R.id.sort_by_price_desc).apply { isCheckable = true })
        // Waits in real time, up to 5 s, because the pass runs on another thread that idling the
        // looper does not drive.
        val end = System.currentTimeMillis() + 5000
        while (runs() == before) {
            check(System.currentTimeMillis() < end) { "filtering did not end" }
            Thread.sleep(10)
        }
        // the background pass is over, but the adapter's list changes only on the UI thread
        assertEquals("Osteria Fiorentina", list.filteredList.first().ragione_sociale)
        // Price descending puts the 60 euro agriturismo first, and the row's value switches to the
        // amount followed by the euro sign.
        assertEquals(listOf("Agriturismo Il Noce", "Osteria Fiorentina", "Osteria del Ponte", "Cantina Colli",
                "Trattoria Sole", "Pizzeria Bella Napoli"), main.listed())
        assertEquals("60\u20ac", recycle.row(0).findViewById<TextView>(R.id.itemOrdVal).text.toString())
        // Sorting by vote shows a vote icon in place of the value text, while sorting by name
        // hides the value altogether.
        list.onOptionsItemSelected(RoboMenuItem(R.id.sort_by_vote).apply { isCheckable = true })
        assertEquals("Cantina Colli", main.listed().first())
        val row = recycle.row(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.itemVoteIcon).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.itemOrdVal).visibility)
        list.onOptionsItemSelected(RoboMenuItem(R.id.sort_by_name_desc).apply { isCheckable = true })
        assertEquals("Trattoria Sole", main.listed().first())
        assertEquals(View.GONE, recycle.row(0).findViewById<View>(R.id.itemOrdVal).visibility)
    }

    @Test
    fun rowTapNeedsTheSubscription() {
        val main = launch()
        main.go(Router.Path.LIST, FragmentList.PARAM_QUERY to "sole")
        main.listed()
        val view = main.screen.requireView()
        val recycle = view.findViewById<RecyclerView>(R.id.recycle)
        // Without the subscription, tapping a row shows the buy banner instead of opening the
        // detail.
        recycle.row(0).performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.buy_banner).visibility)
        view.findViewById<ImageView>(R.id.buy_butt).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(R.string.buy_title), shadowOf(dialog).title)
        // Confirming the dialog hides the banner and starts the Play flow, seen as the
        // querySkuDetails log line for the subscription SKU.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ShadowLog.getLogsForTag(MyApp.TAG).any { it.msg.startsWith("querySkuDetails ${BillingManager.SUB_SKU}") })
        assertEquals(View.GONE, view.findViewById<View>(R.id.buy_banner).visibility)

        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        val purchase = Purchase("{\"productId\":\"${BillingManager.SUB_SKU}\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "")
        // A purchase of the SKU passed in with an OK result marks it owned, so the same tap now
        // opens the detail titled with the restaurant's name.
        MyApp.instance.bill.onPurchasesUpdated(ok, mutableListOf(purchase))
        recycle.row(0).performClick()
        idle()
        assertTrue(main.screen is FragmentDetail)
        assertEquals("Trattoria Sole", main.supportActionBar?.title)
    }
}
