/*
 * Receives the outcome of a connection attempt: the connected browser with its controller, a
 * disconnect, or a failure without details.
 */
package app.media.browser

import com.evlato.metadata.control.AbsMediaBrowserWrapper
import com.evlato.metadata.data.model.MediaBrowserInfo

interface ConnectionListener {
    fun onConnected(mediaBrowserInfo: MediaBrowserInfo, browserWrapper: AbsMediaBrowserWrapper?, controller: BrowserSession<*>)
    fun onDisconnected(mediaBrowserInfo: MediaBrowserInfo)
    fun onConnectionFailed()
}
