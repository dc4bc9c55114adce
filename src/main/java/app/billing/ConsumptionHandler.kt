/*
 * Consumes Play Billing purchases and turns each consumed one into a scan count reported to a
 * ScanListener. Consumption is asynchronous, and only an OK (0) response triggers a grant. The
 * size of the grant comes from comparing the sku with BillingManager's companion sku fields.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord

class ConsumptionHandler {

    /**
     * Receives changes to the scan balance as signed deltas: positive for grants and -1 for each
     * spent scan.
     */
    interface ScanListener {
        fun addScans(scanCount: Int)
    }

    /**
     * While this is null, spends and grants are dropped without error.
     */
    var scanListener: ScanListener?=null

    fun spendScan() {
        scanListener?.addScans(-1)
    }

    /**
     * Consumes a purchase history record, then grants its scans
     */
    fun consumePurchaseRecord(billingClient: BillingClient, purchaseRecord: PurchaseHistoryRecord) {
        val newBuilder =ConsumeParams.newBuilder()
        newBuilder.setPurchaseToken(purchaseRecord.purchaseToken)
        billingClient.consumeAsync(newBuilder.build(), ConsumeResponseListener { billingResult, _ ->
            if (billingResult.responseCode == 0) {
                grantScansFromHistory(purchaseRecord)
            }
        })
    }

    /**
     * Consumes a purchase, then grants its scans
     */
    fun consumePurchase(billingClient: BillingClient, purchase: Purchase) {
        val newBuilder = ConsumeParams.newBuilder()
        newBuilder.setPurchaseToken(purchase.purchaseToken)
        billingClient.consumeAsync(newBuilder.build(), ConsumeResponseListener { billingResult, _ ->
            if (billingResult.responseCode == 0) {
                grantScansFromPurchase(purchase)
            }
        })
    }

    /**
     * Maps the sku to a pack size; for example, a match with oneHundredScansSku gives
     * addScans(100), while a sku matching none of the three still calls addScans(0).
     */
    private fun grantScansFromPurchase(purchase: Purchase) {
        val skuForScan: String? = purchase.sku
        var scanCount = 0

        if (skuForScan == BillingManager.fiftyScansSku) {
            scanCount = 50
        } else if (skuForScan == BillingManager.oneHundredScansSku) {
            scanCount = 100
        } else if (skuForScan == BillingManager.twoHundredFiftyScansSku) {
            scanCount= 250
        }

        scanListener?.addScans(scanCount)
    }

    /**
     * Applies the same mapping as grantScansFromPurchase to a history record's sku.
     */
    private fun grantScansFromHistory(purchaseRecord: PurchaseHistoryRecord) {
        val skuForScan: String? = purchaseRecord.sku
        var scanCount = 0

        if (skuForScan == BillingManager.fiftyScansSku) {
            scanCount = 50
        } else if (skuForScan == BillingManager.oneHundredScansSku) {
            scanCount = 100
        } else if (skuForScan == BillingManager.twoHundredFiftyScansSku) {
            scanCount = 250
        }
        scanListener?.addScans(scanCount)
    }
}
