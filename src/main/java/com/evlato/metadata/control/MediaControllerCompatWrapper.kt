/*
 * Adapts a support-library MediaControllerCompat to BrowserSession. Playback commands go out
 * through the controller's transport controls, and session changes come back as PlaybackListener
 * calls tagged with packageName. checkConnection first pushes a snapshot of the current playback
 * state, shuffle, repeat, metadata and queue to the listener. It then registers the lazily built
 * callback, which forwards later changes through the same listener methods. release unregisters
 * that same callback instance.
 */
package com.evlato.metadata.control

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.browser2.toQueueBrowserItemCompat
import app.media.browser2.toTrackMetadataCompat
import app.media.browser.BrowserSession
import app.media.browser.PlaybackListener
import com.evlato.metadata.data.model.TrackBrowserItem

class MediaControllerCompatWrapper(
    controller: MediaControllerCompat,
    callback: PlaybackListener,
    packageName: String
) : BrowserSession<MediaControllerCompat>(controller, callback, packageName) {
    private val transportControls: MediaControllerCompat.TransportControls =
        controller.transportControls

    /**
     * Built lazily so that checkConnection and release use one shared instance; unregisterCallback
     * only removes the object that was registered.
     */
    private val controllerCallback by lazy {
        object : MediaControllerCompat.Callback() {
            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                // Null metadata is passed to the listener as null rather than being dropped.
                callback.onMetadataChanged(packageName, metadata?.toTrackMetadataCompat())
            }

            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                callback.onPlaybackStateChanged(
                    packageName,
                    state.state,
                    state.actions
                )
            }

            override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {
                // A null queue is reported as an empty list, so onChildrenLoaded always gets a
                // list.
                callback.onChildrenLoaded(
                    packageName,
                    queue?.map(MediaSessionCompat.QueueItem::toQueueBrowserItemCompat).orEmpty()
                )
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                callback.onRepeatChanged(packageName, repeatMode)
            }

            override fun onShuffleModeChanged(shuffleMode: Int) {
                callback.onShuffleChanged(packageName, shuffleMode)
            }
        }
    }

    override fun release() {
        payload.unregisterCallback(controllerCallback)
    }

    /**
     * The position in milliseconds is truncated to Int and integer-divided by 1000, so 125999 ms
     * gives 125; with no playback state the result is 0.
     */
    override fun getPositionSec(): Int =
        payload.playbackState?.position?.toInt()?.div(1000) ?: 0

    /**
     * Unlike the queue callback, a missing queue gives null here, not an empty list.
     */
    override fun getChildren(): List<TrackBrowserItem>? =
        payload.queue?.map(MediaSessionCompat.QueueItem::toQueueBrowserItemCompat)

    @Suppress("ComplexMethod")
    override fun checkConnection() {
        // An all-zero playback state is treated as invalid session data
        val state = payload.playbackState
        if (state != null) {
            if (state.actions == 0L && state.lastPositionUpdateTime == 0L && state.playbackSpeed == 0f)
                // The throw happens before anything is sent to the listener and before the
                // callback is registered.
                throw IllegalArgumentException("Wrong data from MediaControllerCompatWrapper")

            callback.onPlaybackStateChanged(
                packageName,
                state.state,
                state.actions
            )
        }

        callback.onShuffleChanged(packageName, payload.shuffleMode)
        callback.onRepeatChanged(packageName, payload.repeatMode)
        callback.onMetadataChanged(packageName, payload.metadata?.toTrackMetadataCompat())

        // The current queue goes through the callback's own handler, so the snapshot reaches the
        // listener as onChildrenLoaded; a null queue sends nothing.
        payload.queue?.let(controllerCallback::onQueueChanged)

        // Registration comes only after the snapshot calls, so the listener receives current
        // values before any change events from this callback.
        payload.registerCallback(controllerCallback)
    }

    override fun pause() {
        transportControls.pause()
    }

    override fun play() {
        transportControls.play()
    }

    override fun playFromMediaId(mediaId: String) {
        // The base implementation always runs, but the controller is asked to play only for a
        // non-empty id.
        super.playFromMediaId(mediaId)

        if (mediaId.isNotEmpty()) {
            transportControls.playFromMediaId(mediaId, null)
        }
    }

    override fun seekTo(position: Long) = transportControls.seekTo(position)

    override fun setRepeatMode(mode: Int) = transportControls.setRepeatMode(mode)

    override fun setShuffleMode(mode: Int) = transportControls.setShuffleMode(mode)

    override fun skipToNext() = transportControls.skipToNext()

    override fun skipToPrevious() = transportControls.skipToPrevious()

    override fun skipToQueueItem(queueId: Long) = transportControls.skipToQueueItem(queueId)
}
