package app.ui.tabs.adapter

/**
 * With DATA erased, the as? DATA casts never fail, so indexOf gets the audio as it is.
 */
@Suppress("UNCHECKED_CAST")
open class TrackDiffCallback<DATA>(
        oldValue: kotlin.collections.List<DATA>,
        newValue: kotlin.collections.List<DATA>,
        open val oldTrack: TrackAdapterData?,
        open val newTrack: TrackAdapterData?
) : ListDiffCallback<DATA>(oldValue, newValue) {
    /* Index of the old track's audio in the old list, -1 if absent, null without a track */
    val oldIndex by lazy { oldTrack?.let { oldValue.indexOf(it.audio as? DATA) } }
    /* Index of the new track's audio in the new list, -1 if absent, null without a track */
    val newIndex by lazy { newTrack?.let { newValue.indexOf(it.audio as? DATA) } }

    /**
     * Only the current-track markers count as content. Example: if playback moves from row 2 to
     * row 5, both rows rebind and the rest stay.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = when {
        // Current track: unchanged only if its state is the same and it was current before as well
        newIndex != null && newItemPosition == newIndex -> (oldTrack?.playing == newTrack?.playing) &&
                (oldTrack?.state == newTrack?.state) && (oldIndex != null && oldItemPosition == oldIndex)
        // Not the former current track: no need to update
        oldIndex == null || oldItemPosition != oldIndex -> true
        // Former current track that is no longer current: update
        else -> false
    }
}
