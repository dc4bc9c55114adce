/*
 * Robolectric tests of RegistrationManager against the OCR server from TestSupport. Registering
 * writes the client's folder and JSON and hands back the same session. A server error is shown as
 * a toast and leaves the session as it was. A scan processed from its card in MainActivity is
 * uploaded, stored as linked scan, document and text rows, reports progress and spends a credit.
 * The @After hook points RetrofitClient back at that server after each test.
 */
package app.ocr.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.config.ServerConfig
import app.database.entity.ContactEntity
import app.database.entity.ScanEntity
import app.ocr.network.client.RetrofitClient
import app.sync.UserSync
import app.ui.scans.cards
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.TestSupport
import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.ui.activities.ViewImageActivity
import za.co.zalvito.softscribe.zalvito.R
import java.io.ByteArrayOutputStream
import java.io.File

/** Against the OCR-server stand-in: registration, the credit check, and processing and viewing a scan through the scans list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegistrationManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestSupport.reset()

    @After
    fun restoreServer() {
        // Runs after every test, so a base URL changed by one test never reaches the next.
        useBaseUrl(TestSupport.ocrServer.baseUrl())
    }

    /** RetrofitClient keeps the first base URL it is given: forget it so the next call takes [url]. */
    private fun useBaseUrl(url: String) {
        RetrofitClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ServerConfig.baseUrl = url
    }

    /**
     * uuid and folder start as none so a test can tell whether registration replaced them;
     * clientId carries the scan credits.
     */
    private fun session(credits: Int) = ContactEntity().apply {
        email = "reg@example.com"; fcmToken = "token"; uid = "uid-reg"; lastUpdated = "0"
        uuid = "none"; folder = "none"; clientId = credits
    }

    @Test
    fun registerStoresClientAndFolderThenZeroCreditsUploadNothing() {
        val prefs = app.getSharedPreferences("Properties", Context.MODE_PRIVATE)
        // Set to true so the test can check that registration clears it.
        prefs.edit().putBoolean("first", true).commit()
        val session = session(0)
        var handed: ContactEntity? = null
        // The second callback argument is the session registration ends with; waiting for it lets
        // the test follow the asynchronous call.
        RegistrationManager(session).registerAccount(app) { _, s -> handed = s }
        TestSupport.waitFor { handed != null }

        // assertSame proves the manager filled in the session it was given, not a copy.
        assertSame(session, handed)
        val folder = File(session.folder)
        // The new folder is named after the uuid that registration assigned.
        assertEquals(session.uuid, folder.name)
        assertTrue(File(folder, "client.json").readText().contains("reg@example.com"))
        assertFalse(prefs.getBoolean("first", true))

        val scan = ScanEntity().apply { name = "zero.jpg"; image = ByteArray(100) }
        RegistrationManager(session).submitScan(app, scan, 3)
        // With clientId 0 the submit is refused before any upload: the toast appears and no copy
        // of the image reaches the cache.
        assertEquals("Insufficient credits to process request.", ShadowToast.getTextOfLatestToast())
        assertFalse(File(app.cacheDir, "zero.jpg").exists())
        TestSupport.idle()
        // idle drains the main looper, and the sleep gives any stray background work time to
        // write. A listing that still holds only client.json shows nothing was stored.
        Thread.sleep(500)
        assertEquals(listOf("client.json"), folder.list()!!.toList())
    }

    @Test
    fun errorAnswerShowsTheReasonAndStoresNothing() {
        // A path the server does not serve makes every call answer 404.
        useBaseUrl(TestSupport.ocrServer.baseUrl() + "nowhere/")
        val session = session(1)
        var handed: ContactEntity? = null
        RegistrationManager(session).registerAccount(app) { _, s -> handed = s }
        TestSupport.waitFor { handed != null }

        // The toast text doubles as the assertion message, so a failure shows what was actually
        // shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404 Not Found"))
        // Neither field changed, yet the callback still ran, since the wait above returned.
        assertEquals("none", session.uuid)
        assertEquals("none", session.folder)
    }

    @Test
    fun processOnTheCardUploadsStoresTextAndBoxesAndSpendsACredit() {
        // Stored before the start, so the list shows it from its first load on.
        val db = AppDatabase.getInstance(app)!!
        db.imageDao.insert(ScanEntity().apply { name = "words.jpg"; image = jpeg("HELLO WORLD") })
        val main = TestSupport.startMain().get()
        // A 36-character uuid, the length of a standard UUID string, shows that the sync finished
        // with a registered client.
        TestSupport.waitFor { UserSync.getLocalUser(main)?.uuid?.length == 36 }
        assertEquals(1, UserSync.getLocalUser(main)!!.clientId)

        val list = main.findViewById<RecyclerView>(R.id.scanned_cards)
        val card = cards(main, 1)[0]
        val seen = mutableListOf<Int>()   // the card's progress_contents visibility at the show broadcast, then the progress sent
        // Registered after the card's own receivers, so each broadcast reaches the card first.
        main.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the first show broadcast is recorded, so seen[0] is the visibility the card
                // set on receiving it.
                if (seen.isEmpty()) seen += card.findViewById<View>(R.id.progress_contents).visibility
            }
        }, IntentFilter("za.co.zalvito.softscribe.showprogress.0"))
        main.registerReceiver(object : BroadcastReceiver() {
            // -1 marks a broadcast without a value extra and fails the 0..100 check below.
            override fun onReceive(context: Context, intent: Intent) { seen += intent.getIntExtra("value", -1) }
        }, IntentFilter("za.co.zalvito.softscribe.updateprogress.0"))
        card.findViewById<Button>(R.id.process_button).performClick()
        TestSupport.idle(500)   // the show broadcast's delay: the upload and OCR take longer
        // The list shows the scan as processed once the results are stored and linked.
        TestSupport.waitFor { TestSupport.idle(100); list.getChildAt(0)?.findViewById<View>(R.id.processed_label)?.visibility == View.VISIBLE }
        TestSupport.idle()
        assertEquals(View.VISIBLE, seen[0])
        // Entries after the first are progress values: at least one must arrive, and each must be
        // a percentage.
        assertTrue(seen.toString(), seen.size > 1 && seen.drop(1).all { it in 0..100 })
        val shown = list.getChildAt(0)
        // Once the scan is processed, the card hides its progress area again.
        assertEquals(View.GONE, shown.findViewById<View>(R.id.progress_contents).visibility)

        val scan = db.imageDao.findByName("words.jpg")!!
        val document = db.documentDao.findByName("words.jpg")!!
        val text = db.textDao.findByName("words.jpg")!!
        // Each of the three rows must point at the other two.
        assertEquals(listOf(document.id, text.id), listOf(scan.documentId, scan.textId))
        assertEquals(listOf(scan.id, text.id), listOf(document.scanId, document.textId))
        assertEquals(listOf(scan.id, document.id), listOf(text.scanId, text.documentId))
        assertTrue(text.text, text.text.contains("HELLO") && text.text.contains("WORLD"))
        // bounds holds the word boxes as JSON; the prefix checked runs up to the first vertex of
        // the first word.
        assertTrue(document.bounds, document.bounds.contains("\"words\":[{\"bounding_box\":{\"vertices\":[{\"x\""))
        // The credit can be spent after the rows are stored, so this waits separately for the
        // count to go from 1 to 0.
        TestSupport.waitFor(10) { UserSync.getLocalUser(main)!!.clientId == 0 }

        // The image viewer on the pages the app stored: red block and blue word boxes drawn over the image.
        shown.findViewById<View>(R.id.view_image_button).performClick()
        // nextStartedActivity is the intent fired by the view button, so the viewer runs with
        // exactly those extras.
        val viewer = Robolectric.buildActivity(ViewImageActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val image = viewer.findViewById<ImageView>(R.id.imageView1)
        TestSupport.waitFor(10) { image.drawable is BitmapDrawable }
        val drawn = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(drawn.width * drawn.height).also { drawn.getPixels(it, 0, drawn.width, 0, 0, drawn.width, drawn.height) }
        // Every pixel is searched; a black-and-white picture of text yields no pure red or blue,
        // so these can only come from drawn boxes.
        assertTrue(Color.RED in pixels && Color.BLUE in pixels)
    }

    @Test
    fun progressBroadcastFromAWorkerThreadArrives() {
        var flag: Boolean? = null
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { flag = intent.getBooleanExtra("flag", true) }
        }, IntentFilter("za.co.zalvito.softscribe.showprogress.9"))
        // onSuccess runs on a plain thread that is joined, so the broadcast is sent off the main
        // thread and delivered by idle.
        Thread { RegistrationManager(session(1)).apply { context = app }.onSuccess(9) }.apply { start(); join() }
        TestSupport.idle()
        // null would mean nothing arrived, and true would mean the flag extra was missing.
        assertEquals(false, flag)
    }

    /** A JPEG of [words] printed large, black on white. */
    private fun jpeg(words: String): ByteArray {
        // A baseline at 105 leaves room above it for 72-pixel letters in an image 160 pixels high.
        val bitmap = Bitmap.createBitmap(640, 160, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawText(words, 30f, 105f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 72f })
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }
}
