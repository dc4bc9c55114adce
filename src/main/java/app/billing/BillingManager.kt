/*
 * Connects to Google Play Billing, loads the price and details of three scan packs, and consumes
 * purchases so their scans can be granted. The caller must set consumptionHandler and call
 * reconnect() before any callback fires, since both properties are lateinit. When setup finishes
 * it asks for sku details, takes a snapshot of owned purchases and asks for purchase history. Each
 * history record and each updated purchase goes to ConsumptionHandler, which consumes it and maps
 * its sku to a scan count using the companion fields that onSkuDetailsResponse fills.
 */
package app.billing

import android.content.Context
import android.widget.Toast
import app.R
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class BillingManager(
    private val context: Context
) : BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener, PurchaseHistoryResponseListener {

    lateinit var consumptionHandler: ConsumptionHandler
    lateinit var billingClient: BillingClient
    /**
     * Sku ids sent in the details query; cleared and refilled on every setup, so repeated
     * connections never add duplicates.
     */
    private val skus = ArrayList<String>()

    /**
     * Kept in the companion so the values outlive any one manager and ConsumptionHandler can read
     * the skus without holding a reference; the setters are private, so only onSkuDetailsResponse
     * writes them.
     */
    companion object {
        // Latest history list and owned-purchase snapshot, each replaced as a whole on every
        // query.
        private var purchaseHistory: List<PurchaseHistoryRecord>? = null
        private var purchases: List<Purchase>? = null

        var fiftyScansPrice: String = ""
            private set
        var fiftyScansSku: String = ""
            private set
        var fiftyScansDetails: SkuDetails? = null
            private set

        var oneHundredScansPrice: String = ""
            private set
        var oneHundredScansSku: String = ""
            private set
        var oneHundredScansDetails: SkuDetails? = null
            private set

        var twoHundredFiftyScansPrice: String = ""
            private set
        var twoHundredFiftyScansSku: String = ""
            private set
        var twoHundredFiftyScansDetails: SkuDetails? = null
            private set
    }

    /**
     * Builds a fresh client the same way reconnect() does and starts connecting again, with this
     * object as both the purchase listener and the connection-state listener.
     */
    override fun onBillingServiceDisconnected() {
        val newBuilder = BillingClient.newBuilder(context)
        newBuilder.setListener(this)
        newBuilder.enablePendingPurchases()
        billingClient = newBuilder.build()
        billingClient.startConnection(this)
    }

    /**
     * Must run before any other billing work, because it assigns billingClient, which
     * onBillingSetupFinished and the consume calls use; setup then continues in
     * onBillingSetupFinished.
     */
    fun reconnect() {
        val newBuilder = BillingClient.newBuilder(context)
        newBuilder.setListener(this)
        newBuilder.enablePendingPurchases()
        billingClient = newBuilder.build()
        billingClient.startConnection(this)
    }

    override fun onPurchaseHistoryResponse(billingResult: BillingResult?, purchaseHistoryList: MutableList<PurchaseHistoryRecord>?) {
        // Response code 0 is BillingResponseCode.OK; on any other code the stored history is left
        // as it was and nothing is consumed.
        if (billingResult != null && billingResult.responseCode == 0) {
            val myPurchases = purchaseHistoryList
            purchaseHistory=myPurchases

            // Every record in the history is handed to consumePurchaseRecord, which grants scans
            // only after consumption succeeds.
            if (myPurchases!!.isNotEmpty()) {
                // Have purchases from Query
                for (purchase in myPurchases) {
                    consumptionHandler.consumePurchaseRecord(billingClient, purchase)
                }
            }
        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult?, skuDetailsList: MutableList<SkuDetails>?) {
        if (billingResult != null && billingResult.responseCode == 0) {
            // A null list, or a sku other than the three resource ids, leaves the fields
            // unchanged; for example, a result for the one_hundred_scans id sets only the three
            // oneHundredScans fields.
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    val sku = skuDetails.sku
                    val price = skuDetails.price
                    if (sku == context.getString(R.string.fifty_scans)) {
                        fiftyScansPrice = price
                        fiftyScansSku = sku
                        fiftyScansDetails = skuDetails
                    } else if (sku == context.getString(R.string.one_hundred_scans)) {
                        oneHundredScansPrice = price
                        oneHundredScansSku = sku
                        oneHundredScansDetails = skuDetails
                    } else if (sku == context.getString(R.string.two_hundred_fifty_scans)) {
                        twoHundredFiftyScansPrice = price
                        twoHundredFiftyScansSku = sku
                        twoHundredFiftyScansDetails = skuDetails
                    }
                }
            }
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult?) {
        // Clearing first keeps the list at exactly three ids however many times setup finishes.
        skus.clear()
        skus.add(context.getString(R.string.fifty_scans))
        skus.add(context.getString(R.string.one_hundred_scans))
        skus.add(context.getString(R.string.two_hundred_fifty_scans))

        val newBuilder = SkuDetailsParams.newBuilder()
        newBuilder.setSkusList(skus)
        // All three ids are queried as one-time "inapp" products; the answer arrives in
        // onSkuDetailsResponse.
        newBuilder.setType("inapp")
        billingClient.querySkuDetailsAsync(newBuilder.build(), this)

        // queryPurchases answers synchronously, so purchases is set before this method returns,
        // unlike the two asynchronous queries.
        val result = billingClient.queryPurchases("inapp")
        purchases = result.purchasesList
        // History records arrive in onPurchaseHistoryResponse, where each is consumed; their scan
        // counts are looked up from the sku fields that onSkuDetailsResponse sets.
        billingClient.queryPurchaseHistoryAsync("inapp", this)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchaseList: MutableList<Purchase>?) {
        Toast.makeText(context, "Purchases Updated", Toast.LENGTH_SHORT).show()

        // The purchase list passed in is not used; current purchases are re-read from the client,
        // and every one is consumed and then granted.
        val result = billingClient.queryPurchases("inapp")
        purchases = result.purchasesList
        if (purchases!!.isNotEmpty()) {
            for (purchase in purchases!!) {
                consumptionHandler.consumePurchase(billingClient, purchase)
            }
        }
    }
}
