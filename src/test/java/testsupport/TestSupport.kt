package testsupport

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import app.config.ServerConfig
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import ocrserver.OcrServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.ui.activities.MainActivity
import java.nio.file.Files
import java.time.Duration

/** Shared set-up for the Robolectric tests: the process-wide state of the app and the stand-ins. */
object TestSupport {
    /** The OCR-server stand-in, started once per test JVM on a free port of 127.0.0.1. */
    val ocrServer: OcrServer by lazy {
        // Port 0 lets the system choose a free port. ServerConfig.baseUrl is set inside also, so
        // it is set exactly once, the first time anything reads ocrServer; reset() reads it so
        // this happens before a test's app code runs.
        OcrServer.start(0, Files.createTempDirectory("ocr-data").toFile()).also {
            ServerConfig.baseUrl = it.baseUrl()
        }
    }

    /**
     * Retrofit picks its platform once, by java.vm.name: on a device ("Dalvik") it calls back on the
     * main thread, as the app's callbacks (toasts, broadcasts) expect; on a plain JVM on OkHttp's.
     */
    private val retrofitAsOnDevice: Unit by lazy {
        // The real name is saved so the finally block can put it back, which leaves only
        // Retrofit's Platform class, initialised here by Class.forName with initialize true,
        // seeing "Dalvik". A class initialises once per class loader, so this takes effect only if
        // nothing loaded Platform before the first reset().
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform", true, javaClass.classLoader); Unit } finally { System.setProperty("java.vm.name", vm) }
    }

    /** Forgets what an earlier test left in statics: the Room instance, FileProvider roots, Firebase, Play services. */
    fun reset() {
        // Reading the lazy value runs its body on the first reset only, and that must come before
        // any app code builds a Retrofit instance.
        retrofitAsOnDevice
        // Sets the static INSTANCE field to null by reflection, dropping the Room database an
        // earlier test opened.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // FileProvider caches each authority's roots (the cache dir of the test that asked first).
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        FirebaseAuth.getInstance().signOut()
        // Writing null at the root deletes everything stored under it.
        FirebaseDatabase.getInstance().reference.setValue(null)
        // Tests that set another status, such as SERVICE_MISSING, would otherwise leak it into the
        // next test.
        GoogleApiAvailability.setStatus(ConnectionResult.SUCCESS)
        ocrServer
    }

    fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET, Manifest.permission.CAMERA
    )

    /** Starts MainActivity as the sign-in screen does, with every permission granted. */
    fun startMain(uid: String = "uid-1", email: String = "user@example.com"): ActivityController<MainActivity> {
        grantPermissions()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("uid", uid).putExtra("email", email).putExtra("name", "User")
        // setup() takes the activity through create, start and resume, and idle() then runs 3 s of
        // main-looper time so delayed posts made at start-up arrive.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /** Runs the main looper's tasks due in the next [millis] ms (DelayedBroadcaster posts with delays). */
    fun idle(millis: Long = 3000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Waits for work on other threads (uploads, database threads), running the main looper meanwhile. */
    fun waitFor(seconds: Int = 60, done: () -> Boolean) {
        // For example, seconds = 60 gives a deadline 60,000 ms ahead. The condition is checked
        // before each wait, so one that is already true returns without idling; otherwise check
        // throws IllegalStateException("timed out") once the deadline passes.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
            // idle() runs only tasks already due and does not move the clock, so a caller that
            // needs delayed posts calls TestSupport.idle inside done.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
