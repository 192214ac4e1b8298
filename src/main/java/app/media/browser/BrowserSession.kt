/*
 * Abstract base for a playback controller that wraps a payload of type T and reports to a
 * PlaybackListener for one package; subclasses implement each browse and transport call.
 */
package app.media.browser

import app.utils.NotSupportedToast
import com.evlato.metadata.data.model.BrowserItem

abstract class BrowserSession<T>(protected val payload: T, protected val callback: PlaybackListener, protected val packageName: String) {

    abstract fun checkConnection()
    abstract fun pause()
    abstract fun getChildren(): List<BrowserItem>?
    abstract fun skipToNext()
    abstract fun skipToPrevious()
    abstract fun setShuffleMode(shuffleMode: Int)
    abstract fun setRepeatMode(repeatMode: Int)
    abstract fun skipToQueueItem(queueId: Long)
    abstract fun seekTo(position: Long)
    abstract fun release()
    abstract fun play()
    abstract fun getPositionSec(): Int

    /**
     * An empty media ID shows the not-supported toast; any other ID does nothing unless a subclass
     * overrides this method.
     */
    open fun playFromMediaId(mediaId: String) {
        if (mediaId.isEmpty()) {
            NotSupportedToast.show()
        }
    }
}
