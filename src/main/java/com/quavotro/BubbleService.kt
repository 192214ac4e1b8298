/*
 * Runs the floating lyrics bubble as a track-metadata service: it reacts to player updates,
 * searches lyrics for the playing track and keeps a notification that reopens the bubble. Other
 * code reaches it through the companion helpers, which send action intents only while the bubble
 * setting is on; onStartCommand routes those actions to the bubble view. currentQuery is shared by
 * update handling and the notification builder, so a new query refreshes the notification title.
 * The license check and EventBus messages switch the bubble between free (ads) and premium modes.
 * Stop timing is recomputed through scheduleStop whenever visibility, listeners or connections
 * change.
 */
package com.quavotro

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import androidx.core.app.NotificationCompat
import app.player2.PlayerController
import app.util2.AudioRepository
import app.util2.ResourceHelper
import com.quavotro.bubble.LyricsBubbleView
import com.quavotro.data.model.Audio
import com.quavotro.purchase.GooglePlayChecker
import com.quavotro.purchase.model.License
import com.quavotro.search.LyricsManager
import com.evlato.metadata.TrackMetadataService
import com.obrora.music.helper.LicenseChecker
import io.quavotro.R
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.Callable

class BubbleService : TrackMetadataService(), LyricsBubbleView.Companion.OnVisibilityListener {
    companion object {
        private val isBubbleDisabled get(): Boolean = !App.pref.isBubbleServiceEnabled

        /**
         * When the bubble is disabled nothing is started and the call does nothing.
         */
        private fun startBubbleService(context: Context, action: String? = null, body: (Intent.() -> Unit)? = null) {
            if (!isBubbleDisabled) {
                Intent(context, BubbleService::class.java).apply {
                    action?.let { this.action = it }
                    body?.invoke(this)
                }.let(context::startService)
            }
        }

        fun showBubble(context: Context) = startBubbleService(context, "com.quavotro.action.SHOW_BUBBLE_VIEW")

        /**
         * Collapses the bubble to its circle while the given screen is shown over it.
         */
        fun attach(context: Context) = collapseBubble(context)

        /**
         * Sends the intent only when isServiceRunning reports true, so a collapse request is not
         * used to start the service.
         */
        fun collapseBubble(context: Context) {
            if (TrackMetadataService.isServiceRunning()) {
                startBubbleService(context, "com.quavotro.action.COLLAPSE_BUBBLE_VIEW")
            }
        }

        /**
         * Because && binds tighter than ||, this matches when the path equals mediaId, or else
         * when the title with artist contains the playing titleArtist.
         */
        fun isCurrentAudio(audio: Audio): Boolean = PlayerController.getPlaybackInfo()?.let { info ->
            audio.path != null && info.mediaId == audio.path || audio.getTitleWithArtist()?.let { title ->
                info.titleArtist?.let { title.contains(it) }
            } == true
        } ?: false

        /**
         * splitQuery yields the artist first and the title second; the result is false when
         * nothing is playing.
         */
        fun isCurrentQuery(query: String): Boolean = PlayerController.getPlaybackInfo()?.let {
            // For a query that splits into the pair (A, B), this is true only when the playing
            // artist is A and the playing title is B.
            AudioRepository.splitQuery(query).run {
                it.artist == first && it.title == second
            }
        } ?: false
    }

    override fun isForegroundRequired(): Boolean = isBubbleDisabled && !PlayerController.isPlayerActive()

    private var currentQuery: String? = null
    private var bubbleView: LyricsBubbleView? = null
    private var licenseChecker: LicenseChecker? = null

    /**
     * The delay argument is not used; the branch is chosen from state: 0 when the bubble is off
     * and no player is active, 60 when no listeners remain and the bubble is not expanded, and -1L
     * otherwise.
     */
    override fun scheduleStop(delay: Long) = if (isBubbleDisabled && !PlayerController.isPlayerActive())
            super.scheduleStop(0)
        else if (!TrackMetadataService.hasListeners() && (bubbleView?.isExpanded() != true))
            super.scheduleStop(60)
        else
            super.scheduleStop(-1L)

    override fun onUpdateEvent(packageName: String, displayState: Int) {
        super.onUpdateEvent(packageName, displayState)
        // Events from packages other than the current player are passed to super but otherwise
        // ignored.
        if (!PlayerController.isCurrentPackage(packageName)) return

        if (displayState == 13) {
            LyricsManager.getQueryFor(PlayerController.getPlaybackInfo()).let {
                // The guard also rejects the literal text "null"; a query equal to the current one
                // is skipped, so repeated updates for the same track do not refresh or search
                // again.
                if (!it.isNullOrBlank() && currentQuery != it && it != "null") {
                    currentQuery = it
                    refreshNotification()
                    bubbleView?.search(it)
                }
            }
        }
    }

    private fun checkLicense() {
        // The checker is kept in a field so onDestroy can release it.
        licenseChecker = LicenseChecker(this, App.pref.preferences, GooglePlayChecker.createForService(this, listOf("quavotro_premium")))
        licenseChecker!!.loadPrice("quavotro_premium") {
            if (!it.isPurchased) {
                enableFreeFeatures()
            } else {
                enablePremiumFeatures()
            }
        }
    }

    private fun enableFreeFeatures() {
        bubbleView?.initAdController()
    }

    private fun enablePremiumFeatures() {
        bubbleView?.releaseAdController()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        bubbleView?.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        // The view is created before super.onCreate and before checkLicense, so the license
        // callback can reach it.
        bubbleView = LyricsBubbleView(this).apply {
            setVisibilityListener(this@BubbleService)
        }

        EventBus.getDefault().register(this)

        super.onCreate()
        checkLicense()
    }

    /**
     * Unregistering from EventBus here stops the handlers below from being called after the view
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        bubbleView?.destroy()
        EventBus.getDefault().unregister(this)

        licenseChecker?.destroy()
    }

    override fun onVisibilityChanged(visible: Boolean) = scheduleStop()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLicenseChanged(license: License) {
        // Any License value other than FREE and PREMIUM leaves the current mode as it is.
        when (license) {
            License.FREE -> enableFreeFeatures()
            License.PREMIUM -> enablePremiumFeatures()
            else -> Unit
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(action: String) {
        when (action) {
            "com.quavotro.action.LYRICS_FOUND" -> if (!App.isInForeground || bubbleView?.isExpanded() == true)
                bubbleView?.applyVisibility(App.pref.isBubbleAutoShow)
            else -> Unit
        }
    }

    /**
     * The bubble view gets the intent first; only intents it does not handle are matched by
     * action, and unknown actions go to super.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int = if (bubbleView?.canHandleIntent(intent) == true)
        Service.START_NOT_STICKY
    else when (intent.action) {
        "com.quavotro.action.SHOW_BUBBLE_VIEW" -> {
            bubbleView?.applyVisibility(true)
            Service.START_NOT_STICKY
        }
        "com.quavotro.action.COLLAPSE_BUBBLE_VIEW" -> {
            bubbleView?.collapseIfLyricsShown()
            Service.START_NOT_STICKY
        }
        "com.evlato.metadata.EVENT_LISTENER_CHANGED" -> {
            scheduleStop()
            Service.START_NOT_STICKY
        }
        else -> super.onStartCommand(intent, flags, startId)
    }

    override fun onDisconnected(packageName: String) = refreshNotification()

    override fun onConnectionFailed(packageName: String, enabled: Boolean) = scheduleStop()

    /**
     * fromCallable builds the notification only on subscription, so currentQuery is read at that
     * moment.
     */
    override fun buildNotification(channelId: String): Observable<Notification> = Observable.fromCallable(Callable<Notification> {
        val intent = Intent(this, BubbleService::class.java)
                .setAction("com.quavotro.action.SHOW_BUBBLE_VIEW")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // From API 26 the intent must be a foreground-service PendingIntent; request code 0 with
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent each rebuild.
        val showBubble = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            PendingIntent.getForegroundService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        else
            PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // An empty or null session key leaves the sub-text empty; a key K becomes "• K".
        val key = PlayerController.getSessionKey().let {
            if (it.isNullOrEmpty()) "" else "\u2022 $it"
        }

        return@Callable NotificationCompat.Builder(this, channelId).run {
            setContentIntent(showBubble)
            // Falls back to a fixed string until a query has been found.
            setContentTitle(currentQuery ?: ResourceHelper.getString(R.string.floating_window))
            setContentText(ResourceHelper.getString(R.string.press_show_bubble))
            setSubText(key)
            setSmallIcon(R.drawable.ic_quavotro_notif)
            build()
        }
    })
}
