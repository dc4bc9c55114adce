/*
 * Drives the Google sign-in screen through the sign-in intent's result. A cancelled result starts
 * nothing and keeps the screen open. An OK result starts MainActivity with the account's id, email
 * and display name and closes the screen. A later launch of the screen goes straight on to
 * MainActivity.
 */
package za.co.zalvito.softscribe.ui.activities

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestSupport
import za.co.zalvito.softscribe.zalvito.R

@RunWith(RobolectricTestRunner::class)
class GoogleAuthActivityTest {
    @Before
    fun setUp() = TestSupport.reset()

    private fun assertStartsMain(activity: Activity) {
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(listOf("g-42", "ann@example.com", "Ann"),
            listOf("uid", "email", "display_name").map { main.getStringExtra(it) })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledSignInStaysChosenAccountSignsInAndStaysSignedIn() {
        val activity = Robolectric.buildActivity(GoogleAuthActivity::class.java).setup().get()
        val shadow = shadowOf(activity)
        // Clicks the button, takes the sign-in intent it started, checks its action, and answers
        // it with the given result code and data.
        fun signIn(resultCode: Int, result: Intent?) {
            activity.findViewById<View>(R.id.sign_in_button).performClick()
            val request = shadow.nextStartedActivity
            assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.action)
            shadow.receiveResult(request, resultCode, result)
        }

        signIn(Activity.RESULT_CANCELED, null)
        // A cancel starts no activity.
        assertNull(shadow.nextStartedActivity)
        assertFalse(activity.isFinishing)

        // The id, email and display-name extras of this result become MainActivity's uid, email
        // and display_name extras.
        signIn(Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42")
            .putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"))
        assertStartsMain(activity)

        // The next launch of the sign-in screen goes straight on.
        assertStartsMain(Robolectric.buildActivity(GoogleAuthActivity::class.java).setup().get())
    }
}
