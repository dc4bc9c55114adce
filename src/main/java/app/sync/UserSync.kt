/*
 * Keeps one user record consistent between the local Room contact table and the remote store
 * reached through UserStore. syncUser is the entry point. A fresh sign-in restores or creates the
 * remote record and caches it locally. A later start compares the newest local row with the remote
 * copy by their last_updated stamps and copies the newer one over the other. cacheUser and
 * pushLocalUser translate between User and ContactEntity field by field. Every local write goes
 * through saveRoomUserInfo, and progress reaches the UI only through delayed broadcasts.
 */
package app.sync

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.widget.Toast
import app.broadcast.DelayedBroadcaster
import app.firebase.users.UserStore
import app.ocr.net.RegistrationManager
import app.util.date.DateUtils
import za.co.zalvito.firebasedatamodule.models.User
import za.co.zalvito.roomdatamodule.database.AppDatabase
import app.database.entity.ContactEntity
import za.co.zalvito.softscribe.zalvito.R

object UserSync {

    /**
     * Creates a new UserStore for each call; the result or error arrives only through
     * userCallback.
     */
    fun fetchUser(id: String, userCallback: UserStore.UserCallback?) {
        UserStore().fetchUser(id, userCallback)
    }

    /**
     * Writes the user remotely through registerUser; a null callback makes the write
     * fire-and-forget, which is how pushLocalUser and both sync branches use it.
     */
    fun pushUser(userCallback: UserStore.UserCallback?, user: User) {
        UserStore().registerUser(user, userCallback)
    }

    /**
     * Returns the last row of the contact table as the current user, ignoring any earlier rows. It
     * returns null when the database, its DAO or the table is missing or empty.
     */
    fun getLocalUser(context: Context): ContactEntity? {
        val database = AppDatabase.getInstance(context)
        val dao = database?.contactDao
        val list = if (database != null && dao != null) dao.all else null
        return if (list != null && list.isNotEmpty()) list[list.size - 1] else null
    }

    /**
     * Chooses the flow from isFreshSignIn alone. Every outcome except a missing local user ends
     * with a hide-progress broadcast.
     */
    fun syncUser(context: Context, isFreshSignIn: Boolean, signedInUser: User) {

        // Each post gets its own Intent instance; the variables are reassigned before every later
        // post so no two posts share one object.
        var strFreshLogin = Intent("mainactivity.updateprogressmessage")
        var strLocalToRemote = Intent("mainactivity.updateprogressmessage")

        when {
            isFreshSignIn -> {
                val message = "Checking for user backup..."
                DelayedBroadcaster.postStringExtra(context, strFreshLogin, message, 50)
                // Looks up the remote record by the signed-in uid, which must be non-null or this
                // throws before any request is made.
                fetchUser(signedInUser.uid!!, object : UserStore.UserCallback {
                    override fun onSuccess(user: User) {
                        strFreshLogin = Intent("mainactivity.updateprogressmessage")
                        DelayedBroadcaster.postStringExtra(
                            context,
                            strFreshLogin,
                            "Recovering user backup...",
                            50
                        )
                        // The recovered record is restamped now and takes the device's current
                        // token from signedInUser. It is then saved locally before being written
                        // back remotely without waiting for the result.
                        user.last_updated = DateUtils.formatCurrentDate("yyyyMMddHHmmssSSS")
                        user.fcm_token = signedInUser.fcm_token
                        cacheUser(context, user)
                        pushUser(null, user)
                        strFreshLogin = Intent("mainactivity.updateprogressmessage")
                        // Done and hide-progress are posted with delay arguments 500 and 1500,
                        // larger than the 50 given to step messages.
                        DelayedBroadcaster.postStringExtra(context, strFreshLogin, "Done!", 500)
                        val hideProgress = Intent("mainactivity.showorhideprogress")
                        DelayedBroadcaster.postBooleanExtra(context, hideProgress, false, 1500)
                    }

                    override fun onFailure(e: Exception?) {
                        strFreshLogin = Intent("mainactivity.updateprogressmessage")
                        // A read that failed is no missing backup: no new record overwrites it,
                        // and the next start checks again.
                        if (e != null) {
                            // Resets firstRun in Properties to true and returns. The
                            // record-creation path below therefore runs only when onFailure
                            // arrives with a null exception.
                            context.getSharedPreferences("Properties", MODE_PRIVATE).edit()
                                .putBoolean("firstRun", true).apply()
                            DelayedBroadcaster.postStringExtra(
                                context, strFreshLogin, "Could not check for user backup!", 50
                            )
                            val hideProgress = Intent("mainactivity.showorhideprogress")
                            DelayedBroadcaster.postBooleanExtra(context, hideProgress, false, 1500)
                            return
                        }
                        DelayedBroadcaster.postStringExtra(
                            context,
                            strFreshLogin,
                            "No backup found, making new record...",
                            50
                        )
                        // A null exception is taken as no backup. The new record starts with one
                        // scan credit, a current stamp and whatever other fields signedInUser
                        // already carries.
                        signedInUser.scan_credits_available = 1
                        signedInUser.last_updated =
                            DateUtils.formatCurrentDate("yyyyMMddHHmmssSSS")
                        pushUser(object : UserStore.UserCallback {
                            override fun onSuccess(user: User) {
                                strFreshLogin = Intent("mainactivity.updateprogressmessage")
                                DelayedBroadcaster.postStringExtra(
                                    context,
                                    strFreshLogin,
                                    "New remote record created...",
                                    50
                                )
                                // Caches the user returned by the registration callback rather
                                // than signedInUser, so the local row matches what the store
                                // reports.
                                cacheUser(context, user)
                                strFreshLogin = Intent("mainactivity.updateprogressmessage")
                                DelayedBroadcaster.postStringExtra(
                                    context,
                                    strFreshLogin,
                                    "Done!",
                                    500
                                )
                                val hideProgress = Intent("mainactivity.showorhideprogress")
                                DelayedBroadcaster.postBooleanExtra(
                                    context,
                                    hideProgress,
                                    false,
                                    1500
                                )
                            }

                            // Registration failure leaves the local table untouched. It shows a
                            // fixed toast, plus the exception message when there is one.
                            override fun onFailure(e: Exception?) {
                                strFreshLogin = Intent("mainactivity.updateprogressmessage")
                                DelayedBroadcaster.postStringExtra(
                                    context,
                                    strFreshLogin,
                                    "User registration failed!",
                                    50
                                )
                                Toast.makeText(
                                    context,
                                    "Could not consolidate user information.",
                                    Toast.LENGTH_SHORT
                                ).show()
                                if (e != null) {
                                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                                }
                                val hideProgress = Intent("mainactivity.showorhideprogress")
                                DelayedBroadcaster.postBooleanExtra(
                                    context,
                                    hideProgress,
                                    false,
                                    1500
                                )
                            }
                        }, signedInUser)

                    }
                })
            }
            else -> {
                // Later starts: with no local row, nothing beyond this first message is posted and
                // no remote call is made.
                val strLoadLocal = "Loading local user data..."
                DelayedBroadcaster.postStringExtra(context, strLocalToRemote, strLoadLocal, 50)
                val localUser = getLocalUser(context)
                if (localUser != null) {
                    val strLoadRemote = "Loading remote user data..."
                    strLocalToRemote = Intent("mainactivity.updateprogressmessage")
                    DelayedBroadcaster.postStringExtra(
                        context,
                        strLocalToRemote,
                        strLoadRemote,
                        50
                    )
                    // The local row's uid must be non-null; the remote record is looked up by it.
                    fetchUser(localUser.uid!!, object : UserStore.UserCallback {
                        override fun onSuccess(user: User) {
                            val strSyncLocalRemote = "Syncing local and remote data..."
                            strLocalToRemote = Intent("mainactivity.updateprogressmessage")
                            DelayedBroadcaster.postStringExtra(
                                context,
                                strLocalToRemote,
                                strSyncLocalRemote,
                                50
                            )
                            // Stamps are yyyyMMddHHmmssSSS strings read as 17-digit Longs, which
                            // fit in a Long and order the same as time for stamps made in one time
                            // zone. A blank stamp counts as 0 and loses to any real one. Non-digit
                            // text makes toLong throw.
                            val remoteLastUpdated =
                                if (user.last_updated.isNullOrBlank()) {
                                    0L
                                } else user.last_updated!!.toLong()
                            val localLastUpdated =
                                if (localUser.lastUpdated.isNullOrBlank()) 0L else localUser.lastUpdated!!.toLong()
                            // Blank tokens on either side are replaced by the null_token string,
                            // so two blank tokens compare as equal and do not force a sync on
                            // their own.
                            var remoteFcmToken = if (!user.fcm_token.isNullOrBlank()) {
                                user.fcm_token
                            } else context.getString(R.string.null_token)
                            val localFcmToken =
                                if (!localUser.fcmToken.isNullOrBlank()) localUser.fcmToken else context.getString(
                                    R.string.null_token
                                )
                            val isTokenSimilar = remoteFcmToken == localFcmToken
                            // The newer side overwrites the other; a token mismatch always triggers a sync
                            when {
                                (remoteLastUpdated > localLastUpdated) -> {
                                    // Remote wins: it is restamped now but keeps the local uuid
                                    // and folder, so in this branch those two fields come from the
                                    // device. It is then cached locally and pushed back.
                                    user.last_updated =
                                        DateUtils.formatCurrentDate("yyyyMMddHHmmssSSS")
                                    user.uuid = localUser.uuid
                                    user.folder = localUser.folder
                                    // On a token mismatch neither side's token is kept. Both take
                                    // the token stored under "token" in Properties, or null_token
                                    // when none is stored.
                                    if (!isTokenSimilar) {
                                        //region Update Fcm Token
                                        remoteFcmToken =
                                            context.getSharedPreferences("Properties", MODE_PRIVATE)
                                                .getString(
                                                    "token",
                                                    null
                                                )
                                                ?: context.getString(R.string.null_token)
                                        user.fcm_token = remoteFcmToken
                                        localUser.fcmToken = remoteFcmToken
                                        //endregion
                                    }
                                    cacheUser(context, user)
                                    pushUser(null, user)
                                }
                                (remoteLastUpdated < localLastUpdated || !isTokenSimilar) -> {
                                    // Reached when local is newer, or when the remote side is not
                                    // newer but the tokens differ. Example: a blank remote stamp
                                    // (0) against a set local stamp sends the local row up. The
                                    // local row is restamped, pushed, then saved locally. With
                                    // equal stamps and equal tokens neither branch runs and
                                    // nothing is written.
                                    localUser.lastUpdated = DateUtils.formatCurrentDate("yyyyMMddHHmmssSSS")
                                    if (!isTokenSimilar) {
                                        //region Update Fcm Token
                                        remoteFcmToken =
                                            context.getSharedPreferences("Properties", MODE_PRIVATE)
                                                .getString(
                                                    "token",
                                                    null
                                                )
                                                ?: context.getString(R.string.null_token)
                                        user.fcm_token = remoteFcmToken
                                        localUser.fcmToken = remoteFcmToken
                                        //endregion
                                    }
                                    pushLocalUser(localUser)
                                    saveRoomUserInfo(context, localUser)
                                }
                            }
                            val strLocalToRemoteDone = "Done!"
                            strLocalToRemote = Intent("mainactivity.updateprogressmessage")
                            DelayedBroadcaster.postStringExtra(
                                context,
                                strLocalToRemote,
                                strLocalToRemoteDone,
                                500
                            )
                            val hideProgress = Intent("mainactivity.showorhideprogress")
                            DelayedBroadcaster.postBooleanExtra(context, hideProgress, false, 1500)
                        }

                        // Any fetch failure, with or without an exception, treats local as
                        // authoritative. The local row is restamped, pushed and saved, and no
                        // remote data is merged.
                        override fun onFailure(e: Exception?) {
                            val strLocalToRemoteSync = "Syncing local and remote data..."
                            strLocalToRemote = Intent("mainactivity.updateprogressmessage")
                            DelayedBroadcaster.postStringExtra(
                                context,
                                strLocalToRemote,
                                strLocalToRemoteSync,
                                50
                            )
                            localUser.lastUpdated = DateUtils.formatCurrentDate("yyyyMMddHHmmssSSS")
                            pushLocalUser(localUser)
                            saveRoomUserInfo(context, localUser)
                            val strLocalToRemoteDone = "Done!"
                            strLocalToRemote = Intent("mainactivity.updateprogressmessage")
                            DelayedBroadcaster.postStringExtra(
                                context,
                                strLocalToRemote,
                                strLocalToRemoteDone,
                                500
                            )
                            val hideProgress = Intent("mainactivity.showorhideprogress")
                            DelayedBroadcaster.postBooleanExtra(context, hideProgress, false, 1500)
                        }

                    })
                }
            }
        }
 
    }

    /**
     * While the "first" preference is true, or absent since it defaults to true, the row goes to
     * RegistrationManager.registerAccount with this same method as its callback instead of to the
     * database. Otherwise it updates when the table already holds any row and inserts when the
     * table is empty. With no database or DAO, nothing is written.
     */
    fun saveRoomUserInfo(context: Context, user: ContactEntity) {
        val sharedPrefs = context.getSharedPreferences("Properties", MODE_PRIVATE)
        if (sharedPrefs.getBoolean("first", true)) {
            val manager = RegistrationManager(user)
            manager.registerAccount(context, this::saveRoomUserInfo)
        } else {
            val database = AppDatabase.getInstance(context)
            val dao = if (database != null) database.contactDao else null
            val list = if (database != null && dao != null) dao.all else null
            if (list != null && list.isNotEmpty()) database?.contactDao?.update(user)
            else {
                database?.contactDao?.insert(user)
            }
        }
    }

    /**
     * Null or empty tokens and a missing local row leave everything unchanged. Otherwise the token
     * is saved locally first and then pushed remotely without waiting for the result.
     */
    fun updateFcmToken(context: Context, fcmToken: String?) {
        if (!fcmToken.isNullOrEmpty()) {
            val localUser = getLocalUser(context)
            if (localUser != null) {
                localUser.fcmToken = fcmToken
                saveRoomUserInfo(context, localUser)
                pushLocalUser(localUser)
            }
        }
    }

    /**
     * Adds newCredits to clientId, which cacheUser fills from scan_credits_available. A negative
     * value subtracts, Int overflow wraps silently, and with no local row nothing happens.
     */
    fun addScanCredits(context: Context, newCredits: Int) {
        val localUser = getLocalUser(context)
        if (localUser != null) {
            localUser.clientId= localUser.clientId + newCredits
            saveRoomUserInfo(context, localUser)
            pushLocalUser(localUser)
        }
    }

    /**
     * Builds a new ContactEntity from the remote user, reusing the id of the newest local row, or
     * 0 when there is none. The credit counts map to clientId and contactType. uid, email,
     * fcm_token, last_updated, uuid and folder must all be non-null, or the !! throws before
     * anything is saved.
     */
    fun cacheUser(context: Context,remoteUser: User) {
        val localUser = ContactEntity()
        localUser.id = getLocalUser(context)?.id ?: 0
        localUser.uid = remoteUser.uid!!
        localUser.clientId = remoteUser.scan_credits_available
        localUser.contactType = remoteUser.audio_credits_available
        localUser.email = remoteUser.email!!
        localUser.fcmToken = remoteUser.fcm_token!!
        localUser.lastUpdated = remoteUser.last_updated!!
        localUser.uuid = remoteUser.uuid!!
        localUser.folder = remoteUser.folder!!
        saveRoomUserInfo(context, localUser)
    }

    /**
     * Reverse of cacheUser: copies the row field by field into a new User, mapping clientId and
     * contactType back to the two credit counts. It pushes with no callback, so failures are not
     * reported.
     */
    fun pushLocalUser(localUser: ContactEntity) {
        val remoteUser = User()
        remoteUser.uid = localUser.uid
        remoteUser.scan_credits_available = localUser.clientId
        remoteUser.audio_credits_available = localUser.contactType
        remoteUser.email = localUser.email
        remoteUser.fcm_token = localUser.fcmToken
        remoteUser.last_updated = localUser.lastUpdated
        remoteUser.uuid = localUser.uuid
        remoteUser.folder = localUser.folder
        pushUser(null, remoteUser)
    }

}
