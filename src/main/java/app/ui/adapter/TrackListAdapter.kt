/*
 * Shows Audio items as track rows and marks the one matching the current extra data. The extra
 * data is a TrackAdapterData whose audio, state and playing values feed each row; updateData edits
 * a copy made by createAdditionalData, and computeDiff hands old and new extra data to
 * TrackDiffCallback so rows can change when only that data changes. Only view type 0 is known, and
 * any item that is not an Audio throws when its view type is asked for.
 */
package app.ui.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import app.ui.tabs.adapter.TrackAdapterData
import app.ui.tabs.adapter.TrackDiffCallback
import com.quavotro.data.model.Audio
import app.databinding.TrackBindingBase
import io.quavotro.R

open class TrackListAdapter<DATA, ADDITIONAL_DATA:TrackAdapterData>(context: Context, onItemClickListener: BaseListAdapter.OnItemClickListener<DATA>)
    : BaseListAdapter<DATA, ADDITIONAL_DATA, BaseListAdapter.BaseViewHolder<DATA, *>>(context, onItemClickListener) {

    override fun getLayoutResId(viewType: Int) = when (viewType) {
        TYPE_TRACK -> R.layout.adapter_track_list
        else -> throw IllegalArgumentException("Unknown viewType: $viewType")
    }

    override fun computeDiff(oldValue: List<DATA>, newValue: List<DATA>,
                             oldAdditionalData: ADDITIONAL_DATA?, newAdditionalData: ADDITIONAL_DATA?): TrackDiffCallback<DATA> = TrackDiffCallback(oldValue, newValue, oldAdditionalData, newAdditionalData)

    @Suppress("UNCHECKED_CAST")
    override fun createAdditionalData() = this.additionalData?.clone() as ADDITIONAL_DATA? ?: TrackAdapterData() as ADDITIONAL_DATA

    /**
     * Before any extra data is set this compares the audio with null and is false.
     */
    protected open fun isCurrentAudio(audio: Audio) = additionalData?.audio == audio

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is Audio -> TYPE_TRACK
        else -> throw IllegalArgumentException("Unknown data object: ${items[position]}")
    }

    override fun createViewHolder(binding: ViewDataBinding, viewType: Int): BaseViewHolder<DATA, ViewDataBinding> = when (viewType) {
        TYPE_TRACK -> TrackViewHolder(binding as TrackBindingBase)
        else -> throw IllegalArgumentException("Unknown viewType: $viewType")
    }

    inner class TrackViewHolder(binding: TrackBindingBase) : BaseViewHolder<DATA, ViewDataBinding>(binding, mOnItemClickListener) {

        override fun bind(item: DATA) {
            val audio = item as Audio
            (binding as TrackBindingBase).apply {
                setAudio(audio)
                setSelected(isSelected(audio))
                setInfo(this@TrackListAdapter.additionalData?.state)
                setActive(this@TrackListAdapter.additionalData?.playing)
            }
            super.bind(item)
        }

        private fun isSelected(audio: Audio) = isCurrentAudio(audio)
    }

    companion object {

        const val TYPE_TRACK = 0
    }
}
