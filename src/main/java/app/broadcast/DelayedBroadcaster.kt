package app.broadcast

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

object DelayedBroadcaster {

    fun sendStringBroadcast(context: Context, intent: Intent, message: String?) {
        try {
            Looper.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        postStringExtra(context, intent, message, 500) // Default delay: 500ms
    }

    fun sendBooleanBroadcast(context: Context, intent: Intent, flag: Boolean) {
        try {
            Looper.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        postBooleanExtra(context, intent, flag, 500) // Default delay: 500ms
    }

    fun sendIntBroadcast(context: Context, intent: Intent, value: Int) {
        try {
            Looper.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        postIntExtra(context, intent, value, 500) // Default delay: 500ms
    }
    fun postBooleanExtra(context: Context, intent: Intent, flag: Boolean, delay: Long) {
        try {
            Looper.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val handler = Handler() // Bound to the current thread's Looper
        handler.postDelayed({
            intent.putExtra("flag", flag)
            context.sendBroadcast(intent)
        }, delay)
    }

    fun postIntExtra(context: Context, intent: Intent, value: Int, delay: Long) {
        try {
            Looper.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val handler = Handler() // Bound to the current thread's Looper
        handler.postDelayed({
            intent.putExtra("value", value)
            context.sendBroadcast(intent)
        }, delay)
    }

    fun postStringExtra(context: Context, intent: Intent, message: String?, delay: Long) {
        try {
            Looper.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val handler = Handler() // Bound to the current thread's Looper

        handler.postDelayed({
            intent.putExtra("message", message)
            context.sendBroadcast(intent)
        }, delay)
    }
}
