/*
 * Feeds Firebase messaging intents to MessagingService the way the host delivers them, then checks
 * the results. For a new token, it checks the stored preference, the local contact row and the
 * remote users record. For an incoming message, it checks the toast and the log lines.
 */
package za.co.zalvito.softscribe.services

import android.content.Context
import android.content.Intent
import app.database.entity.ContactEntity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.TestSupport
import za.co.zalvito.roomdatamodule.database.AppDatabase

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    @Before
    fun setUp() = TestSupport.reset()

    /** Delivers an event to the service as the host does. */
    private fun deliver(intent: Intent) =
        Robolectric.buildService(MessagingService::class.java, intent).create().startCommand(0, 1)

    @Test
    fun newTokenIsStoredAndWrittenToTheLocalAndRemoteUser() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("Properties", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("first", false).commit()
        val dao = AppDatabase.getInstance(app)!!.contactDao
        // One existing contact row: its fcmToken "old" must be replaced while clientId 4 is kept.
        dao.insert(ContactEntity().apply {
            uid = "uid-1"; email = "a@example.com"; fcmToken = "old"; clientId = 4
            lastUpdated = "20200101000000000"; uuid = "client-1"; folder = "folder"
        })

        // The extra named "token" carries the new token value in the new-token intent.
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-2"))

        assertEquals("tok-2", prefs.getString("token", null))
        // single() also proves the token update changed the one row rather than inserting another.
        assertEquals(listOf("tok-2", 4), dao.all.single().let { listOf(it.fcmToken, it.clientId) })
        var remote: Any? = null
        // The remote value is read back at users/uid-1/fcm_token.
        FirebaseDatabase.getInstance().reference.child("users/uid-1/fcm_token")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { remote = snapshot.value }
                override fun onCancelled(error: DatabaseError) {}
            })
        // The assertion follows with no wait, so it passes only if the value event is delivered
        // during the addListenerForSingleValueEvent call.
        assertEquals("tok-2", remote)
    }

    @Test
    fun incomingMessageIsShownAndLogged() {
        // The notification.title and notification.body extras become the message's title and body;
        // only "pack" stays in the data map, as the first log line shows.
        deliver(Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("notification.title", "Credits").putExtra("notification.body", "50 scans added")
            .putExtra("pack", "fifty"))

        assertEquals(true, ShadowToast.getTextOfLatestToast()?.startsWith("Message Received: "))
        // The three lines must appear under the MessagingService tag in this order: data, then
        // title, then body.
        assertEquals(listOf("onMessageReceived: data : {pack=fifty}", "onMessageReceived: title: Credits",
            "onMessageReceived: body : 50 scans added"), ShadowLog.getLogsForTag("MessagingService").map { it.msg })
    }
}
