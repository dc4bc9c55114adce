/*
 * Checks the remote user store with one callback shared by two lookups. A registered user is read
 * back with every field, and an unknown uid reaches onFailure. Results are collected in call
 * order. The single assertion therefore also proves that the success came first and that each call
 * answered exactly once.
 */
package app.firebase.users

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.TestSupport
import za.co.zalvito.firebasedatamodule.models.User

@RunWith(RobolectricTestRunner::class)
class UserStoreTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun registeredUserIsFetchedAndAnUnknownUidFails() {
        val results = mutableListOf<Any?>()
        val callback = object : UserStore.UserCallback {
            override fun onSuccess(user: User) {
                results.add(listOf(user.uid, user.email, user.fcm_token, user.last_updated,
                    user.scan_credits_available, user.audio_credits_available))
            }
            override fun onFailure(e: Exception?) {
                results.add("failed")
            }
        }
        UserStore().registerUser(User().apply {
            uid = "u-1"; email = "a@example.com"; fcm_token = "tok"; last_updated = "20200101000000000"
            scan_credits_available = 3; audio_credits_available = 2
        }, null)

        // The assertion follows at once, so both fetches must call back before they return.
        UserStore().fetchUser("u-1", callback)
        UserStore().fetchUser("nobody", callback)
        assertEquals(listOf(listOf("u-1", "a@example.com", "tok", "20200101000000000", 3, 2), "failed"), results)
    }
}
