/*
 * Runs an Android service that turns widget intents into playback commands for other apps' media
 * sessions, reached through ConnectionManager, while it shows a foreground notification.
 * onStartCommand hands each intent to a dedicated audio-priority HandlerThread. There,
 * handleCommand handles stop and connection actions itself and sends every other action through
 * sendCommand to handleAction. Subclasses build the notification in buildNotification; it is
 * posted under id 1 on creation, on a command while foregroundStarted is false, and when the
 * active player changes. Stopping is deferred through stopScheduleSubject, which either stops at
 * once or arms a Timer that cancelStopTimer can drop.
 */
package com.evlato.metadata

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.support.v4.media.session.PlaybackStateCompat
import app.media.connection.ActivePlayerResolver
import app.media.connection.AppGlobals
import app.media.connection.BrowserCallback
import app.media.connection.CompositeListener
import app.media.connection.ConnectionManager
import app.media.browser.BrowserSession
import app.media.cache.BrowserCacheManager
import app.media.browser2.isCurrentTrack
import app.media.browser2.UpdateEvent
import app.utils.DelayedSubject
import app.utils.NotSupportedToast
import app.utils.io
import app.media.widget.MetadataLogger
import app.media.widget.ServiceLauncher
import com.evlato.metadata.control.MediaTokenWrapper
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.FolderBrowserItem
import com.evlato.metadata.data.model.QueueBrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import java.util.Timer
import java.util.TimerTask

/**
 * Also acts as its own BrowserCallback and as the listener that ActivePlayerResolver notifies, so
 * connection and active-player events come back into this class.
 */
abstract class TrackMetadataService : Service(), BrowserCallback, ActivePlayerResolver.ActivePlayerListener {

    /**
     * Holds the notification subscriptions; onDestroy disposes them so a notification still being
     * built is not posted after teardown.
     */
    protected val disposables = CompositeDisposable()
    private lateinit var commandHandler: Handler
    private val activePlayerResolver = ActivePlayerResolver(BrowserCacheManager, this)
    /**
     * The service registers itself first; the init block adds a PlayerDataManager to the same
     * composite, and ConnectionManager reports to both.
     */
    protected val listeners = CompositeListener().apply {
        addListener(this@TrackMetadataService)
    }
    private val connectionManager = ConnectionManager(this, listeners)

    /**
     * Receives a stop delay in milliseconds. It acts only while the service runs and the delay is
     * not negative: 0 stops at once, and any larger value arms a one-shot Timer that calls
     * stopService from the Timer's own thread.
     */
    private val stopScheduleSubject: Subject<Long> = DelayedSubject.createDelayedSubject(1000) { delay: Long ->
        if (isServiceRunning() && delay >= 0) {
            // Drops any earlier timer so that only the newest delay can stop the service.
            cancelStopTimer()
            MetadataLogger.debug("service_lifecycle", "stop service after $delay ms")

            if (delay == 0L) {
                stopService()
            } else {
                Timer().also {
                    it.schedule(object : TimerTask() {
                        override fun run() {
                            stopService()
                        }
                    }, delay)
                    stopTimer = it
                }
            }
        }
    }

    /**
     * Set only inside stopScheduleSubject and cleared by cancelStopTimer.
     */
    private var stopTimer: Timer? = null
    private var notificationChannel: NotificationChannel? = null
    /**
     * Set from the notification subscription's thread and read on the command thread, so it is
     * marked volatile.
     */
    @Volatile
    private var foregroundStarted = false

    init {
        // Runs at construction, before onCreate, so commandHandler is ready before the first
        // onStartCommand.
        startCommandThread()

        listeners.addListener(
            PlayerDataManager(
                connectionManager,
                BrowserCacheManager,
                ::onEventReceived
            )
        )
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onConnected(packageName: String) {
        // Every new connection restarts the stop countdown.
        scheduleStop()
    }

    override fun onActivePlayerChanged(packageName: String) {
        refreshNotification()
    }

    /**
     * Builds and posts the foreground notification again, so it shows the current player.
     */
    protected fun refreshNotification() {
        startForeground()
    }

    override fun onCreate() {
        MetadataLogger.debug("service_lifecycle", "onCreate")
        // Set before the notification work so that isServiceRunning already holds true for the
        // stop logic.
        running = true
        // Passing true makes the notification subscription use the main-thread scheduler during
        // creation.
        startForeground(true)
        super.onCreate()
        BrowserCacheManager.refresh(this)
    }

    override fun onDestroy() {
        MetadataLogger.debug("service_lifecycle", "onDestroy")
        running = false
        foregroundStarted = false
        // Teardown order: sessions are closed, pending notification work is disposed, the stop
        // timer is cancelled, and then the command looper quits, which drops any intents still
        // queued.
        connectionManager.disconnectAll()
        disposables.dispose()
        cancelStopTimer()
        commandHandler.looper.quit()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // Only the intent is queued; the work runs on the command thread, off the main thread.
        val msg = commandHandler.obtainMessage()
        msg.obj = intent
        commandHandler.sendMessage(msg)
        // The system is not asked to recreate the service after it is killed.
        return START_NOT_STICKY
    }

    private fun createNotification(): Observable<Notification> {
        // Channels exist only from Android O on; older versions get the same id string with no
        // channel behind it.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getNotificationChannel().id
        } else {
            "widgetService_id"
        }
        return buildNotification(channelId)
    }

    protected abstract fun buildNotification(channelId: String): Observable<Notification>

    private fun handleCommand(intent: Intent) {
        // An intent with no action or no player_package_name extra is ignored, including the stop
        // action.
        val action = intent.action ?: return
        val packageName = getPlayerPackageName(intent) ?: return

        MetadataLogger.debug("service_lifecycle", "onStartCommand with action = $action")
        // Posts the notification before handling the command if it is not yet up.
        if (!foregroundStarted) {
            startForeground()
        }
        // These four actions need no browser session and return early. Every other action goes
        // through sendCommand first.
        when (action) {
            "com.evlato.metadata.ACTION_STOP_SERVICE" -> {
                stopService()
                return
            }
            "com.evlato.metadata.ACTION_CONNECT_MEDIA_TOKEN" -> {
                intent.getParcelableExtra<MediaTokenWrapper>("media_token")?.also {
                    connectionManager.sendToken(packageName, it)
                }
                return
            }
            "com.evlato.metadata.ACTION_CONNECT_MEDIA_BROWSER" -> {
                connectionManager.connectIfNeeded(packageName)
                return
            }
            "com.evlato.metadata.TOAST_NOT_AVAILABLE" -> {
                NotSupportedToast.show()
                return
            }
        }

        val isLaunchAvailable = intent.getBooleanExtra("is_launch_available", false)
        val token = intent.getParcelableExtra<MediaTokenWrapper>("media_token")
        // Any other action, handled or not, first passes through sendCommand. The block's receiver
        // is the BrowserSession that handleAction works on.
        connectionManager.sendCommand(packageName, token, isLaunchAvailable) {
            handleAction(this, action, packageName, intent)
        }
    }

    private fun startCommandThread() {
        val thread = HandlerThread("CommandThread", Process.THREAD_PRIORITY_AUDIO)
        thread.start()
        // The handler is bound to the new thread's looper; onDestroy quits it.
        commandHandler = CommandHandler(thread.looper)
    }

    private fun getNotificationChannel(): NotificationChannel {
        // Creates the channel once and caches it; later calls return the cached one. It is only
        // called on Android O and later.
        if (notificationChannel == null) {
            val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel =
                NotificationChannel("widgetService_id", "widgetService", NotificationManager.IMPORTANCE_LOW)
            channel.description = "WidgetService channel"
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(false)
            channel.setSound(null, null)
            service.createNotificationChannel(channel)
            notificationChannel = channel
        }
        return notificationChannel!!
    }

    protected open fun isForegroundRequired(): Boolean = false

    private fun startForeground(isInMainThread: Boolean = false) {
        MetadataLogger.debug("service_lifecycle", "startForeground")
        // A notification is built only when this returns false; a subclass that returns true skips
        // the notification entirely.
        if (!isForegroundRequired()) {
            disposables.add(
                createNotification()
                    .run {
                        if (isInMainThread) {
                            io(AndroidSchedulers.mainThread())
                        } else {
                            io(Schedulers.io())
                        }
                    }
                    .subscribe(
                        { notification ->
                            foregroundStarted = true
                            // Id 1 is reused, so each call replaces the one notification rather
                            // than adding another.
                            startForeground(1, notification)
                        },
                        NotificationErrorHandler
                    )
            )
        }
    }

    private fun stopForeground() {
        // Runs at most once per foreground start; the flag stops a second call from doing
        // anything.
        if (foregroundStarted) {
            MetadataLogger.debug("service_lifecycle", "stopForeground")
            foregroundStarted = false
            cancelStopTimer()
            // true also removes the notification.
            stopForeground(true)
        }
    }

    protected fun stopService() {
        stopSelf()
        stopForeground()
    }

    /**
     * The default converts milliseconds to whole seconds with integer division. A minRemainingTime
     * of 3 gives 3250 ms, so 3 seconds and then 3000 ms reach the subject.
     */
    protected open fun scheduleStop(delaySec: Long = getStopDelayMs() / 1000) {
        MetadataLogger.debug("service_lifecycle", "need stop service after $delaySec sec")

        cancelStopTimer()
        stopScheduleSubject.onNext(delaySec * 1000)
    }

    protected fun cancelStopTimer() {
        // The field is cleared before the cancel, so a later call sees no timer.
        stopTimer?.also {
            stopTimer = null
            it.cancel()
        }
    }

    private fun getPlayerPackageName(intent: Intent): String? {
        return intent.getStringExtra("player_package_name")
    }

    @SuppressLint("WrongConstant")
    private fun handleAction(
        browser: BrowserSession<*>,
        action: String,
        packageName: String,
        intent: Intent
    ) {
        when (action) {
            "com.evlato.metadata.ACTION_CLICK_BROWSER" -> {
                intent.getParcelableExtra<BrowserItem>("browser_item")
                        ?.let { handleBrowserItemClick(browser, packageName, it) }
            }
            "com.evlato.metadata.ACTION_PLAY" -> browser.play()
            "com.evlato.metadata.ACTION_PAUSE" -> browser.pause()
            "com.evlato.metadata.ACTION_NEXT" -> browser.skipToNext()
            "com.evlato.metadata.ACTION_PREVIOUS" -> browser.skipToPrevious()
            "com.evlato.metadata.ACTION_SHUFFLE_ON" -> browser.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL)
            "com.evlato.metadata.ACTION_SHUFFLE_OFF" -> browser.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE)
            "com.evlato.metadata.ACTION_LOOP_NONE" -> browser.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE)
            "com.evlato.metadata.ACTION_LOOP_TRACK" -> browser.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE)
            "com.evlato.metadata.ACTION_LOOP_LIST" -> browser.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL)
            "com.evlato.metadata.ACTION_LOOP_NEXT_STOP" -> browser.setRepeatMode(100)
            "com.evlato.metadata.ACTION_LOOP_NEXT_LIST" -> browser.setRepeatMode(101)
            "com.evlato.metadata.SEEK_TO" -> {
                // -1 marks a missing extra, so seeking happens only when a non-negative time was
                // sent.
                val seekMs = intent.getLongExtra("seek_to_time_ms", -1L)
                if (seekMs >= 0) {
                    browser.seekTo(seekMs)
                }
            }
        }
    }

    /**
     * Does nothing when the cache has no state for the package. Tapping the current track or queue
     * entry toggles between play and pause; tapping another one jumps to it; tapping a folder
     * browses it. Other BrowserItem kinds are ignored.
     */
    private fun handleBrowserItemClick(
        browser: BrowserSession<*>,
        packageName: String,
        browserItem: BrowserItem
    ) {
        BrowserCacheManager.getOrLoad(packageName)?.let { state ->
            when (browserItem) {
                is QueueBrowserItem -> {
                    browserItem.let {
                        if (state.isCurrentTrack(it)) {
                            if (state.isPlaying) {
                                browser.pause()
                            } else {
                                browser.play()
                            }
                        } else {
                            // Queue entries are addressed by queue id, while tracks below use
                            // their media id.
                            browser.skipToQueueItem(browserItem.queueId)
                        }
                    }
                }
                is TrackBrowserItem -> {
                    if (state.isCurrentTrack(browserItem)) {
                        if (state.isPlaying) {
                            browser.pause()
                        } else {
                            browser.play()
                        }
                    } else {
                        browser.playFromMediaId(browserItem.mediaId)
                    }
                }
                is FolderBrowserItem -> {
                    connectionManager.browseFolder(packageName, browserItem.mediaId)
                }
            }
        }
    }

    private fun getStopDelayMs(): Long {
        // This adds 250 ms to the smallest remaining time in seconds; a remaining time of 3 gives 3250.
        return BrowserCacheManager.minRemainingTime * 1000 + STOP_DELAY_MS
    }

    /**
     * Unpacks each message's Intent and ignores messages that carry none.
     */
    internal inner class CommandHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            (msg.obj as? Intent)?.let {
                handleCommand(it)
            }
        }
    }

    /**
     * Only UpdateEvent is acted on; every other event from PlayerDataManager is dropped.
     */
    private fun onEventReceived(event: Any) {
        if (event is UpdateEvent) {
            onUpdateEvent(event.packageName, event.type)
        }
    }

    /**
     * Subclasses that override this without calling super cut active-player tracking, so
     * onActivePlayerChanged no longer fires.
     */
    protected open fun onUpdateEvent(packageName: String, eventType: Int) {
        activePlayerResolver.handleUpdateEvent(packageName, eventType, connectionManager)
    }

    /**
     * Reports a fixed message and does not pass the throwable on.
     */
    object NotificationErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            MetadataLogger.reportError("Error during creating notification")
        }
    }

    companion object {
        /**
         * Shared by all instances and written on the main thread in onCreate and onDestroy. It is
         * read from the command thread, the Timer thread and callers of the companion.
         */
        @Volatile
        private var running = false

        /**
         * Mode 3 maps to ACTION_LOOP_NEXT_STOP and 4 to ACTION_LOOP_NEXT_LIST; any value outside 0
         * to 4 gives null.
         */
        private fun loopModeToAction(repeatMode: Int): String? {
            return when (repeatMode) {
                PlaybackStateCompat.REPEAT_MODE_NONE -> "com.evlato.metadata.ACTION_LOOP_NONE"
                PlaybackStateCompat.REPEAT_MODE_ONE -> "com.evlato.metadata.ACTION_LOOP_TRACK"
                PlaybackStateCompat.REPEAT_MODE_ALL -> "com.evlato.metadata.ACTION_LOOP_LIST"
                PlaybackStateCompat.REPEAT_MODE_GROUP -> "com.evlato.metadata.ACTION_LOOP_NEXT_STOP"
                4 -> "com.evlato.metadata.ACTION_LOOP_NEXT_LIST"
                else -> null
            }
        }

        /**
         * Yields the action for the loop mode that follows loopMode. For example, 0 gives
         * ACTION_LOOP_TRACK, 3 gives ACTION_LOOP_NEXT_LIST, and 4 wraps to ACTION_LOOP_NONE. It
         * never returns null, because nextLoopMode only yields 0 to 4.
         */
        fun getNextLoopAction(loopMode: Int): String? {
            return loopModeToAction(nextLoopMode(loopMode))
        }

        // Returns the loop mode that follows the given one; unknown modes wrap to none.
        fun nextLoopMode(loopMode: Int): Int {
            // Cycles 0→1→2→3→4→0. For example, 2 yields REPEAT_MODE_GROUP, which loopModeToAction
            // maps to ACTION_LOOP_NEXT_STOP.
            return when (loopMode) {
                0 -> PlaybackStateCompat.REPEAT_MODE_ONE
                1 -> PlaybackStateCompat.REPEAT_MODE_ALL
                2 -> PlaybackStateCompat.REPEAT_MODE_GROUP
                3 -> 4
                else -> PlaybackStateCompat.REPEAT_MODE_NONE
            }
        }

        fun hasListeners(): Boolean {
            // Reads PlayerDataManager's listening flag rather than the service's own state.
            return PlayerDataManager.isListening
        }

        fun isServiceRunning(): Boolean {
            return running
        }

        fun notifyListenerChanged(context: Context) {
            // Sends the event only to a service that is already running, so this never starts one
            // from a stopped state.
            if (isServiceRunning()) {
                ServiceLauncher(AppGlobals.serviceClass).startWidgetService(
                    context,
                    "com.evlato.metadata.EVENT_LISTENER_CHANGED",
                    null,
                    null
                )
            }
        }

        /**
         * Added to the remaining-time delay in getStopDelayMs.
         */
        private const val STOP_DELAY_MS = 250L
    }
}
