/*
 * Sends broadcasts after a delay on the main thread, each carrying one extra, and registers
 * receivers for them. The send helpers fix the delay at 500 ms, while the post helpers take it as
 * an argument. Receivers must read the key the sender used: "flag" for Boolean, "value" for Int
 * and "message" for String.
 */
package app.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper

object DelayedBroadcaster {

    /**
     * Registers a receiver of the app's own broadcasts, closed to other apps where the platform
     * allows it (API 33 on).
     */
    fun registerInternalReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(receiver, filter)
    }

    fun sendStringBroadcast(context: Context, intent: Intent, message: String?) {
        postStringExtra(context, intent, message, 500) // Default delay: 500ms
    }

    fun sendBooleanBroadcast(context: Context, intent: Intent, flag: Boolean) {
        postBooleanExtra(context, intent, flag, 500) // Default delay: 500ms
    }

    fun sendIntBroadcast(context: Context, intent: Intent, value: Int) {
        postIntExtra(context, intent, value, 500) // Default delay: 500ms
    }
    /**
     * The extra is put on the caller's Intent only when the runnable runs, so that Intent changes
     * after this call returns; no reference to the posted runnable is kept.
     */
    fun postBooleanExtra(context: Context, intent: Intent, flag: Boolean, delay: Long) {
        val handler = Handler(Looper.getMainLooper()) // The main thread's Looper, which always runs
        handler.postDelayed({
            intent.putExtra("flag", flag)
            context.sendBroadcast(intent)
        }, delay)
    }

    /**
     * Uses the same scheduling as postBooleanExtra, with the Int stored under "value".
     */
    fun postIntExtra(context: Context, intent: Intent, value: Int, delay: Long) {
        val handler = Handler(Looper.getMainLooper()) // The main thread's Looper, which always runs
        handler.postDelayed({
            intent.putExtra("value", value)
            context.sendBroadcast(intent)
        }, delay)
    }

    /**
     * A null message is still put under "message" and sent.
     */
    fun postStringExtra(context: Context, intent: Intent, message: String?, delay: Long) {
        val handler = Handler(Looper.getMainLooper()) // The main thread's Looper, which always runs

        handler.postDelayed({
            intent.putExtra("message", message)
            context.sendBroadcast(intent)
        }, delay)
    }
}
