package za.co.zalvito.softscribe.ui.fragments.credit

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.sync.UserSync
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testsupport.TestSupport
import za.co.zalvito.softscribe.ui.activities.MainActivity
import za.co.zalvito.softscribe.zalvito.R

/** The credit screen shows the balance, and its buy dialog starts the billing flow. */
@RunWith(RobolectricTestRunner::class)
class CreditFragmentTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun showsBalanceAndSendsTheChosenPackToTheBillingFlow() {
        val app = RuntimeEnvironment.getApplication()
        val activity = TestSupport.startMain().get()
        // The local user must exist before the credit screen is opened.
        TestSupport.waitFor { UserSync.getLocalUser(app) != null }
        activity.findViewById<View>(R.id.navigation_credit).performClick()
        TestSupport.idle()
        val balance = activity.findViewById<TextView>(R.id.scan_balance_value)
        TestSupport.waitFor { balance.text.toString() == "1" }

        activity.findViewById<View>(R.id.scan_balance_button).performClick()
        TestSupport.idle(100)
        val dialog = ShadowDialog.getLatestDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.radio_group)
        // Reads each radio button's label in the order the group shows them.
        val labels = (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() }
        // Each label has the form "title - price (sku)", and the price is R0.00 here.
        assertEquals(
            listOf("Fifty scans", "One hundred scans", "Two hundred fifty scans").zip(
                listOf("fifty_scans", "one_hundred_scans", "two_hundred_fifty_scans")
            ).map { (title, sku) -> "$title - R0.00 ($sku)" },
            labels
        )
        // Index 1 is the one_hundred_scans pack.
        group.getChildAt(1).performClick()
        // Lets 1.1 s of delayed main-looper work run before the purchase is confirmed.
        TestSupport.idle(1100)
        dialog.findViewById<View>(R.id.complete_purchase_button).performClick()
        TestSupport.idle()

        assertFalse(dialog.isShowing)
        // billingManager is a static on MainActivity; its client records every flow it was asked
        // to launch.
        val flows = MainActivity.billingManager!!.billingClient.launchedBillingFlows
        assertEquals(listOf("one_hundred_scans"), flows.map { it.skuDetails.sku })
        assertEquals(1, UserSync.getLocalUser(app)!!.clientId)
        assertEquals("1", balance.text.toString())
    }
}
