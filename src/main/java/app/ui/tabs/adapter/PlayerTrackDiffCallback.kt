package app.ui.tabs.adapter

class PlayerTrackDiffCallback<DATA>(
        oldValue: kotlin.collections.List<DATA>,
        newValue: kotlin.collections.List<DATA>,
        override val oldTrack: PlayerTrackAdapterData?,
        override val newTrack: PlayerTrackAdapterData?
) : TrackDiffCallback<DATA>(oldValue, newValue, oldTrack, newTrack) {

    /**
     * Unlike the base, state is not compared here; selected is compared instead.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = when {
        // Current track: unchanged only if playback and selection are the same and it was current before as well
        newIndex != null && newItemPosition == newIndex -> (oldTrack?.playing == newTrack?.playing) &&
                (oldTrack?.selected == newTrack?.selected) &&
                (oldIndex != null && oldItemPosition == oldIndex)
        // Not the former current track: no need to update
        oldIndex == null || oldItemPosition != oldIndex -> true
        // Former current track that is no longer current: update
        else -> false
    }
}
