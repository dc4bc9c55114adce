/*
 * Reads and writes user records under users/<uid> in Firebase Realtime Database and reports the
 * outcome through UserCallback. fetchUser does a single read and builds a User only when the
 * stored uid matches the requested one. registerUser writes the whole User object, and usersNode
 * is used only as the log tag.
 */
package app.firebase.users

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import za.co.zalvito.firebasedatamodule.models.User

class UserStore {
    val usersNode = "FB_USERS"

    interface UserCallback {
        fun onSuccess(user : User)
        /**
         * e defaults to null, so a missing user reaches the caller without an exception; a
         * cancelled read gives one.
         */
        fun onFailure(e: Exception? = null)
    }

    /**
     * The listener fires once. The stored uid is compared as text, so a missing node yields
     * "null", fails the match and reaches onFailure() with no exception.
     */
    fun fetchUser(uid : String, callback: UserCallback?){
        FirebaseDatabase.getInstance().reference.child("users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                Log.i(usersNode, "Error ${databaseError.message}")
                callback?.onFailure(Exception(databaseError.message))
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val rcvUid = dataSnapshot.child("uid").value

                if("${rcvUid}" == uid){
                    val user = User().apply {
                        this.uid = uid
                        // Credit counts pass through toString and then toInt. A stored 12 becomes
                        // 12, a missing child becomes 0, and a non-numeric value throws
                        // NumberFormatException inside the listener.
                        this.scan_credits_available = dataSnapshot.child("scan_credits_available").value?.toString()?.toInt() ?: 0
                        this.audio_credits_available = dataSnapshot.child("audio_credits_available").value?.toString()?.toInt() ?: 0
                        // String templates turn a missing email, token or timestamp into the text
                        // "null" rather than a Kotlin null.
                        this.email = "${dataSnapshot.child("email").value}"
                        this.fcm_token = "${dataSnapshot.child("fcm_token").value}"
                        this.last_updated = "${dataSnapshot.child("last_updated").value}"
                    }

                    callback?.onSuccess(user)
                } else {
                    Log.i(usersNode, "Could not find user $uid")
                    callback?.onFailure()
                }
            }
        })
    }

    /**
     * A null uid makes user.uid!! throw before any write. That exception, and any other thrown
     * synchronously, lands in the catch, which logs it and calls onFailure(e). A failed write
     * reaches the callback through RegisterFailureListener while the complete listener ignores it,
     * so each outcome is reported once.
     */
    fun registerUser(user : User, callback: UserCallback?){
        try {
            FirebaseDatabase.getInstance().reference.child("users").child(user.uid!!)
                    .setValue(user)
                    .addOnFailureListener(RegisterFailureListener(callback))
                    // Success is reported once the write completes, and only if it succeeded.
                    .addOnCompleteListener { if (it.isSuccessful) callback?.onSuccess(user) }
        } catch(e : Exception){
            e.printStackTrace()
            Crashlytics.log("User registration failed!")
            Crashlytics.logException(e)
            Log.i(usersNode, e.localizedMessage ?: e.toString())
            callback?.onFailure(e)
        }
    }
}
