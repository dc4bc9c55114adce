/*
 * Sets up the application process and holds process-wide state in its companion object: the
 * application instance and a readiness flag. In onCreate the flag is cleared, then Google Play
 * services availability is checked. On any status other than success, a message matching the
 * failure is sent through DelayedBroadcaster with the "mainactivity.panicandexit" action, and
 * Crashlytics is never registered with Fabric.
 */
package za.co.zalvito.softscribe.application

import android.app.Application
import android.content.Intent
import app.broadcast.DelayedBroadcaster
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.ndk.CrashlyticsNdk
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.fabric.sdk.android.Fabric

class SoftScribeApp : Application() {

    /**
     * Runs during construction, before onCreate, so getAppInstance works from then on; reading the
     * lateinit field before this point throws instead of returning null.
     */
    init {
        appInstance = this
    }

    /**
     * Check google play services and register components and apis.
     */
    override fun onCreate() {
        super.onCreate()
        // Readiness is reset first, so isReady reports false while the checks below run and
        // whenever Play services are unavailable.
        setReady(false)
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        if (status != ConnectionResult.SUCCESS) {
            val panicAndExitIntent = Intent("mainactivity.panicandexit")
            // A missing, disabled or invalid service asks for installation; a required update or
            // an update in progress asks for an update; any other failure code falls through to
            // the reboot message.
            when(status) {
                ConnectionResult.SERVICE_MISSING,
                ConnectionResult.SERVICE_DISABLED,
                ConnectionResult.SERVICE_INVALID -> {
                    DelayedBroadcaster.sendStringBroadcast(this, panicAndExitIntent, "This app requires google play services to be installed, please install it before using this app.")
                }
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                ConnectionResult.SERVICE_UPDATING -> {
                    DelayedBroadcaster.sendStringBroadcast(this, panicAndExitIntent, "This app requires google play services to be updated, please update it before using this app.")
                }
                else -> {
                    DelayedBroadcaster.sendStringBroadcast(this, panicAndExitIntent, "There appears to be a problem with google play services. Please try rebooting your device.")
                }
            }
            // This early return skips the Fabric registration below, so no crash reporting is set
            // up when Play services fail the check.
            return
        }
        Fabric.with(this, Crashlytics())
        Fabric.with(this, CrashlyticsNdk())
    }

    companion object {
        /**
         * The single instance of the app.
         */
        private lateinit var appInstance : Application

        /**
         * Get the single instance of the app.
         */
        fun getAppInstance() : Application {
            return appInstance
        }

        /**
         * Starts false and changes only through setReady.
         */
        private var ready = false

        fun setReady(f : Boolean) {
            ready = f
        }

        /**
         * Is the application ready for use
         */
        fun isReady() : Boolean {
            return ready
        }
    }
}
