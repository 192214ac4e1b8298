/*
 * Shows history entries with one layout and one holder type, passing item clicks to the listener
 * given at construction.
 */
package app.ui.adapter

import android.content.Context
import androidx.databinding.ViewDataBinding
import app.ui.tabs.adapter.HistoryItemAdapter
import com.quavotro.data.model.HistoryItem
import app.databinding.HistoryItemBinding
import io.quavotro.R

class HistoryAdapter(context: Context, onItemClickListener: BaseListAdapter.OnItemClickListener<HistoryItem>) : BaseListAdapter<HistoryItem, Any, HistoryItemAdapter<HistoryItem>>(context, onItemClickListener) {

    override fun getLayoutResId(viewType: Int) = R.layout.adapter_history

    override fun createViewHolder(binding: ViewDataBinding, viewType: Int) = HistoryItemAdapter(binding as HistoryItemBinding, mOnItemClickListener)

    /**
     * Returning Unit means the first updateData call with a lambda moves the stored extra data
     * from null to Unit, which then always equals itself.
     */
    override fun createAdditionalData(): Any? {
        prepareAdditionalData()
        return Unit
    }

    protected fun prepareAdditionalData() {

    }
}
