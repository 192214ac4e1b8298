/*
 * Lists history entries, plain String headers and other items in one RecyclerView. getItemViewType
 * picks the view type from the item's class, and getLayoutResId and createViewHolder map that type
 * to a layout and a holder, handing any type they don't know to PlayerTrackAdapter.
 */
package app.ui.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import app.ui.tabs.adapter.HistoryItemAdapter
import com.quavotro.data.model.HistoryItem
import com.quavotro.ui.main.tabs.fragment.adapter.PlayerTrackAdapter
import app.databinding.HistoryItemBinding
import app.databinding.TitleBinding
import io.quavotro.R

class MixedTrackAdapter(context: Context, onItemClickListener: BaseListAdapter.OnItemClickListener<Any>): PlayerTrackAdapter<Any>(context, onItemClickListener) {

    override fun getLayoutResId(viewType: Int) = when (viewType) {
        TYPE_HISTORY -> R.layout.adapter_history
        TYPE_HEADER -> R.layout.adapter_header
        else -> super.getLayoutResId(viewType)
    }

    /**
     * Example: a HistoryItem gives 1 and a String gives 2; anything else gets the parent's type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item) {
            is HistoryItem -> TYPE_HISTORY
            is String -> TYPE_HEADER
            else -> super.getItemViewType(position)
        }
    }

    override fun createViewHolder(binding: ViewDataBinding, viewType: Int): BaseViewHolder<Any, ViewDataBinding> = when (viewType) {
        TYPE_HISTORY -> HistoryItemAdapter(binding as HistoryItemBinding, mOnItemClickListener)
        TYPE_HEADER -> HeaderViewHolder(binding as TitleBinding)
        else -> super.createViewHolder(binding, viewType)
    }

    inner class HeaderViewHolder(binding: TitleBinding): BaseViewHolder<Any, ViewDataBinding>(binding, mOnItemClickListener) {

        /**
         * Calling super.bind keeps header rows clickable, so a tap reports the title String to the
         * listener.
         */
        override fun bind(item: Any) {
            (binding as TitleBinding).setTitle(item as String)
            super.bind(item)
        }
    }

    companion object {
        private const val TYPE_HISTORY = 1
        private const val TYPE_HEADER = 2
    }
}
