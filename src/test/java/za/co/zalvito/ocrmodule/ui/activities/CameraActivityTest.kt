/*
 * Reaches the camera screen through the main screen's FAB, then plays the camera app and the image
 * picker by answering the activity results Robolectric recorded. The first test saves one captured
 * photo and one large picked PNG. It then checks, through the database, that both rows hold JPEGs
 * under 2 MB and that the list shows two cards. The second test checks that saving with nothing
 * chosen keeps the screen open with a toast.
 */
package za.co.zalvito.ocrmodule.ui.activities

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import app.ui.scans.cards
import app.ui.scans.db
import app.ui.scans.startSettled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.TestSupport
import za.co.zalvito.softscribe.ui.activities.MainActivity
import za.co.zalvito.softscribe.zalvito.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random

/**
 * Native graphics gives Bitmap real pixels and real JPEG and PNG encoding, which the byte-size
 * checks below depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {
    @Before
    fun setUp() = TestSupport.reset()

    /** Opens the camera screen from the main screen's FAB. */
    private fun openCamera(main: MainActivity): CameraActivity {
        main.findViewById<View>(R.id.scan_fab).performClick()
        // The FAB's intent is taken from the main activity's shadow and used to build
        // CameraActivity, so the camera screen gets whatever extras the FAB put there.
        return Robolectric.buildActivity(CameraActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private fun CameraActivity.save() {
        findViewById<View>(R.id.save_image_to_database_button).performClick()
        // Polls until the activity is finishing, which is the sign that the save went through; it
        // fails with "timed out" after 60 s otherwise.
        TestSupport.waitFor { isFinishing }
    }

    private fun noise(size: Int) = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
        // A fixed seed of 7 gives the same image every run. OR with -0x1000000 (0xFF000000) sets
        // the alpha byte, so every pixel is opaque. Random noise compresses badly, so JPEG size
        // grows with pixel count.
        val random = Random(7)
        setPixels(IntArray(size * size) { random.nextInt() or -0x1000000 }, 0, size, 0, 0, size, size)
    }

    @Test
    fun savesAPhotoAndAPickedImageAsJpegsUnder2MbAndTheListShowsThem() {
        val main = startSettled()
        val camera = openCamera(main)
        camera.findViewById<View>(R.id.image_capture_button).performClick()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(camera.packageName + ".my.package.name.provider", output.authority)
        // The camera app writes the photo into the provider's file (cache-path ".").
        File(camera.cacheDir, output.lastPathSegment!!).outputStream().use { noise(300).compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // An empty result intent is enough, because the photo already sits at the EXTRA_OUTPUT uri
        // written above.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        camera.save()

        val big = noise(1600)
        // This is the precondition that makes the test meaningful: at JPEG quality 90 the 1600 by
        // 1600 noise is at least 2 MB, so a stored blob under 2 MB shows the app shrank it.
        assertTrue(ByteArrayOutputStream().also { big.compress(Bitmap.CompressFormat.JPEG, 90, it) }.size() >= 2_000_000)
        // PNG at 100 is lossless, so the picked file is even larger than the JPEG measured above.
        val file = File(main.cacheDir, "picked.png").apply { outputStream().use { big.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val picker = openCamera(main)
        picker.findViewById<View>(R.id.open_from_storage_button).performClick()
        val pick = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // As several pickers do, the one picked image is also the one item of clipData.
        val picked = Intent().setData(Uri.fromFile(file)).apply { clipData = ClipData.newRawUri(null, data) }
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        picker.save()

        cards(main, 2)
        // One blob is read per row, in the order the cursor returns them; images[1] is the second
        // row.
        val images = db().query("select image from ScansImagesDatabaseModel", null).use { c -> List(c.count) { c.moveToNext(); c.getBlob(0) } }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so both images, including the PNG, must
        // have been re-encoded as JPEG.
        assertTrue(images.all { it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte() && it.size < 2_000_000 })
        // Over 1 MB and under 2 MB: the big image was brought under the limit without being
        // reduced to a small size.
        assertTrue(images[1].size > 1_000_000)
    }

    @Test
    fun savingWithoutAnImageAsksForOneAndStaysOpen() {
        val camera = openCamera(startSettled())
        camera.findViewById<View>(R.id.save_image_to_database_button).performClick()
        assertEquals("Take a photo or open an image first.", ShadowToast.getTextOfLatestToast())
        // The click gives only a toast and does not finish the activity, so the user can still
        // take or pick an image.
        assertFalse(camera.isFinishing)
    }
}
