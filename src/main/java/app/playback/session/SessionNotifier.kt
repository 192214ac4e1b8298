package app.playback.session

import app.track.model.TrackEntry

interface SessionNotifier {

    fun deleteList(packageName: String?, listType: Int)

    fun insertAll(items: List<TrackEntry?>?)

    fun getList(packageName: String?, listType: Int): List<TrackEntry>?

    /**
     * Passes [packageName] and [listType] to [deleteList], then [items] to [insertAll] when it is not null.
     */
    fun replaceList(packageName: String, listType: Int, items: List<TrackEntry?>?) {
        // The stored rows are always deleted first; a null list skips insertAll, leaving the list
        // empty.
        deleteList(packageName, listType)
        if (items != null) {
            insertAll(items)
        }
    }
}
