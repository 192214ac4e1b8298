/*
 * Groups a mutable list of browser items with an optional track identity and playing status.
 */
package app.media.browser2

import com.evlato.metadata.data.model.BrowserItem

class PlaylistInfo {
    val items: MutableList<BrowserItem> = mutableListOf()
    var titleArtist: String? = null
    var mediaId: String? = null
    var isPlaying: Boolean? = null
}
