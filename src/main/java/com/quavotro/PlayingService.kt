/*
 * Runs a media browser service that turns queued control intents into calls on a media queue
 * helper and keeps one playback notification in step with the shared companion PlayerState.
 * Callers go through the companion helpers, which schedule each intent on a throttled scheduler
 * keyed by the action, then start the service, where onStartCommand dispatches it. When
 * PlayerState reports code 2 or 3, updateNotification builds a notification inside a deferred
 * RxJava observable. Its subscriber then either promotes the service to the foreground while
 * playing, or leaves the foreground and re-posts under the same ID. The companion playlist, the
 * instance reference and the started flag carry state across calls and across service instances.
 */
package com.quavotro

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.app.NotificationCompat.MediaStyle

import app.media.cache.toArrayList
import app.navbar.DelayedActionScheduler
import app.navbar.QueueSyncObserver
import app.navbar.StringIndexList
import app.navbar.getAndRemoveExternalData
import app.navbar.putExternalData
import app.player.PlayerState
import app.playback.PlaybackSessionCallback
import app.util2.ResourceHelper
import app.util2.io

import com.quavotro.data.model.Audio
import com.quavotro.media.MediaQueueHelper
import com.quavotro.ui.main.MainActivity

import io.quavotro.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Observable
import java.util.Observer
import java.util.concurrent.Callable

class PlayingService : MediaBrowserServiceCompat(), Observer {
    val disposables = CompositeDisposable()
    /**
     * Written in the notification subscriber and read in onStartCommand, which may run on
     * different threads, so the write is marked volatile.
     */
    @Volatile var started = false
    /**
     * Built on the shared playlist; its loadQueue result seeds the queue helper in onCreate, and
     * it is released in onDestroy.
     */
    val stateSource = QueueSyncObserver(playlist)
    lateinit var mMediaQueueHelper: MediaQueueHelper
    lateinit var mMediaSessionHelper: PlaybackSessionCallback
    private lateinit var mNotificationManager: NotificationManager
    /**
     * Cached so the channel is registered with the manager at most once per service instance.
     */
    private var channel: NotificationChannel? = null

    /**
     * Setting instance first makes isStarted true from creation onward.
     */
    override fun onCreate() {
        instance = this
        // Must be assigned before updateNotification, whose subscriber posts through this manager.
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        updateNotification(isInMainThread = true)
        super.onCreate()
        // Registering as observer routes PlayerState changes into update.
        playlist.addObserver(this)
        mMediaQueueHelper = MediaQueueHelper(this, playlist, stateSource.loadQueue())
        mMediaSessionHelper = PlaybackSessionCallback(this, mMediaQueueHelper, playlist)
        // Publishing the session token lets media browser clients bind to this service's session.
        sessionToken = mMediaSessionHelper.sessionToken
    }

    /**
     * Resets started, releases player and session, and clears instance so isStarted turns false.
     */
    override fun onDestroy() {
        started = false
        mMediaQueueHelper.releasePlayer()
        mMediaSessionHelper.release()
        playlist.deleteObserver(this)
        // A notification still being built is neither posted nor kept for a destroyed service.
        disposables.dispose()
        stateSource.release()
        instance = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // An intent with no action is ignored and still returns START_NOT_STICKY.
        intent.action?.let { action ->
           if (!started && action != ACTION_STOP_SERVICE) {
               // Posts a notification first when not yet in the foreground, except for a stop
               // request.
               updateNotification()
           }
            when (action) {
                ACTION_PLAY_PAUSE -> {
                    // The queue is read only when an audio item arrived; playPause(context) with
                    // no arguments passes null and null to playInQueue.
                    val audio = intent.getAndRemoveExternalData(EXTRA_CURRENT_AUDIO) as Audio?
                    val queue = if(audio != null) intent.getAndRemoveExternalData(EXTRA_AUDIO_QUEUE)
                                as List<Audio>? else null
                    mMediaQueueHelper.playInQueue(audio, queue)
                }
                ACTION_NEXT -> mMediaQueueHelper.skipToNext()
                ACTION_PREVIOUS -> mMediaQueueHelper.skipToPrevious()
                ACTION_LOOP -> {
                    // A missing extra yields -1, which reaches setRepeatMode only if
                    // isValidLoopMode accepts it; the shuffle branch follows the same rule.
                    val mode = intent.getIntExtra(EXTRA_LOOP_MODE, -1)
                    if (PlayerState.isValidLoopMode(mode)) {
                        mMediaQueueHelper.setRepeatMode(mode)
                    }
                }
                ACTION_SHUFFLE -> {
                    val mode = intent.getIntExtra(EXTRA_SHUFFLE_MODE, -1)
                    if (PlayerState.isValidShuffleMode(mode)) {
                        mMediaQueueHelper.setShuffleMode(mode)
                    }
                }
                // onDestroy follows, which disposes any pending notification work.
                ACTION_STOP_SERVICE -> stopSelf()
            }
        }
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    //region Media Browser
    override fun onGetRoot(
        clientPackageName: String, clientUid: Int, rootHints: Bundle?
    ): BrowserRoot = BrowserRoot("/", null)
    
    override fun onLoadChildren(
        parentId: String,
        result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // No browsable children are served; an empty list is sent.
        result.sendResult(ArrayList())
    }

    //endregion

    //region Update logic
    override fun update(observable: Observable?, arg: Any?) {
        // Only state codes 2 and 3 trigger a notification refresh.
        if (arg is Int && (arg == 2 || arg == 3)) {
            updateNotification()
        }
    }

    /**
     * isPlaying is captured when the update is requested, not when the notification is ready.
     * Playing leads to startForeground; otherwise stopForeground(false) keeps the notification on
     * screen and notify replaces it under the same ID. Failures go to ErrorHandler.
     */
    fun updateNotification(isInMainThread: Boolean = false) {
        val shouldStartService = playlist.isPlaying
        // The io extension receives the main-thread scheduler for the call from onCreate and the
        // io scheduler otherwise.
        val observable = getNotificationObservable().io(if (isInMainThread) AndroidSchedulers.mainThread() else Schedulers.io())
        disposables.add(observable
            .subscribe(Consumer {
                started = shouldStartService
                if (shouldStartService) {
                    startForeground(NOTIFICATION_ID, it)
                } else {
                    stopForeground(false)
                    mNotificationManager.notify(NOTIFICATION_ID, it)
                }
            }, ErrorHandler))
    }

    fun getNotificationObservable(): io.reactivex.Observable<Notification> {
        // Notification channels exist only from Android O, so older versions just use the constant
        // ID.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getOrCreateChannel().id
        } else {
            CHANNEL_ID
        }

        return buildNotificationObservable(channelId)
    }

    /**
     * fromCallable defers all building, including the synchronous cover load, until subscription
     * on the chosen scheduler.
     */
    fun buildNotificationObservable(channelId: String): io.reactivex.Observable<Notification> = io.reactivex.Observable.fromCallable(Callable<Notification> {
        val contentIntent = PendingIntent.getActivity(this, 0, 
        Intent(this, MainActivity::class.java), 0)
        val stopIntent = PendingIntent.getService(this, 0,
                createIntent(this, ACTION_STOP_SERVICE), 0)

        // The small icon is chosen from isPlaying when the callable runs, which may differ from
        // the value captured in updateNotification.
        val builder = NotificationCompat.Builder(this@PlayingService, channelId)
                .setContentIntent(contentIntent)
                .setShowWhen(false)
                .setColorized(true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setTrackInfo(audio = playlist.currentAudio)
                .setSmallIcon(
                        if (playlist.isPlaying) R.drawable.ic_play_status_notif
                        else R.drawable.ic_pause_status_notif
                )
        builder.build()
    })

    /**
     * The request code is the action's hash. From O onward the intent starts a foreground service;
     * before O it starts a plain service.
     */
    fun createActionPendingIntent(action: String, name: ComponentName): PendingIntent {
        val intent = Intent(action).setComponent(name).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(this, action.hashCode(), intent, 0)
        } else {
            PendingIntent.getService(this, action.hashCode(), intent, 0)
        }
    }

    /**
     * White icon variants and a large icon are used only when the cover is non-null and not
     * recycled. Compact view indices 0, 1 and 2 map to previous, play/pause and next in the order
     * they are added.
     */
    fun NotificationCompat.Builder.addPlaybackActions(icon: Bitmap?): NotificationCompat.Builder {
        val hasIcon = icon != null && !icon.isRecycled
        val PAUSE_ICON = if (hasIcon) R.drawable.dr_notif_oreo_pause_white
            else R.drawable.dr_notif_oreo_pause
        val PLAY_ICON = if (hasIcon) R.drawable.dr_notif_oreo_play_white
            else R.drawable.dr_notif_oreo_play
        val NEXT_ICON = if (hasIcon) R.drawable.dr_notif_oreo_next_white
        else R.drawable.dr_notif_oreo_next
        val PREVIOUS_ICON = if (hasIcon) R.drawable.dr_notif_oreo_previous_white
        else R.drawable.dr_notif_oreo_previous

        val componentName = ComponentName(this@PlayingService, PlayingService::class.java)

        val previousIntent = createActionPendingIntent(ACTION_PREVIOUS, componentName)
        val pauseIntent = createActionPendingIntent(ACTION_PLAY_PAUSE, componentName)
        val nextIntent = createActionPendingIntent(ACTION_NEXT, componentName)

        val media = MediaStyle()
        media.setMediaSession(mMediaSessionHelper.sessionToken)
        media.setShowActionsInCompactView(0, 1, 2)
        setStyle(media).addAction(PREVIOUS_ICON, ResourceHelper.getString(R.string.previous), previousIntent)
                .addAction(
                        if (playlist.isPlaying) PAUSE_ICON
                        else PLAY_ICON,
                        ResourceHelper.getString(R.string.play_pause),
                        pauseIntent
                )
                .addAction(NEXT_ICON, ResourceHelper.getString(R.string.next), nextIntent)
        if(hasIcon) setLargeIcon(icon)
        return this
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun getOrCreateChannel(): NotificationChannel {
        // Created lazily at low importance with lights, vibration, badge and sound all off.
        var chan = channel
        if (chan == null) {
            chan = NotificationChannel(CHANNEL_ID,
                    "playingService",
                    NotificationManager.IMPORTANCE_LOW).apply {
                description = "PlayingService channel"
                enableLights(false)
                enableVibration(false)
                setShowBadge(false)
                setSound(null, null)
            }
            mNotificationManager.createNotificationChannel(chan)
            channel = chan
        }
        return chan
    }

    fun NotificationCompat.Builder.setTrackInfo(audio: Audio?): NotificationCompat.Builder {
        // With no current audio the builder returns unchanged, so the notification has no title,
        // text or actions.
        return if (audio != null) {
            val title = audio.title ?: ""
            // Missing fields become empty: artist null and album X gives " - X".
            val subtitle = "${audio.artist ?: ""} - ${audio.album ?: ""}"
            // One-based position: index 0 in a queue of 5 gives "1/5".
            val currentPosition = "${(playlist.index + 1)}/${playlist.queue.size}"
            // Loads the cover synchronously at size 450 on the subscribing thread.
            val icon = audio.getCoverSync(450)

            setContentTitle(title)
                    .setContentText(subtitle)
                    .setSubText(currentPosition)
                    .addPlaybackActions(icon)
        } else this
    }
    //endregion

    companion object {
        /**
         * startForeground and notify share this ID, so both update the same notification.
         */
        private const val NOTIFICATION_ID = 10
        private const val CHANNEL_ID = "playingService_id"
        private const val EXTRA_CURRENT_AUDIO = "current_audio"
        private const val EXTRA_AUDIO_QUEUE = "audio_queue"
        private const val EXTRA_LOOP_MODE = "loop_mode"
        private const val EXTRA_SHUFFLE_MODE = "shuffle_mode"
        const val ACTION_PREVIOUS = "com.quavotro.ACTION_PREVIOUS"
        const val ACTION_PLAY_PAUSE = "com.quavotro.ACTION_PLAY_PAUSE"
        const val ACTION_NEXT = "com.quavotro.ACTION_NEXT"
        const val ACTION_STOP_SERVICE = "com.quavotro.ACTION_STOP_SERVICE"
        const val ACTION_LOOP = "com.quavotro.ACTION_LOOP"
        const val ACTION_SHUFFLE = "com.quavotro.ACTION_SHUFFLE"

        /**
         * The intent is built and sent only when the throttle runs the scheduled block; block, if
         * given, adds extras first.
         */
        fun sendIntent(
            context: Context, action: String,
            block: ((Intent) -> Unit)?
        ) {
            scheduleAction(action) {
                val intent = createIntent(context, action)
                if (block != null) {
                    intent.apply(block)
                }
                context.startService(intent)
            }
        }

        fun scheduleAction(action: String, block: () -> Unit) {
            // stateHolder turns the action string into an index, and the block is scheduled under
            // that index on throttle.
            throttle.schedule(stateHolder.indexFor(action), block)
        }

        fun playPause(
            context: Context, currentAudio: Audio? = null,
            queue: List<Audio>? = null
        ) {
            sendIntent(context, ACTION_PLAY_PAUSE) {
                // The queue is copied into an ArrayList before being attached; onStartCommand
                // reads both extras back with getAndRemoveExternalData.
                if (queue != null) it.putExternalData(EXTRA_AUDIO_QUEUE, queue.toArrayList())
                if (currentAudio != null) it.putExternalData(EXTRA_CURRENT_AUDIO, currentAudio)
            }
        }

        fun createIntent(context: Context, action: String): Intent =
                Intent(context, PlayingService::class.java).setAction(action)

        private val throttle = DelayedActionScheduler(100L)
        private val stateHolder = StringIndexList()
        /**
         * Lives in the companion, so playback state outlives any single service instance and is
         * shared by every one.
         */
        val playlist = PlayerState()

        /**
         * Set in onCreate and cleared in onDestroy.
         */
        private var instance: PlayingService? = null

        /**
         * True while a service instance runs.
         */
        fun isStarted(): Boolean = instance != null
    }
}
