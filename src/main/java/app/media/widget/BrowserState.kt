/*
 * Keeps one player's browser lists: primary (type 0), secondary (type 1) and recent tracks (type
 * 2), with those codes doubling as the database list types and as the stored source selection. The
 * constructor restores all of them from AppGlobals storage. saveItems persists primary and
 * secondary lists and merges recent ones. buildItems first ensures a source with content is
 * selected, then hands every list to a visitor that builds the output; changing the source
 * persists it and resets the wrapper to root unless secondary is chosen.
 */
package app.media.widget

import android.net.Uri
import app.media.connection.AppGlobals
import com.evlato.metadata.control.AbsMediaBrowserWrapper
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem

/**
 * Maintains the contents of the browser of a player: the primary and secondary
 * lists provided by the player and the recently played tracks, together with
 * the selected source.
 */
open class BrowserState(mPackageName: String) {
    private val playerPackageName: String = mPackageName

    private val recentTracks: MutableList<TrackBrowserItem>
    private var primaryItems: List<BrowserItem>? = null
    private var secondaryItems: List<BrowserItem>? = null
    private var wrapper: AbsMediaBrowserWrapper? = null
    private var sourceType = -1 // -1: not selected, 0: primary, 1: secondary, 2: recent

    init {
        recentTracks = ArrayList() // Recent source
        // recentTracks must be assigned before this call, because loadFromDatabase appends to it.
        loadFromDatabase()
    }

    /**
     * This method adds a new item to the top of the recent list, keeping at most 100 entries.
     *
     * @param item the item to be added
     */
    fun addRecentTrack(item: TrackBrowserItem) {
        // Trimming to 99 before the insert caps the list at 100. For example, with 100 entries the
        // tail (oldest) entry is dropped, and then the new item becomes index 0.
        while (recentTracks.size >= 100) {
            recentTracks.removeAt(recentTracks.lastIndex)
        }
        recentTracks.add(0, item)
    }

    fun mergeTracks(list: List<BrowserItem>) {
        // Only track items are merged; other item kinds in the list are ignored.
        val plain = list.filterIsInstance<TrackBrowserItem>()
        var hasUpdate = false
        for (item in plain) {
            val index = indexOfTrack(item)
            // An index of -1 gives null here, so an unknown track is inserted at the top.
            val existing = recentTracks.getOrNull(index)
            if (existing == null) {
                addRecentTrack(item)
            } else {
                // An equal track only fills in a missing bitmap and does not count as an update.
                if (item == existing) {
                    if (existing.bitmap == null) {
                        existing.bitmap = item.bitmap
                    }
                    continue
                }
                // A matched but changed track replaces the old one at the same position instead of
                // moving to the top.
                recentTracks[index] = item
            }
            hasUpdate = true
        }
        // The list is saved only when a track was added or replaced; a bitmap fill alone is not
        // written to the database.
        if (hasUpdate) {
            AppGlobals.database
                .saveWidgetList(playerPackageName, 2, recentTracks)
        }
    }

    open fun buildItems(visitor: ItemsVisitor): List<BrowserItem> {
        // Default to a state that can deliver content.
        resolveSourceType()
        return visitor.visit(primaryItems, recentTracks, secondaryItems, sourceType, wrapper)
    }

    /**
     * The current source is kept if it still has content, but secondary only needs to be non-null,
     * while the fallback needs it non-empty. Otherwise the priority is primary, then recent, then
     * secondary, else -1. For example, source 0 with an empty primary list and 3 recent tracks
     * resolves to 2, and the fallback always goes through changeSourceType, even when the result
     * equals the current value.
     */
    fun resolveSourceType() {
        when (sourceType) {
            0 -> if (!primaryItems.isNullOrEmpty()) return
            1 -> if (secondaryItems != null) return
            2 -> if (recentTracks.isNotEmpty()) return
        }
        val hasPrimary = !primaryItems.isNullOrEmpty()
        val resolved = when {
            hasPrimary -> 0
            recentTracks.isNotEmpty() -> 2
            !secondaryItems.isNullOrEmpty() -> 1
            else -> -1
        }
        changeSourceType(resolved)
    }

    fun indexOfTrack(item: TrackBrowserItem): Int {
        // The first entry wins when it is equal, shares the incoming item's non-blank mediaId, or
        // shares a non-null key; -1 means no match.
        return recentTracks.indexOfFirst {
            it == item ||
                (it.mediaId == item.mediaId && !item.mediaId.isBlank()) ||
                (it.key == item.key && it.key != null)
        }
    }

    fun getPrimaryItems(): List<BrowserItem>? = primaryItems

    fun loadFromDatabase() {
        // Source type, primary and secondary are replaced from storage, while stored recent tracks
        // are appended to the current list; a null or empty result leaves it as is.
        sourceType = AppGlobals.pref
            .getListContentType(playerPackageName)

        primaryItems = AppGlobals.database
            .loadBrowserItems(playerPackageName, 0)
        secondaryItems = AppGlobals.database
            .loadBrowserItems(playerPackageName, 1)

        val plainItems = AppGlobals.database
            .loadBrowserItems(playerPackageName, 2) as? List<TrackBrowserItem>

        if (!plainItems.isNullOrEmpty()) {
            recentTracks.addAll(plainItems.filterNotNull())
        }
    }

    fun setWrapper(wrapper: AbsMediaBrowserWrapper?) {
        this.wrapper = wrapper
    }

    fun saveItems(items: List<BrowserItem>?, type: Int) {
        // Types 0 and 1 are saved even when null and replace the in-memory list. Type 2 is merged,
        // and mergeTracks saves it itself; null type-2 input and other types are ignored.
        if (type == 0 || type == 1) {
            AppGlobals.database
                .saveWidgetList(
                    playerPackageName,
                    type,
                    items,
                )
        }
        when (type) {
            0 -> primaryItems = items
            1 -> secondaryItems = items
            2 -> if (items != null) mergeTracks(items)
        }
    }

    fun changeSourceType(type: Int) {
        // The preference is written before the field. The wrapper returns to root for every type
        // but 1, including -1.
        AppGlobals.pref.setListContentType(playerPackageName, type)
        sourceType = type
        if (type != 1) {
            wrapper?.resetToRoot()
        }
    }

    companion object {
        val MENU_ICON_URI: Uri = Uri.parse("icon://menu")
        private val LIST_ICON_URI: Uri = Uri.parse("icon://list")
        val BACK_ICON_URI: Uri = Uri.parse("icon://back")

        /**
         * Receives the current lists, the resolved source and the wrapper; buildItems returns
         * whatever it produces.
         */
        fun interface ItemsVisitor {
            fun visit(
                primaryItems: List<BrowserItem>?,
                recentTracks: List<BrowserItem>,
                secondaryItems: List<BrowserItem>?,
                sourceType: Int,
                wrapper: AbsMediaBrowserWrapper?
            ): List<BrowserItem>
        }
    }
}
