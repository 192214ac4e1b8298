/*
 * Receives playback updates for each package: loaded children, state with its action flags, track
 * metadata, and the repeat and shuffle modes.
 */
package app.media.browser

import app.media.browser2.TrackMetadata
import com.evlato.metadata.data.model.BrowserItem

interface PlaybackListener {
    fun onChildrenLoaded(packageName: String, items: List<BrowserItem>)
    fun onPlaybackStateChanged(packageName: String, state: Int, actions: Long)
    fun onMetadataChanged(packageName: String, metadata: TrackMetadata?)
    fun onRepeatChanged(packageName: String, mode: Int)
    fun onShuffleChanged(packageName: String, mode: Int)
}
