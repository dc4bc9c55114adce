package app.sync

import android.content.Context
import app.database.entity.ContactEntity
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testsupport.TestSupport
import za.co.zalvito.firebasedatamodule.models.User
import za.co.zalvito.roomdatamodule.database.AppDatabase

/** The local user in Room once this client is registered (the "first" preference is false). */
@RunWith(RobolectricTestRunner::class)
class UserSyncTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.reset()
        context.getSharedPreferences("Properties", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit()
    }

    private fun localUser() = ContactEntity().apply {
        phone = "uid-1"; clientId = 1; contactType = 0; email = "user@example.com"; name = "token-1"
        address = "20200101000000000"; website = "client-uuid"; notes = "/data/client"
    }

    private fun stored() = AppDatabase.getInstance(context)!!.settingsDao.all.map { listOf(it.clientId, it.website) }

    @Test
    fun saveRoomUserInfoInsertsTheFirstUserThenUpdatesIt() {
        UserSync.saveRoomUserInfo(context, localUser())
        val user = UserSync.getLocalUser(context)!!
        assertEquals("client-uuid", user.website)
        user.clientId = 51
        UserSync.saveRoomUserInfo(context, user)
        assertEquals(listOf(listOf(51, "client-uuid")), stored())
    }

    @Test
    fun laterRunTakesTheNewerRemoteUserIntoTheLocalOne() {
        UserSync.saveRoomUserInfo(context, localUser())
        FirebaseDatabase.getInstance().reference.child("users").child("uid-1").setValue(User().apply {
            uid = "uid-1"; email = "user@example.com"; fcm_token = "token-1"
            last_updated = "20210101000000000"; scan_credits_available = 51; uuid = "client-uuid"; folder = "/data/client"
        })
        UserSync.syncUser(context, false, User().apply { uid = "uid-1" })
        assertEquals(listOf(listOf(51, "client-uuid")), stored())
    }
}
