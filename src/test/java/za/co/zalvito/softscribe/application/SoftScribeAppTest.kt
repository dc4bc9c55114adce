/*
 * Checks the missing-Play-services path. The Application broadcasts a panic message, MainActivity
 * shows that message in an error dialog, and pressing OK closes MainActivity.
 */
package za.co.zalvito.softscribe.application

import android.app.AlertDialog
import android.content.DialogInterface
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import testsupport.TestSupport

@RunWith(RobolectricTestRunner::class)
class SoftScribeAppTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Restores SUCCESS even when the test fails midway, so later tests in the same JVM still see
     * Play services present.
     */
    @After
    fun tearDown() = GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS)

    @Test
    fun withoutPlayServicesTheErrorDialogShowsAndTheAppCloses() {
        GoogleApiAvailability.setStatus(ConnectionResult.SERVICE_MISSING)
        val app = RuntimeEnvironment.getApplication() as SoftScribeApp
        // Robolectric created the application before the status changed, so onCreate is called
        // again by hand for the check to see SERVICE_MISSING.
        app.onCreate()
        val main = TestSupport.startMain().get()

        // single() also asserts that exactly one panic broadcast was sent.
        val panic = shadowOf(app).broadcastIntents.single { it.action == "mainactivity.panicandexit" }
        assertTrue(panic.getStringExtra("message")!!.contains("requires google play services to be installed"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(panic.getStringExtra("message"), shadowOf(dialog).message)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 200 ms of looper time lets work posted by the button run before finishing is checked.
        TestSupport.idle(200)
        assertTrue(main.isFinishing)
    }
}
