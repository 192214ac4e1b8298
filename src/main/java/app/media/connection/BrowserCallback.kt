package app.media.connection

import app.media.browser.CombinedCallback
import app.media.browser2.TrackMetadata
import com.evlato.metadata.data.model.BrowserItem

/**
 * Empty defaults for six CombinedCallback events let implementers override only the events they
 * need. onConnected is not given a body here.
 */
interface BrowserCallback : CombinedCallback {
    override fun onConnectionFailed(packageName: String, isLaunchAvailable: Boolean) {
    }

    override fun onChildrenLoaded(packageName: String, data: List<BrowserItem>) {
    }

    override fun onMetadataChanged(packageName: String, metadata: TrackMetadata?) {
    }

    override fun onPlaybackStateChanged(packageName: String, state: Int, actions: Long) {
    }

    override fun onRepeatChanged(packageName: String, mode: Int) {
    }

    override fun onShuffleChanged(packageName: String, mode: Int) {
    }
}
