/*
 * A card that shows either a scan's contents or, while that scan is being processed, a square wave
 * progress view, switched by broadcasts tied to one scan ID. initialize(scanID) must run after the
 * card's child views exist: it looks up those children and registers two receivers whose actions
 * end in that ID. The update receiver writes the percentage into the wave view. The show receiver
 * fades between contents and progress, and when told to hide it unregisters both receivers.
 * Calling initialize again replaces the receivers already held instead of adding another pair.
 */
package za.co.zalvito.softscribe.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.broadcast.DelayedBroadcaster
import com.google.android.material.card.MaterialCardView
import me.itangqi.waveloadingview.WaveLoadingView
import za.co.zalvito.softscribe.zalvito.R

class ScansMaterialCard : MaterialCardView {

    private var waveLoadingView: WaveLoadingView? = null
    private var progressContents: ConstraintLayout? = null
    private var cardContents: ConstraintLayout? = null
    var mUpdateProgressReceiver: UpdateProgressReceiver? = null
    var mShowProgressReceiver: ShowProgressReceiver? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * findViewById gives null when the card's layout lacks an id; showProgress then throws on its
     * !! for card_contents or progress_contents.
     */
    private fun bindViews() {
        cardContents = findViewById(R.id.card_contents)
        waveLoadingView = findViewById(R.id.waveLoadingView)
        progressContents = findViewById(R.id.progress_contents)
        configureWaveView()
    }

    private fun configureWaveView() {
        waveLoadingView?.setShapeType(WaveLoadingView.ShapeType.SQUARE)
        waveLoadingView?.setAnimDuration(3000)
    }

    /**
     * Also called by ScansAdapter when the card is recycled, so a card that shows no scan stops
     * listening.
     */
    fun clearReceivers() {
        if (mUpdateProgressReceiver != null)
            context.unregisterReceiver(mUpdateProgressReceiver)
        mUpdateProgressReceiver = null
        if (mShowProgressReceiver != null)
            context.unregisterReceiver(mShowProgressReceiver)
        mShowProgressReceiver = null
    }

    private fun registerReceivers(scanID: Int) {
        if (mUpdateProgressReceiver != null) {
            context.unregisterReceiver(mUpdateProgressReceiver)
            mUpdateProgressReceiver = null
        }
        if (mShowProgressReceiver != null) {
            context.unregisterReceiver(mShowProgressReceiver)
            mShowProgressReceiver = null
        }

        this.mUpdateProgressReceiver = UpdateProgressReceiver()
        this.mShowProgressReceiver = ShowProgressReceiver()
        // Appending the ID keys each action to one scan. For example, scanID 7 gives
        // "za.co.zalvito.softscribe.showprogress.7", so this card reacts only to broadcasts for
        // scan 7.
        val showProgressEvent = IntentFilter("za.co.zalvito.softscribe.showprogress." + scanID)
        val updateProgressEvent = IntentFilter("za.co.zalvito.softscribe.updateprogress." + scanID)
        DelayedBroadcaster.registerInternalReceiver(context, mShowProgressReceiver!!, showProgressEvent)
        DelayedBroadcaster.registerInternalReceiver(context, mUpdateProgressReceiver!!, updateProgressEvent)
    }

    /**
     * The views must be bound before the receivers are registered, because a broadcast that
     * arrives afterwards touches those views.
     */
    fun initialize(scanID: Int) {
        bindViews()
        registerReceivers(scanID)
    }

    /**
     * Visibility is set at once and again when each fade ends, so the final state always matches
     * show. With show=true, cardContents becomes GONE and fades to alpha 0, while progressContents
     * becomes VISIBLE and fades to alpha 1; show=false does the reverse.
     */
    fun showProgress(show: Boolean) {
        val shortAnimTime: Int = resources.getInteger(android.R.integer.config_shortAnimTime)
        cardContents!!.visibility = if (show) View.GONE else View.VISIBLE
        cardContents!!.animate().setDuration(shortAnimTime.toLong()).alpha((if (show) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                cardContents!!.visibility = if (show) View.GONE else View.VISIBLE
            }
        })
        progressContents!!.visibility = if (show) View.VISIBLE else View.GONE
        progressContents!!.animate().setDuration(shortAnimTime.toLong()).alpha((if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressContents!!.visibility = if (show) View.VISIBLE else View.GONE
            }
        })
    }

    inner class UpdateProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a "value" extra sets the progress to 0. A value of 42 gives the
            // centre title "42 %" and the bottom title "42 % uploading image".
            waveLoadingView?.progressValue = intent.getIntExtra("value", 0)
            waveLoadingView?.centerTitle = waveLoadingView?.progressValue.toString() + " %"
            waveLoadingView?.bottomTitle = waveLoadingView?.centerTitle + " uploading image"
        }
    }

    inner class ShowProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "flag" extra counts as false. That hides the progress view and unregisters
            // both receivers, so later progress broadcasts for this scan no longer reach the card
            // until initialize runs again.
            val show  = intent.getBooleanExtra("flag", false)
            showProgress(show)
            if (!show)
                 clearReceivers()
             else {
                 // Showing progress restarts the wave animation after cancelling it, so it does
                 // not continue from an earlier run.
                 waveLoadingView?.cancelAnimation()
                 waveLoadingView?.startAnimation()
                 waveLoadingView?.pauseAnimation()
                 waveLoadingView?.resumeAnimation()
             }
        }
    }
}
