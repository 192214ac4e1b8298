/*
 * Keeps per-package player state in playerData in step with media browser callbacks and broadcasts
 * each change as an event. Each callback loads the package's PlayerSessionState and compares the
 * incoming value with it. It changes the state and dispatches an UpdateEvent with a numeric kind
 * only when the value differs. Playlist summary refreshes and metadata follow-ups go through
 * ActionDebounce under keys 1 and 0. While playerData reports active entries, a one-second timer
 * also pushes playback positions.
 */
package com.evlato.metadata

import android.content.Context
import android.media.session.PlaybackState
import android.widget.Toast
import app.media.connection.AppGlobals
import app.media.connection.ConnectionManager
import app.media.connection.ResourceIds
import app.media.browser.CombinedCallback
import app.media.cache.BrowserCacheManager
import app.media.browser2.ConnectionState
import app.media.browser2.PlayerSessionState
import app.media.browser2.PlaylistInfo
import app.media.browser2.ServiceConfig
import app.media.browser2.TrackMetadata
import app.media.browser2.UpdateEvent
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.helper.ActionDebounce
import com.evlato.metadata.utils.PackageUtils
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

class PlayerDataManager(
    private val playerConnections: ConnectionManager,
    private val playerData: BrowserCacheManager,
    private val eventListener: (Any) -> Unit
) : CombinedCallback {

    /**
     * Called from onMetadataChanged only when the metadata actually differs, before the new value
     * is stored.
     */
    interface Listener {
        fun onPackageEvent(packageName: String)
    }

    companion object {
        /**
         * dispatch also runs on the poll timer's thread, so this flag is read away from the thread
         * that registers.
         */
        @Volatile
        private var listening = false
        private var count = 0
        val isListening get() = listening

        /**
         * Calls must be paired with unregister. notifyListenerChanged runs only when count goes from
         * 0 to 1 and when it drops to 0 or below.
         */
        fun register(context: Context, listener: Any) {
            // The EventBus registration comes before the count changes, so if a subscriber
            // registered twice makes EventBus throw, count stays as it was.
            EventBus.getDefault().register(listener)
            listening = true
            if (count == 0) {
                TrackMetadataService.notifyListenerChanged(context)
            }
            count++
        }

        fun unregister(context: Context, listener: Any) {
            count--
            if (count <= 0) {
                listening = false
                TrackMetadataService.notifyListenerChanged(context)
            }
            EventBus.getDefault().unregister(listener)
        }
    }

    /**
     * Null whenever no polling runs; startPolling creates it under a lock and stopPolling clears
     * it.
     */
    private var pollTimer: Timer? = null
    private val actionDebounce = ActionDebounce()
    var packageListener: Listener? = null

    init {
        setupActionDebounce()
    }

    override fun onRepeatChanged(packageName: String, repeatMode: Int) {
        // The session mode is translated first: mode 3 is stored as 2, just like mode 2, and an
        // unknown mode such as 5 gives -1, which leaves the stored mode untouched.
        getPlayerState(packageName)?.let { state ->
            val storedMode = toRepeatMode(repeatMode)
            if (state.repeatMode != storedMode && storedMode != -1) {
                state.repeatMode = storedMode
                dispatch(UpdateEvent(11, packageName))
            }
        }
    }

    // Maps a session repeat mode to the stored one, -1 when it is not known
    private fun toRepeatMode(repeatMode: Int): Int =
        when (repeatMode) {
            0 -> 0
            1 -> 1
            2, 3 -> 2
            100 -> 3
            101 -> 4
            else -> -1
        }

    override fun onDisconnected(packageName: String) {
        super.onDisconnected(packageName)
    }

    override fun onChildrenLoaded(packageName: String, data: List<BrowserItem>) {
        getPlayerState(packageName)?.let { state ->
            if (state.playlist.items != data) {
                state.playlist.items.apply {
                    clear()
                    addAll(data)
                }
                refreshMetadata(packageName, state)
            }
        }
    }

    override fun onPlaybackStateChanged(packageName: String, playbackState: Int, actions: Long) {
        // The order matters: actions first, then isPlaying, so that updateIfChanged compares the
        // playlist against the new playing flag.
        val state = getPlayerState(packageName) ?: return
        updateActions(packageName, state, actions)
        updateState(packageName, state, playbackState)
        updateIfChanged(packageName, state)
        // Polling follows playerData on every state update: it starts while entries are active
        // and stops once none are.
        if (playerData.hasActiveEntries()) startPolling() else stopPolling()
    }

    private fun startPolling() {
        // The outer check avoids the lock on every state update. The timer fires at once and then
        // every 1000 ms on its own thread.
        if (pollTimer == null) {
            synchronized(this) {
                if (pollTimer == null) {
                    pollTimer = Timer().apply {
                        schedule(object : TimerTask() {
                            override fun run() {
                                pollAll()
                            }
                        }, 0, 1000)
                    }
                }
            }
        }
    }

    private fun stopPolling() {
        pollTimer?.let {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // startPolling builds a new one.
            pollTimer = null
            it.cancel()
        }
    }

    private fun pollAll() {
        // Every package that has loaded state gets a kind 15 event each second, even if its
        // position has not moved.
        playerConnections.getPositions().forEach { (packageName, position) ->
            getPlayerState(packageName)?.let { state ->
                state.positionSec = position
                dispatch(UpdateEvent(15, packageName))
            }
        }
    }

    override fun onMetadataChanged(packageName: String, metadata: TrackMetadata?) {
        getPlayerState(packageName)?.let { state ->
            if (state.metadata == metadata) return
            packageListener?.onPackageEvent(packageName)
            state.metadata = metadata
            dispatch(UpdateEvent(13, packageName))
            actionDebounce.emit(0, packageName)
            updateIfChanged(packageName, state)
        }
    }

    override fun onConnected(packageName: String) {
        dispatch(ConnectionState(packageName, true))
    }

    override fun onConnectionFailed(packageName: String, isLaunchAvailable: Boolean) {
        dispatch(ConnectionState(packageName, false, isLaunchAvailable))
        // A launchable player gets a different message, and the player is then opened.
        Toast.makeText(
            AppGlobals.application,
            if (isLaunchAvailable) ResourceIds.connection_error_play_track else ResourceIds.connection_error, Toast.LENGTH_SHORT
        )
            .show()
        if (isLaunchAvailable) {
            PackageUtils.openPlayer(packageName)
        }
    }

    private fun getPlayerState(
        packageName: String
    ) = playerData.getOrLoad(packageName)

    private fun setupActionDebounce() {
        // Key 0 turns into kind 16 and key 1 into kind 10; the second lambda argument is not used.
        actionDebounce.registerAction(0) { packageName, _ ->
            dispatch(UpdateEvent(16, packageName))
        }
        actionDebounce.registerAction(1) { packageName, _ ->
            dispatch(UpdateEvent(10, packageName))
        }
    }

    private fun updateState(
        packageName: String,
        state: PlayerSessionState,
        playbackState: Int
    ) {
        when (playbackState) {
            // isPlaying becomes true only for STATE_PLAYING. Every other state, including unknown
            // values, gives false.
            PlaybackState.STATE_PLAYING -> true
            else -> false
        }.let {
            if (state.isPlaying != it) {
                state.isPlaying = it
                dispatch(UpdateEvent(14, packageName))
            }
        }
    }

    private fun updateActions(packageName: String, state: PlayerSessionState, actions: Long) {
        // For example, a config with flags 5000 and actions 6000 builds a new ServiceConfig, which
        // is stored and dispatched with the default kind only if it is not equal to the old one.
        val conf = state.config
        // A null config always gets replaced. With flags 5000 and actions 5000, nothing is
        // dispatched.
        if (conf == null || conf.flags != actions) {
            val newConfig = ServiceConfig(actions)
            if (conf != newConfig) {
                state.config = newConfig
                dispatch(UpdateEvent(packageName = packageName))
            }
        }
    }

    private fun updateIfChanged(packageName: String, state: PlayerSessionState) {
        // The playlist copies isPlaying, mediaId and titleArtist. It is refreshed when any of the
        // three differs.
        if (state.playlist.hasChanged(state)) {
            refreshMetadata(packageName, state)
        }
    }

    private fun refreshMetadata(packageName: String, state: PlayerSessionState) {
        // The playlist takes in the current fields, and its event comes later through debounce key
        // 1.
        state.playlist.fillMetadata(state)
        actionDebounce.emit(1, packageName)
    }

    private fun PlaylistInfo.fillMetadata(state: PlayerSessionState?) {
        // A null state sets all three fields to null.
        isPlaying = state?.isPlaying
        mediaId = state?.metadata?.mediaId
        titleArtist = state?.metadata?.titleArtist
    }

    private fun PlaylistInfo.hasChanged(state: PlayerSessionState?) =
        isPlaying != state?.isPlaying || mediaId != state?.metadata?.mediaId || titleArtist != state?.metadata?.titleArtist

    override fun onShuffleChanged(packageName: String, shuffle: Int) {
        getPlayerState(packageName)?.let { state ->
            val enabled = shuffle != 0
            if (state.shuffleEnabled != enabled) {
                state.shuffleEnabled = enabled
                dispatch(UpdateEvent(12, packageName))
            }
        }
    }

    private fun dispatch(event: Any) {
        // The global dispatch happens only while a listener is registered. eventListener always
        // receives the event, first, so listeners see the player it has made current.
        eventListener(event)
        if (listening) {
            EventBus.getDefault().post(event)
        }
    }
}
