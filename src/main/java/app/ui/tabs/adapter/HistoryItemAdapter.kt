/*
 * A view holder that puts one history item into its data-binding layout and then lets the base
 * holder finish binding.
 */
package app.ui.tabs.adapter

import androidx.databinding.ViewDataBinding
import app.databinding.HistoryItemBinding
import app.ui.adapter.BaseListAdapter.BaseViewHolder
import app.ui.adapter.BaseListAdapter.OnItemClickListener
import com.quavotro.data.model.HistoryItem

class HistoryItemAdapter<DATA>(
        binding: HistoryItemBinding,
        onItemClickListener: OnItemClickListener<DATA>
) : BaseViewHolder<DATA, ViewDataBinding>(binding, onItemClickListener) {

    override fun bind(data: DATA) {
        (binding as HistoryItemBinding).setItem(data as HistoryItem)

        super.bind(data)
    }
}
