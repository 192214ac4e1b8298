package com.quavotro.ui.main.tabs.fragment.adapter

import android.content.Context
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import app.ui.adapter.TrackListAdapter
import app.ui.adapter.BaseListAdapter.OnItemClickListener
import app.ui.tabs.adapter.PlayerTrackAdapterData
import app.ui.tabs.adapter.PlayerTrackDiffCallback
import app.util2.DeviceInfo

/**
 * Add current tracks state to the track list.
 */
open class PlayerTrackAdapter<DATA : Any> constructor(
    context: Context,
    onItemClickListener: OnItemClickListener<DATA>
) : TrackListAdapter<DATA, PlayerTrackAdapterData>(context, onItemClickListener) {

    /**
     * Obtain list of tracks to the current playlist.
     * @return The current track list.
     */
    protected open val playlist: List<Audio>?
        get() = PlayingService.playlist.queue

    /**
     * @param list A list of [DATA] that represents a queue.
     * @return Returns true when the device is a tablet or PlayingService is started and [playlist]
     * is same as the [Audio] items of [list], otherwise false.
     */
    protected fun isCurrentQueue(list: List<DATA>): Boolean {
        // Tablets always compare the list; on other devices it only counts as the queue while
        // PlayingService is started.
        return if (DeviceInfo.isTablet() || PlayingService.isStarted()
        ) {
            // Non-Audio items are dropped first, so a list mixing folders and tracks matches when
            // its tracks equal the playlist in the same order. A null playlist never matches.
            list.filterIsInstance<Audio>() == playlist
        } else false
    }

    override fun updateData(data: List<DATA>, block: (PlayerTrackAdapterData.() -> Unit)?) {
        super.updateData(data) {
            // Recomputed on every update and before the caller's block, so that block sees the
            // fresh value and can change it.
            selected = isCurrentQueue(data)
            block?.also { it(this) }
        }
    }

    /**
     * The parent's answer is kept only while this list is the playing queue. The same track shown
     * in another list is not marked current.
     */
    override fun isCurrentAudio(audio: Audio): Boolean {
        var result = super.isCurrentAudio(audio)
        if (result) {
            val data = additionalData
            result = data != null && data.selected
        }
        return result
    }

    override fun computeDiff(
        oldValue: List<DATA>,
        newValue: List<DATA>,
        oldData: PlayerTrackAdapterData?,
        newData: PlayerTrackAdapterData?
    ): PlayerTrackDiffCallback<DATA> {
        return PlayerTrackDiffCallback(oldValue, newValue, oldData, newData)
    }

    /**
     * Starts from a clone of the current data, or fresh data when there is none yet.
     */
    override fun createAdditionalData() =
        additionalData?.clone() ?: PlayerTrackAdapterData()
}
