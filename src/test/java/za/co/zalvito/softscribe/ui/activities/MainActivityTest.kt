/*
 * Exercises MainActivity's screens and the work it starts. The bottom bar switches destinations
 * and the FAB opens the camera. Broadcasts show and hide the progress overlay. Permission requests
 * are answered as the system would, and the local user is synced in the end. The document and
 * image viewers show stored scans. Scans are put in place with storeScan before the activity
 * starts, so the lists and viewers find them on first load.
 */
package za.co.zalvito.softscribe.ui.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.findNavController
import app.sync.UserSync
import app.ui.scans.cards
import app.ui.scans.startSettled
import app.ui.scans.storeScan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.TestSupport
import za.co.zalvito.ocrmodule.ui.activities.CameraActivity
import za.co.zalvito.softscribe.zalvito.R

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun bottomBarSwitchesScreensAndTheFabOpensTheCamera() {
        // An unprocessed scan, so the OCR list has one card to show.
        storeScan("new.jpg", processed = false)
        val main = startSettled()
        val nav = main.findNavController(R.id.nav_host_fragment)
        main.findViewById<View>(R.id.navigation_credit).performClick()
        TestSupport.idle()
        assertEquals(R.id.navigation_credit, nav.currentDestination!!.id)
        assertTrue(main.findViewById<View>(R.id.scan_balance_value).isShown)

        main.findViewById<View>(R.id.navigation_ocr).performClick()
        TestSupport.idle()
        assertEquals(R.id.navigation_ocr, nav.currentDestination!!.id)
        // The cards of the list that left the screen no longer listen for their scan's progress.
        cards(main, 1)
        // Exactly one receiver listens for this progress action; a count of two would mean the
        // credit-screen visit left the first list's card registered.
        assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("za.co.zalvito.softscribe.showprogress.0") })
        main.findViewById<View>(R.id.scan_fab).performClick()
        assertEquals(CameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Answers the pending permission request as the system does, with [result] for each permission. */
    private fun answer(main: MainActivity, result: Int) {
        // Robolectric sends a permission request as an activity started for result. The answer
        // uses the platform's extra names and gives every requested permission the same result.
        // For example, four permissions denied give [-1, -1, -1, -1].
        val request = shadowOf(main).nextStartedActivityForResult
        val perms = shadowOf(main).lastRequestedPermission.requestedPermissions
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", perms)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(perms.size) { result }))
    }

    @Test
    fun overlayFollowsBroadcastsAndPermissionsAreAskedUntilGrantedThenTheUserSyncs() {
        // Built without startMain, so nothing is granted yet and the activity's permission request
        // is pending.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("uid", "uid-1").putExtra("email", "user@example.com")).setup().get()
        val progress = main.findViewById<View>(R.id.loading_progress)
        val status = main.findViewById<TextView>(R.id.status_text)
        val navView = main.findViewById<View>(R.id.nav_view)
        // flag true shows the progress bar and status text and hides the bottom bar;
        // TestSupport.idle() lets the broadcasts be delivered.
        app.sendBroadcast(Intent("mainactivity.showorhideprogress").putExtra("flag", true))
        app.sendBroadcast(Intent("mainactivity.updateprogressmessage").putExtra("message", "Working"))
        TestSupport.idle()
        assertTrue(progress.isShown && status.isShown && navView.visibility == View.GONE)
        assertEquals("Working", status.text.toString())
        app.sendBroadcast(Intent("mainactivity.showorhideprogress").putExtra("flag", false))
        TestSupport.idle()
        assertTrue(progress.visibility == View.GONE && status.visibility == View.GONE && navView.isShown)

        // 5 is the request code the activity uses for its permission request.
        assertEquals(5, shadowOf(main).lastRequestedPermission.requestCode)
        // With a rationale to show for CAMERA, a denial leads the activity to ask again, which the
        // next check observes.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        answer(main, PackageManager.PERMISSION_DENIED)
        assertNotNull(shadowOf(main).peekNextStartedActivityForResult())
        // "firstRun" is still absent after a denial.
        assertFalse(app.getSharedPreferences("Properties", Context.MODE_PRIVATE).contains("firstRun"))
        // Granted in the shadow too, so permission checks agree with the granted answer that
        // follows.
        TestSupport.grantPermissions()
        answer(main, PackageManager.PERMISSION_GRANTED)
        // Once the request is granted, no further request is started.
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
        // idle(100) inside the condition advances the clock on each poll, so delayed posts also
        // run while the sync is awaited.
        TestSupport.waitFor { TestSupport.idle(100); UserSync.getLocalUser(app)?.uid == "uid-1" }
    }

    @Test
    fun permissionsDeniedForGoodAreNotAskedAgainAndTheUserSyncs() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("uid", "uid-1").putExtra("email", "user@example.com")).setup().get()
        // No rationale is set this time, so the denial counts as final. No new request is started,
        // yet the sync still happens.
        answer(main, PackageManager.PERMISSION_DENIED)
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
        TestSupport.waitFor { TestSupport.idle(100); UserSync.getLocalUser(app)?.uid == "uid-1" }
    }

    /** The document text; the image with its boxes is viewed on pages the app stored, in RegistrationManagerTest. */
    @Test
    fun documentViewerShowsTheStoredText() {
        // A processed scan with stored text, so its card offers the text viewer.
        storeScan("done.jpg", processed = true, text = "Hello world")
        val main = startSettled()
        val card = cards(main, 1)[0]

        card.findViewById<View>(R.id.view_text_button).performClick()
        val document = Robolectric.buildActivity(ViewDocumentActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val text = document.findViewById<TextView>(R.id.editText2)
        // The text arrives after loading, so this polls for it.
        TestSupport.waitFor { text.text.toString() == "Hello world" }

        val unnamed = Intent(app, ViewDocumentActivity::class.java).putExtra("filename", "")
        // An empty filename makes the viewer finish at once.
        assertTrue(Robolectric.buildActivity(ViewDocumentActivity::class.java, unnamed).setup().get().isFinishing)
    }

    @Test
    fun imageViewerShowsAScanThatHasNoDocumentWithoutBoxes() {
        storeScan("new.jpg", processed = false)
        val intent = Intent(app, ViewImageActivity::class.java).putExtra("filename", "new.jpg")
        val image = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().get().findViewById<ImageView>(R.id.imageView1)
        // A 10 s limit; the image appears even though the scan has no document to draw boxes from.
        TestSupport.waitFor(10) { image.drawable != null }
    }
}
