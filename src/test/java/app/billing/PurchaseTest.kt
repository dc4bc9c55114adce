/*
 * Robolectric test of the purchase flow on the credits screen. Once the local user exists, three
 * test purchases go to the billing client one at a time. After each one the scan balance is
 * checked in the local database and in the remote user store. At the end the purchase list must be
 * empty and the balance on screen must match.
 */
package app.billing

import android.view.View
import android.widget.TextView
import app.firebase.users.UserStore
import app.sync.UserSync
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TestSupport
import za.co.zalvito.firebasedatamodule.models.User
import za.co.zalvito.softscribe.ui.activities.MainActivity
import za.co.zalvito.softscribe.zalvito.R

/** Each pack bought is consumed and grants its scans to the local and the remote user. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * credits stays -1 unless onSuccess runs before fetchUser returns; a failure also leaves -1,
     * which no assertion accepts.
     */
    private fun remoteCredits(uid: String): Int {
        var credits = -1
        UserStore().fetchUser(uid, object : UserStore.UserCallback {
            override fun onSuccess(user: User) { credits = user.scan_credits_available }
            override fun onFailure(e: Exception?) {}
        })
        return credits
    }

    @Test
    fun eachPackIsConsumedAndGrantsItsScansLocallyAndRemotely() {
        val app = RuntimeEnvironment.getApplication()
        val activity = TestSupport.startMain(uid = "buyer").get()
        TestSupport.waitFor { UserSync.getLocalUser(app) != null }
        activity.findViewById<View>(R.id.navigation_credit).performClick()
        // Starts at 1, a new user's balance; the packs add 50, 100 and 250, giving 51, 151 and
        // 401.
        var expected = 1
        for ((sku, scans) in listOf("fifty_scans" to 50, "one_hundred_scans" to 100, "two_hundred_fifty_scans" to 250)) {
            BillingClient.addTestPurchase(sku)
            TestSupport.idle()
            expected += scans
            assertEquals(sku, expected, UserSync.getLocalUser(app)!!.clientId)
            assertEquals(sku, expected, remoteCredits("buyer"))
        }
        val client = MainActivity.billingManager!!.billingClient
        // An empty purchase list shows that every pack was consumed.
        assertTrue(client.queryPurchases("inapp").purchasesList.isEmpty())
        val balance = activity.findViewById<TextView>(R.id.scan_balance_value)
        TestSupport.waitFor { balance.text.toString() == "$expected" }
    }
}
