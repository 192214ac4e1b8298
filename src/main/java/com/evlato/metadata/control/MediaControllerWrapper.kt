/*
 * Adapts a framework MediaController to BrowserSession, following the same snapshot-then-register
 * pattern as the compat wrapper. checkConnection sends the current playback state, metadata and
 * queue, then registers the lazily built callback that forwards later changes; release unregisters
 * that instance. Shuffle and repeat are neither reported nor settable here. Custom session events
 * go to an AvrcpEventHandler that shares this wrapper's packageName and listener.
 */
package com.evlato.metadata.control

import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import app.media.browser2.toQueueBrowserItem
import app.media.browser2.toTrackMetadata
import app.media.browser.AvrcpEventHandler
import app.media.browser.BrowserSession
import app.media.browser.PlaybackListener
import com.evlato.metadata.data.model.QueueBrowserItem

class MediaControllerWrapper(packageName: String, controller: MediaController, callback: PlaybackListener) :
        BrowserSession<MediaController>(controller, callback, packageName) {
    /**
     * Read once at construction; every command method below sends through this object.
     */
    val transportControls: MediaController.TransportControls = controller.transportControls

    /**
     * Gets the same packageName and listener as the callbacks; each session event and its extras
     * are handed to it unchanged.
     */
    private val eventDispatcher = AvrcpEventHandler(packageName, callback)

    /**
     * Lazily built so that registerCallback and unregisterCallback receive the same instance.
     */
    private val controllerCallback by lazy {
        object : MediaController.Callback() {
            /**
             * A null state is dropped, with no state event sent.
             */
            override fun onPlaybackStateChanged(state: PlaybackState?) {
                state?.let {
                    callback.onPlaybackStateChanged(
                            packageName,
                            it.state,
                            it.actions
                    )
                }
            }

            override fun onMetadataChanged(metadata: MediaMetadata?) {
                callback.onMetadataChanged(packageName, metadata?.toTrackMetadata())
            }

            override fun onQueueChanged(queue: MutableList<MediaSession.QueueItem>?) {
                // A null queue becomes an empty list, so the listener always receives a list.
                callback.onChildrenLoaded(
                        packageName,
                        queue?.map(MediaSession.QueueItem::toQueueBrowserItem)
                                ?: emptyList()
                )
            }

            override fun onSessionEvent(event: String, extras: Bundle?) {
                // Extras may be null and are passed on as is.
                eventDispatcher.handleEvent(event, extras)
            }
        }
    }

    override fun release() {
        payload.unregisterCallback(controllerCallback)
    }

    /**
     * Requests are ignored, and this class never reports a repeat or shuffle value to the
     * listener.
     */
    override fun setRepeatMode(mode: Int) {
        // Not supported
    }

    override fun setShuffleMode(mode: Int) {
        // Not supported
    }

    /**
     * The millisecond position is integer-divided by 1000, so 5999 ms gives 5; with no playback
     * state the result is 0.
     */
    override fun getPositionSec(): Int =
            payload.playbackState?.position?.toInt()?.div(1000) ?: 0

    /**
     * A missing queue returns null here, whereas the callback turns it into an empty list.
     */
    override fun getChildren(): List<QueueBrowserItem>? =
            payload.queue?.map(MediaSession.QueueItem::toQueueBrowserItem)

    @Suppress("ComplexMethod")
    override fun checkConnection() {
        // An all-zero playback state is treated as invalid session data
        val state = payload.playbackState
        if (state != null) {
            if (state.actions == 0L && state.lastPositionUpdateTime == 0L && state.playbackSpeed == 0f)
                // Throwing here skips the snapshot and leaves the callback unregistered.
                throw IllegalArgumentException("Wrong data from MediaControllerWrapper")

            callback.onPlaybackStateChanged(
                    packageName,
                    state.state,
                    state.actions
            )
        }

        // Unlike the compat wrapper, the snapshot includes no shuffle or repeat values.
        callback.onMetadataChanged(packageName, payload.metadata?.toTrackMetadata())

        // The snapshot queue is routed through the callback handler, so it arrives as
        // onChildrenLoaded; a null queue sends nothing.
        payload.queue?.let(controllerCallback::onQueueChanged)

        // Registered last so the snapshot reaches the listener before any change events.
        payload.registerCallback(controllerCallback)
    }

    override fun pause() {
        transportControls.pause()
    }

    override fun play() {
        transportControls.play()
    }

    override fun playFromMediaId(mediaId: String) {
        // The base call always runs; the controller receives the id only when it is non-empty.
        super.playFromMediaId(mediaId)

        if (mediaId.isNotEmpty()) {
            transportControls.playFromMediaId(mediaId, null)
        }
    }

    override fun seekTo(position: Long) = transportControls.seekTo(position)

    override fun skipToNext() = transportControls.skipToNext()

    override fun skipToPrevious() = transportControls.skipToPrevious()

    override fun skipToQueueItem(queueId: Long) = transportControls.skipToQueueItem(queueId)
}
