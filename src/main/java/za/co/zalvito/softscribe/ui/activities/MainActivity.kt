/*
 * Hosts the bottom-navigation fragments, shows a loading overlay and a status line, prepares the
 * user record once permissions are settled, and connects billing. onCreate wires navigation,
 * registers three receivers, builds the User from the "uid" and "email" extras, checks
 * permissions, and creates the billing manager and consumption handler. initializeUser then posts
 * delayed broadcasts whose actions match ProgressReceiver and MessageReceiver, which turn them
 * into setLoading calls and status text. ErrorReceiver shows a dialog that can finish the
 * activity. Receivers are registered in onCreate and onResume and released in onStop and
 * onDestroy, and the companion exposes the latest activity and billing manager.
 */
package za.co.zalvito.softscribe.ui.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.AppBarConfiguration.OnNavigateUpListener
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.android.billingclient.api.BillingFlowParams
import com.google.android.material.bottomnavigation.BottomNavigationView

import app.broadcast.DelayedBroadcaster
import app.billing.BillingManager
import app.billing.ConsumptionHandler
import app.sync.UserSync
import app.util.date.DateUtils
import app.main.core.util.helper.PermissionHandler
import app.ui.listener.Executable

import za.co.zalvito.firebasedatamodule.models.User
import za.co.zalvito.softscribe.application.SoftScribeApp
import za.co.zalvito.softscribe.zalvito.R
import za.co.zalvito.softscribe.ui.fragments.credit.CreditFragment

/**
 * Hosts the bottom navigation and the application's fragments.
 */
class MainActivity : AppCompatActivity(), Executable, CreditFragment.OnFragmentInteractionListener, ConsumptionHandler.ScanListener {
    /**
     * Each receiver field is non-null only while that receiver is registered; registerReceivers
     * and unregisterReceivers use null as the "not registered" marker.
     */
    private var progressReceiver: ProgressReceiver? = null
    private var messageReceiver: MessageReceiver? = null
    private var errorReceiver: ErrorReceiver? = null
    /**
     * Assigned in onCreate; execute() navigates through it, so it must not run before onCreate.
     */
    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration
    private var progressBar: ProgressBar? = null
    private var statusText: TextView? = null
    private var navView: BottomNavigationView? = null
    private var navHostFragment: FragmentContainerView? = null

    /**
     * Created in onCreate with this activity as its scanListener, so scan counts it reports reach
     * addScans and then UserSync.
     */
    lateinit var consumptionHandler: ConsumptionHandler
    /**
     * Built in onCreate from intent extras; initializeUser writes the timestamp and token into it,
     * so it may only run after onCreate.
     */
    lateinit var mUser: User

    /**
     * Initializes the user state.
     */
    private fun initializeUser() {
        val prefs = getSharedPreferences("Properties", Context.MODE_PRIVATE)
        // A missing key reads as true, so a fresh install or cleared preferences count as a first
        // run.
        val isFirstRun = prefs?.getBoolean("firstRun", true)
        val messageIntent = Intent("mainactivity.updateprogressmessage")
        val progressIntent = Intent("mainactivity.showorhideprogress")

        // Shows the loading overlay and a status message, each posted with a 100 ms delay
        // argument, before the sync starts.
        DelayedBroadcaster.postBooleanExtra(
                this,
                progressIntent,
                true,
                100L
        )

        DelayedBroadcaster.postStringExtra(
                this,
                messageIntent,
                "Getting your app state ready.",
                100L
        )

        // The flag is written as false before syncing, so only the first launch stamps
        // last_updated. The pattern yields 17 digits: 4 for the year, 2 each for month, day, hour,
        // minute and second, and 3 for milliseconds.
        if (isFirstRun!!) {
            val editor = prefs.edit()
            editor.putBoolean("firstRun", false)
            editor.apply()

            mUser.last_updated = DateUtils.formatCurrentDate("yyyyMMddHHmmssSSS")
        }

        // Falls back to a string resource when no token has been stored under "token".
        mUser.fcm_token = prefs.getString("token", null) ?: getString(R.string.null_token)

        // isFirstRun is passed through so the sync can treat the first launch differently from
        // later ones.
        UserSync.syncUser(this, isFirstRun, mUser)
    }

    /**
     * Registers internal receivers.
     */
    private fun registerReceivers() {
        // A failed registration is only printed. Because also runs before the assignment, a
        // receiver whose registration threw leaves its field null, and the next call tries again.
        try {
            // The null checks let onCreate and the following onResume both call this while each
            // receiver is registered only once.
            if (errorReceiver == null) {
                errorReceiver = ErrorReceiver().also {
                    val intentFilter = IntentFilter("mainactivity.panicandexit")
                    DelayedBroadcaster.registerInternalReceiver(this, it, intentFilter)
                }
            }

            if (progressReceiver == null) {
                progressReceiver = ProgressReceiver().also {
                    val intentFilter = IntentFilter("mainactivity.showorhideprogress")
                    DelayedBroadcaster.registerInternalReceiver(this, it, intentFilter)
                }
            }

            if (messageReceiver == null) {
                messageReceiver = MessageReceiver().also {
                    val intentFilter = IntentFilter("mainactivity.updateprogressmessage")
                    DelayedBroadcaster.registerInternalReceiver(this, it, intentFilter)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unregisters internal receivers.
     */
    private fun unregisterReceivers() {
        // One exception skips the remaining unregister calls, but the fields are still cleared
        // below.
        try {
            if (errorReceiver != null) {
                unregisterReceiver(errorReceiver)
            }

            if (progressReceiver != null) {
                unregisterReceiver(progressReceiver)
            }

            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Clearing after the try means the next registerReceivers builds and registers fresh
        // receivers even if unregistering failed.
        errorReceiver = null
        progressReceiver = null
        messageReceiver = null
    }

    /**
     * Sets up navigation, the receivers, the user and billing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before anything else so other classes reading the companion see this activity;
        // onDestroy clears it only while it still points here.
        instance = this
        setContentView(R.layout.activity_main)
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val topLevelDestinations = setOf(
                R.id.navigation_ocr, R.id.navigation_credit
        )

        // No drawer layout is used. The fallback listener returns false, so an up press that the
        // navigation graph cannot handle is not consumed by the activity.
        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener(NavigationCallback {
                    false
                })
                .build()

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // Makes sure registerReceivers creates and registers a new ErrorReceiver for this
        // activity.
        errorReceiver = null
        registerReceivers()
        progressBar = findViewById(R.id.loading_progress)
        // A DoubleBounce animation from the SpinKit library replaces the progress bar's
        // indeterminate drawable.
        val indeterminateDrawable = com.github.ybq.android.spinkit.style.DoubleBounce()
        progressBar?.setIndeterminateDrawableTiled(indeterminateDrawable)
        // The field, unlike the local navView above, is what setLoading uses.
        this.navView = findViewById(R.id.nav_view)
        navHostFragment = findViewById(R.id.nav_host_fragment)
        statusText = findViewById(R.id.status_text)
        // Missing extras leave uid or email null.
        mUser = User().also {
            it.uid = intent.getStringExtra("uid")
            it.email = intent.getStringExtra("email")
        }

        // If all four permissions are already held, the user is initialized now; otherwise
        // initialization waits for onRequestPermissionsResult.
        checkPermissions(true)

        // Each onCreate replaces the shared manager with one bound to this activity and reconnects
        // it immediately.
        billingManager =
                BillingManager(this).also {
                    it.reconnect()
                }
        consumptionHandler = ConsumptionHandler().also {
            it.scanListener = this
        }
        // Hands the handler to the manager so billing events can reach addScans through the
        // scanListener.
        billingManager?.consumptionHandler = consumptionHandler
    }

    override fun onDestroy() {
        // onStop has usually unregistered already; the nulled fields make this second call do
        // nothing.
        unregisterReceivers()
        // Ends this activity's billing connection and lets go of it, unless a newer MainActivity
        // has taken the shared fields.
        if (instance === this) {
            billingManager?.billingClient?.endConnection()
            billingManager = null
            instance = null
        }
        super.onDestroy()
    }

    /**
     * Receives the answer to checkPermissions' request and decides among three outcomes:
     * initialize the user, ask again, or initialize without the permissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                                   permissions: Array<out String>,
                                                   grantResults: IntArray) {
        // When PermissionHandler accepts the result, the user is initialized and a confirmation
        // message is posted with a 50 ms delay argument.
        if (PermissionHandler().handleResult(
                        requestCode,
                        permissions,
                        grantResults,
                        this)) {
            initializeUser()
            val statusIntent = Intent("mainactivity.updateprogressmessage")
            DelayedBroadcaster.postStringExtra(
                    this,
                    statusIntent,
                    getString(R.string.permissions_confirmed),
                    50L
            )
        } else if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
            // A denial the system may still ask about again triggers a new request, so the user
            // keeps being prompted until PermissionHandler accepts the result.
            checkPermissions(true)
        } else {
            // Denied for good, or never granted on this platform: asking again would loop, so the
            // user state is initialized without them.
            initializeUser()
        }
    }

    override fun onResume() {
        // Re-registers the receivers that onStop released, so broadcasts reach the activity again
        // after it returns to the foreground.
        registerReceivers()
        super.onResume()
    }

    override fun onStop() {
        unregisterReceivers()
        super.onStop()
    }

    /**
     * Checks the permissions the application needs. If the
     * application has all of them, the user state is initialized
     * when requested. Otherwise, the user will be asked to grant
     * the permissions for the application.
     */
    private fun checkPermissions(initialize: Boolean) {
        // All four permissions must be granted before the user is initialized without asking.
        val canReadExternalStorage = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        val canWriteExternalStorage = ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        val canAccessInternet = ContextCompat.checkSelfPermission(
                this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
        val canAccessCamera = ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        if (canWriteExternalStorage && canReadExternalStorage && canAccessInternet &&
                canAccessCamera) {
            if (initialize) {
                initializeUser()
            }
            return
        }
        // Asks for all four permissions together, even if some are already held. Request code 5
        // comes back in onRequestPermissionsResult, where PermissionHandler judges the result.
        ActivityCompat.requestPermissions(
                this,
                arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA
                ),
                5
        ) // your request code
    }

    /**
     * Shows an error to the user, falling back to a toast if the
     * dialog can't be shown.
     * @param message The error message to show to the user.
     */
    fun showError(message: String, ctx: Context) {
        // The dialog is attached to this activity. If building or showing it throws, a short toast
        // is shown through ctx instead, and a failing toast is only printed.
        try {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, DismissClickListener)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface?) {
                            // Dismissing the dialog finishes the activity 100 ms later only when
                            // the app reports ready; ErrorReceiver sets that flag first, so errors
                            // arriving by broadcast always close the activity.
                            if (SoftScribeApp.isReady()) {
                                // The no-argument Handler posts to the looper of the thread that
                                // dismisses the dialog.
                                Handler().postDelayed(object : Runnable {
                                    override fun run() {
                                        this@MainActivity.finish()
                                    }
                                }, 100)
                            }
                        }
                    })
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                Toast.makeText(ctx, "There was a problem: $message", Toast.LENGTH_SHORT).show()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun execute() {
        // Called through the Executable interface; it opens the camera destination of the
        // navigation graph.
        navController.navigate(R.id.camera_activity)
    }

    override fun addScans(count: Int) {
        UserSync.addScanCredits(this, count)
    }

    override fun onPurchaseSelected(flowParams: BillingFlowParams?) {
        // Launches the purchase flow on this activity; nothing happens when the manager or its
        // client is null.
        billingManager?.billingClient?.launchBillingFlow(this, flowParams)?.responseCode
    }

    /**
     * Switches between content and loading views. With loading true, the navigation bar and
     * fragment host become GONE and fade to alpha 0, while the progress bar and status text become
     * VISIBLE and fade to alpha 1; false reverses every part. The views must have been looked up
     * in onCreate.
     */
    fun setLoading(loading: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        // Visibility is set at once and set again when each animation ends, so the final state
        // matches the last requested flag.
        navView!!.visibility = if (loading) View.GONE else View.VISIBLE
        navHostFragment!!.visibility = if (loading) View.GONE else View.VISIBLE
        navView!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                if (loading) 0f else 1f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                navView!!.visibility = if (loading) View.GONE else View.VISIBLE
            }
        })
        navHostFragment!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                if (loading) 0f else 1f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                navHostFragment!!.visibility = if (loading) View.GONE else View.VISIBLE
            }
        })
        progressBar!!.visibility = if (loading) View.VISIBLE else View.GONE
        progressBar!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                if (loading) 1f else 0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressBar!!.visibility = if (loading) View.VISIBLE else View.GONE
            }
        })
        statusText!!.visibility = if (loading) View.VISIBLE else View.GONE
        statusText!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                if (loading) 1f else 0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                statusText!!.visibility = if (loading) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Stateless, so a single object serves every error dialog's OK button.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    companion object {
        /**
         * The running activity, set in onCreate and cleared in its onDestroy; ScansAdapter reads
         * its consumptionHandler.
         */
        var instance: MainActivity? = null
            private set

        /**
         * Only this class assigns the manager, and each onCreate replaces it. Other classes read
         * the latest instance, which is null before the first onCreate and after its onDestroy.
         */
        var billingManager: BillingManager? = null
            private set
    }

    /**
     * Receives fatal errors to show to the user.
     */
    inner class ErrorReceiver : BroadcastReceiver() {
        /**
         * The intent must carry a "message" string extra. The ready flag is set before the dialog
         * is shown, so dismissing it finishes the activity.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val msg = intent.getStringExtra("message")
            SoftScribeApp.setReady(true)
            this@MainActivity.showError(msg!!, this@MainActivity)
        }
    }

    /**
     * Receives request to set the loading bar visibility.
     */
    inner class ProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "flag" extra reads as false and hides the loading views.
            val show = intent.getBooleanExtra("flag", false)
            this@MainActivity.setLoading(show)
        }
    }

    /**
     * Receives request to set the status text.
     */
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val msg = intent.getStringExtra("message")
            // A missing "message" extra sets null, which clears the status text.
            statusText?.text = msg
        }
    }

    /**
     * Helper class to let the [AppBarConfiguration] know whether
     * to allow the application to navigate to the previous fragment.
     */
    private class NavigationCallback(val callback: () -> Boolean) : OnNavigateUpListener {
        /**
         * Whatever the wrapped lambda returns tells the navigation setup whether the up press was
         * handled.
         */
        override fun onNavigateUp(): Boolean {
            return callback()
        }
    }
}
