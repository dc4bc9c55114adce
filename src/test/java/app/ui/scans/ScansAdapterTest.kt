/*
 * Robolectric tests of the scans list in MainActivity, plus top-level helpers shared with other
 * tests in the package. storeScan writes rows straight through the DAOs, and startSettled opens
 * the activity and waits for its sync overlay to go. cards waits until the RecyclerView has laid
 * out a given number of cards. The tests then press card buttons and check the database, the
 * started intents and the toasts.
 */
package app.ui.scans

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.database.entity.DocumentEntity
import app.database.entity.ScanEntity
import app.database.entity.TextEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import testsupport.TestSupport
import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.ui.activities.MainActivity
import za.co.zalvito.softscribe.zalvito.R
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Looked up on each call, so it always uses the current application's instance.
 */
fun db() = AppDatabase.getInstance(RuntimeEnvironment.getApplication())!!

/** Stores a white 200x200 JPEG scan; a processed one linked to its document and text as RegistrationManager does. */
fun storeScan(name: String, processed: Boolean, text: String = "text") {
    // A real JPEG, so later decoding and the FF D8 check see valid image bytes.
    val jpeg = ByteArrayOutputStream().also {
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()
    db().imageDao.insert(ScanEntity().also { it.name = name; it.image = jpeg })
    if (!processed) return
    // Read back to get the id the database gave the scan.
    val scan = db().imageDao.findByName(name)!!
    db().documentDao.insert(DocumentEntity().also { it.name = name; it.bounds = "[]"; it.scanId = scan.id })
    db().textDao.insert(TextEntity().also { it.name = name; it.text = text; it.scanId = scan.id })
    val doc = db().documentDao.findByName(name)!!
    val txt = db().textDao.findByName(name)!!
    // The scanIds were set at insert; these four links complete the mutual references before all
    // three rows are written back.
    scan.documentId = doc.id; scan.textId = txt.id; doc.textId = txt.id; txt.documentId = doc.id
    db().documentDao.update(doc); db().textDao.update(txt); db().imageDao.update(scan)
}

/** Starts MainActivity as the sign-in screen does and waits until the sync's loading overlay is gone. */
fun startSettled(): MainActivity = TestSupport.startMain().get().also { main ->
    TestSupport.waitFor { TestSupport.idle(100); main.findViewById<View>(R.id.loading_progress).visibility == View.GONE }
}

/** The scans list's cards, once it shows [count] of them. */
fun cards(main: MainActivity, count: Int): List<View> {
    val list = main.findViewById<RecyclerView>(R.id.scanned_cards)
    // Both the adapter count and the laid-out children must match, so every position has a view
    // holder below.
    TestSupport.waitFor { TestSupport.idle(100); list.adapter?.itemCount == count && list.childCount == count }
    return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScansAdapterTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun listShowsACardPerScanWithProcessOrTheProcessedButtons() {
        storeScan("new.jpg", processed = false)
        storeScan("done.jpg", processed = true)
        // The destructuring assumes the list shows the scans in the order they were stored.
        val (new, done) = cards(startSettled(), 2)
        assertTrue(new.shows(R.id.process_button) && !new.shows(R.id.processed_label) && !new.shows(R.id.action_buttons))
        assertTrue(!done.shows(R.id.process_button) && done.shows(R.id.processed_label) && done.shows(R.id.action_buttons))
    }

    @Test
    fun emailOpensAChooserWithTheTextAndTheJpegThroughTheFileProvider() {
        storeScan("done.jpg", processed = true, text = "Hello world")
        val main = startSettled()
        cards(main, 1)[0].findViewById<View>(R.id.email_button).performClick()
        TestSupport.waitFor { shadowOf(main).peekNextStartedActivity() != null }

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The email intent sits inside the chooser, under EXTRA_INTENT.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Hello world"))
        val uri = email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals(main.packageName + ".my.package.name.provider", uri.authority)
        // The size the provider reports must equal the length of the cache file named by the Uri's
        // last segment.
        val size = main.contentResolver.query(uri, null, null, null, null)!!.use { it.moveToFirst(); it.getLong(it.getColumnIndex(OpenableColumns.SIZE)) }
        val bytes = File(main.cacheDir, uri.lastPathSegment!!).readBytes()
        assertEquals(size, bytes.size.toLong())
        // FF D8 is the JPEG start-of-image marker; the mask reads the signed bytes as 0 to 255.
        assertEquals(0xFF, bytes[0].toInt() and 0xFF); assertEquals(0xD8, bytes[1].toInt() and 0xFF)
        // A width of 200 shows that the stored image itself was shared at full size.
        assertEquals(200, BitmapFactory.decodeByteArray(bytes, 0, bytes.size).width)
    }

    @Test
    fun emailShowsADatabaseErrorWhenTheLookupFails() {
        storeScan("done.jpg", processed = true)
        val main = startSettled()
        val card = cards(main, 1)[0]
        // Dropping this table after the cards are shown makes the lookup behind the email button
        // fail while the list stays on screen.
        db().openHelper.writableDatabase.execSQL("DROP TABLE ScansTextDatabaseModel")
        card.findViewById<View>(R.id.email_button).performClick()
        TestSupport.waitFor(10) { ShadowToast.getTextOfLatestToast() == "Database error" }
    }

    @Test
    fun deleteRemovesAnUnprocessedScanAndAProcessedOneWithItsDocumentAndText() {
        storeScan("new.jpg", processed = false)
        storeScan("done.jpg", processed = true)
        val main = startSettled()
        // The first card is the unprocessed scan, and the check follows at once, so its delete
        // runs before performClick returns.
        cards(main, 2)[0].findViewById<View>(R.id.delete_button).performClick()
        assertNull(db().imageDao.findByName("new.jpg"))
        assertNotNull(db().imageDao.findByName("done.jpg"))

        // A second tap before the list is refreshed finds the document and text gone.
        cards(main, 1)[0].findViewById<View>(R.id.delete_button).apply { performClick(); performClick() }
        // Both taps completed without an error, so a second delete after the document and text are
        // gone is tolerated.
        assertNull(db().imageDao.findByName("done.jpg"))
        assertNull(db().documentDao.findByName("done.jpg"))
        assertNull(db().textDao.findByName("done.jpg"))
        // Waits until the list on screen is empty as well.
        cards(main, 0)
    }
}
