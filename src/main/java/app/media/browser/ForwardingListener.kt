package app.media.browser

import app.media.browser2.TrackMetadata
import com.evlato.metadata.data.model.BrowserItem

/**
 * Only state, repeat and shuffle changes reach the wrapped listener; children and metadata
 * updates are dropped unless a subclass overrides them.
 */
open class ForwardingListener(private val mCallback: PlaybackListener) : PlaybackListener {
    override fun onChildrenLoaded(packageName: String, items: List<BrowserItem>) {
    }

    override fun onPlaybackStateChanged(packageName: String, state: Int, actions: Long) {
        this.mCallback.onPlaybackStateChanged(packageName, state, actions)
    }

    override fun onMetadataChanged(packageName: String, metadata: TrackMetadata?) {
    }

    override fun onRepeatChanged(packageName: String, repeatMode: Int) {
        this.mCallback.onRepeatChanged(packageName, repeatMode)
    }

    override fun onShuffleChanged(packageName: String, shuffleMode: Int) {
        this.mCallback.onShuffleChanged(packageName, shuffleMode)
    }
}
