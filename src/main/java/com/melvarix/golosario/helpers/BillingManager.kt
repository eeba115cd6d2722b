/*
 * Keeps an in-memory set of the subscription SKUs the user owns and asks Play to sell one. The
 * client is built with this object as its purchases listener and starts connecting in init. Once
 * setup reports OK, the subscriptions already owned are queried and fed through the same
 * onPurchasesUpdated path that live purchase callbacks use, so both sources fill one set.
 * checkPurchase only reads that set, so it answers false until the asynchronous query has come
 * back.
 */
package com.melvarix.golosario.helpers

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import unnamed.L

/**
 * The subscription on Google Play Billing: connects at start, keeps the purchased subscriptions
 * (read at connection and from the purchases-updated callback) and launches the subscribe flow.
 */
class BillingManager(context: Context) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Entries are only ever added in this class, never removed, so a subscription counted once
     * stays counted for the life of the object.
     */
    private val purchased = HashSet<String>()
    private val client = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    init {
        client.startConnection(this)
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        L.d("onBillingSetupFinished ${result.responseCode}")
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Routing the result through onPurchasesUpdated means a non-OK code is ignored here
            // too, and purchases that are not PURCHASED are dropped the same way.
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { r, purchases ->
                onPurchasesUpdated(r, purchases)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        L.w("billing service disconnected")
    }

    /**
     * Only purchases in the PURCHASED state count; a pending one unlocks nothing yet.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                ?.forEach { purchased.addAll(it.skus) }
    }

    fun checkPurchase(sku: String): Boolean = purchased.contains(sku)

    fun initiateSubscribeFlow(activity: Activity, sku: String) {
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(sku))
                .setType(BillingClient.SkuType.SUBS)
                .build()
        client.querySkuDetailsAsync(params) { result, details ->
            L.d("querySkuDetails $sku ${result.responseCode}")
            // Only the first details entry is used; a null or empty result launches nothing and
            // gives no other feedback than the log line.
            details?.firstOrNull()?.let {
                client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(it).build())
            }
        }
    }

    companion object {
        const val SUB_SKU = "golosario_subscription"
    }
}
