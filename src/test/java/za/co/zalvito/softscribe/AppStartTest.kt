/*
 * Checks the start-up path on a device that has Play services. The Application the manifest names
 * is SoftScribeApp, no panic-and-exit broadcast is sent, and the launcher activity shows a visible
 * Google sign-in button. The screen it draws is written to a PNG.
 */
package za.co.zalvito.softscribe

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.gms.common.SignInButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import testsupport.TestSupport
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import za.co.zalvito.softscribe.application.SoftScribeApp
import resource.ids.ResourceIds
import za.co.zalvito.softscribe.zalvito.R
import java.io.File

/**
 * Starts the app as Android does: the Application named in the manifest, then the manifest's
 * launcher activity; saves what it shows to target/screens/start.png (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun startsWithPlayServicesPresentOnTheSignInScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SoftScribeApp)
        // SoftScribeAppTest shows this broadcast is sent when Play services are missing; reset()
        // set the status to SUCCESS, so none may appear.
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "mainactivity.panicandexit" })

        // The launcher is looked up through the package manager rather than named, so the test
        // follows whatever activity the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val button = activity.findViewById<SignInButton>(R.id.sign_in_button)
        assertTrue(button.isShown)
        // ResourceIds.sign_in_button must match the generated R id.
        assertEquals(ResourceIds.sign_in_button, R.id.sign_in_button)

        val root = activity.window.decorView
        // The decor view has its laid-out size once setup() has run; createBitmap throws
        // IllegalArgumentException for a width or height of 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory; mkdirs creates target/screens
        // if it is absent.
        val file = File("target/screens/start.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
