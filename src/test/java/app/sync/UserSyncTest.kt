/*
 * Robolectric tests of the user sync that MainActivity runs on start, covering the local user row
 * and the users node in Firebase Realtime Database. A first run with no backup creates a user with
 * one credit, and a first run with a backup restores it. A later run keeps whichever side has the
 * later last_updated stamp. saveRoomUserInfo inserts one row, then updates it. The helpers read
 * and write the remote node directly.
 */
package app.sync

import android.content.Context
import android.view.View
import android.widget.TextView
import app.database.entity.ContactEntity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TestSupport
import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.zalvito.R
import java.io.File

/** The user sync MainActivity runs on start. */
@RunWith(RobolectricTestRunner::class)
class UserSyncTest {
    /**
     * These are getters, not fields, so each use sees the current test's application and database.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val dao get() = AppDatabase.getInstance(app)!!.contactDao
    private val users get() = FirebaseDatabase.getInstance().reference.child("users")

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * value stays null unless the listener fires before addListenerForSingleValueEvent returns;
     * the cast then gives null.
     */
    private fun remote(uid: String): Map<*, *>? {
        var value: Any? = null
        users.child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        return value as Map<*, *>?
    }

    /**
     * No uuid is written, so a restore must supply its own. Credits go in as Int and come back
     * from Firebase as Long.
     */
    private fun backup(uid: String, credits: Int, updated: String) = users.child(uid).setValue(mapOf(
        "uid" to uid, "email" to "$uid@example.com", "fcm_token" to "tok",
        "scan_credits_available" to credits, "last_updated" to updated))

    @Test
    fun firstRunWithoutBackupMakesARecordWithOneCreditAndRegistersThisClient() {
        val main = TestSupport.startMain("uid-1", "user@example.com").get()
        TestSupport.waitFor { dao.all.isNotEmpty() }

        val local = dao.all.single()
        // A new user starts with clientId 1, the column that holds scan credits.
        assertEquals(listOf("uid-1", "user@example.com", 1), listOf(local.uid, local.email, local.clientId))
        assertTrue(File(local.folder).isDirectory && File(local.folder).name == local.uuid)
        val stored = remote("uid-1")!!
        // 1L, because Firebase returns whole numbers as Long; equal stamps show that both rows
        // were written from one value.
        assertEquals(listOf(1L, "user@example.com", local.lastUpdated),
            listOf(stored["scan_credits_available"], stored["email"], stored["last_updated"]))

        main.findViewById<View>(R.id.navigation_credit).performClick()
        TestSupport.waitFor { main.findViewById<TextView>(R.id.scan_balance_value)?.text?.toString() == "1" }
    }

    @Test
    fun firstRunRecoversTheRemoteBackup() {
        backup("uid-2", 7, "20200101000000000")
        TestSupport.startMain("uid-2", "uid-2@example.com")
        TestSupport.waitFor { dao.all.isNotEmpty() }

        // Credits come from the backup, not from the new-user default of 1.
        assertEquals(7, dao.all.single().clientId)
        assertEquals(7L, remote("uid-2")!!["scan_credits_available"])
        assertTrue(dao.all.single().uuid.isNotEmpty())
    }

    @Test
    fun laterRunTheNewerOfLocalAndRemoteWins() {
        // Both run flags are false and a token is stored that differs from the local row's
        // old-tok.
        app.getSharedPreferences("Properties", Context.MODE_PRIVATE).edit()
            .putBoolean("firstRun", false).putBoolean("first", false).putString("token", "tok").commit()
        dao.insert(ContactEntity().apply {
            uid = "uid-3"; email = "uid-3@example.com"; fcmToken = "old-tok"; clientId = 5
            // This stamp sorts after the backup's, so the local row is the newer one.
            lastUpdated = "20210101000000000"; uuid = "client-3"; folder = "folder-3"
        })
        backup("uid-3", 2, "20200101000000000")

        // The local user is newer, its token differs: the remote one takes its values and this token.
        TestSupport.startMain("uid-3", "uid-3@example.com")
        // Read straight after startMain, so the remote write has happened by the time it returns.
        assertEquals(listOf(5L, "client-3", "tok"), remote("uid-3")!!.let { listOf(it["scan_credits_available"], it["uuid"], it["fcm_token"]) })

        // Another device changed the remote user since: the local one takes its values.
        backup("uid-3", 9, "99990101000000000")
        TestSupport.startMain("uid-3", "uid-3@example.com")
        val local = dao.all.single()
        // uuid stays client-3 because the backup carries none.
        assertEquals(listOf(9, "client-3"), listOf(local.clientId, local.uuid))
    }

    @Test
    fun saveRoomUserInfoInsertsTheFirstUserThenUpdatesIt() {
        app.getSharedPreferences("Properties", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit()
        UserSync.saveRoomUserInfo(app, ContactEntity().apply {
            uid = "uid-4"; email = "uid-4@example.com"; fcmToken = "tok"; clientId = 1
            lastUpdated = "20200101000000000"; uuid = "client-4"; folder = "folder-4"
        })
        val user = UserSync.getLocalUser(app)!!
        user.clientId = 51
        UserSync.saveRoomUserInfo(app, user)
        // A single row with the new credits shows that the second save updated the row rather than
        // adding another.
        assertEquals(listOf(listOf(51, "client-4")), dao.all.map { listOf(it.clientId, it.uuid) })
    }
}
