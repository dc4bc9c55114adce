/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived shows a toast and logs the
 * notification title, body and data payload. onNewToken saves the new token to the "Properties"
 * shared preferences under the key "token", passes it to UserSync and only then calls the
 * superclass.
 */
package za.co.zalvito.softscribe.services

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.sync.UserSync
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {

    /**
     * Tag for logging
     */
    private val tag: String = "MessagingService"

    /**
     * Called on receipt of a message
     * @param remoteMessage The message
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var data = ""
        try {
            // Looper.prepare throws if this thread already has a looper; catching that lets the
            // toast below be shown on a first or repeated call alike.
            Looper.prepare() //to make a Toast
        } catch(e : RuntimeException) {
            e.printStackTrace()
        }
        Toast.makeText(applicationContext, "Message Received: $remoteMessage", Toast.LENGTH_SHORT).show()
        var title = ""
        var body = ""
        try {
            // For a data-only message, notification is null, so toString on the null result stores
            // the text "null" rather than leaving the field empty.
            body = remoteMessage.notification?.body.toString()
            title = remoteMessage.notification?.title.toString()
            data = remoteMessage.data.toString()
        } catch(e : Exception) {
            e.printStackTrace()
        }
        Log.i(tag, "onMessageReceived: data : $data")
        Log.i(tag, "onMessageReceived: title: $title")
        Log.i(tag, "onMessageReceived: body : ${body}")
    }

    override fun onNewToken(token: String) {
        try {
            Looper.prepare()
        } catch(e : RuntimeException) {
            e.printStackTrace()
        }
        val sharedPref = getSharedPreferences("Properties", Context.MODE_PRIVATE)
        val prefEditor : SharedPreferences.Editor = sharedPref.edit()
        prefEditor.putString("token", token)
        // apply makes the stored token visible to readers at once, while the disk write finishes
        // later.
        prefEditor.apply()
        UserSync.updateFcmToken(this, token)
        Log.i(tag, "onMessageReceived: token : $token")
        super.onNewToken(token)
    }
}
