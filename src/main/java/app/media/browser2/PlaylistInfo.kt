package app.media.browser2

import com.evlato.metadata.data.model.BrowserItem

class PlaylistInfo {
    val items: MutableList<BrowserItem> = mutableListOf()
    var subtitle: String? = null
    var name: String? = null
    /**
     * Nullable, so null is a third state apart from true and false.
     */
    var pinned: Boolean? = null
}
