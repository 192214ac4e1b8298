/*
 * Fans each event it overrides out to every registered listener in the order they were added,
 * passing the arguments through unchanged.
 */
package app.media.connection

import app.media.browser.CombinedCallback
import app.media.browser2.TrackMetadata
import com.evlato.metadata.data.model.BrowserItem

class CompositeListener : CombinedCallback {

    /**
     * Plain list: a listener added from inside a dispatch makes forEach throw
     * ConcurrentModificationException.
     */
    private val listeners = mutableListOf<CombinedCallback>()

    /**
     * No duplicate check, so adding one listener twice delivers every event to it twice.
     */
    fun addListener(listener: CombinedCallback) {
        listeners.add(listener)
    }

    /**
     * An exception from one listener stops delivery to the listeners after it.
     */
    override fun onChildrenLoaded(packageName: String, data: List<BrowserItem>) {
        listeners.forEach { it.onChildrenLoaded(packageName, data) }
    }

    override fun onMetadataChanged(packageName: String, metadata: TrackMetadata?) {
        listeners.forEach { it.onMetadataChanged(packageName, metadata) }
    }

    override fun onPlaybackStateChanged(packageName: String, state: Int, actions: Long) {
        listeners.forEach { it.onPlaybackStateChanged(packageName, state, actions) }
    }

    override fun onRepeatChanged(packageName: String, mode: Int) {
        listeners.forEach { it.onRepeatChanged(packageName, mode) }
    }

    override fun onShuffleChanged(packageName: String, mode: Int) {
        listeners.forEach { it.onShuffleChanged(packageName, mode) }
    }

    override fun onConnectionFailed(packageName: String, isLaunchAvailable: Boolean) {
        listeners.forEach { it.onConnectionFailed(packageName, isLaunchAvailable) }
    }

    override fun onConnected(packageName: String) {
        listeners.forEach { it.onConnected(packageName) }
    }

    override fun onDisconnected(packageName: String) {
        listeners.forEach { it.onDisconnected(packageName) }
    }
}
