package app.ui.tabs.adapter

import androidx.databinding.ViewDataBinding
import app.databinding.AdapterHistoryBinding
import app.ui.adapter.BaseViewHolder
import app.ui.adapter.OnItemClickListener
import com.quavotro.data.model.HistoryItem

class HistoryItemAdapter<DATA>(
        binding: AdapterHistoryBinding,
        onItemClickListener: OnItemClickListener<DATA>
) : BaseViewHolder<DATA, ViewDataBinding>(binding, onItemClickListener) {

    override fun bind(data: DATA) {
        (binding as AdapterHistoryBinding).setItem(data as HistoryItem)

        super.bind(data)
    }
}
