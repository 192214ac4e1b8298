/*
 * Gives DiffUtil the sizes of an old and a new list and matches items by equality. Matched items
 * are reported as having unchanged contents unless a subclass overrides that.
 */
package app.ui.tabs.adapter

import androidx.recyclerview.widget.DiffUtil

open class ListDiffCallback<DATA>(
        val mOldValue: kotlin.collections.List<DATA>,
        val mNewValue: kotlin.collections.List<DATA>
) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldValue[oldItemPosition] == mNewValue[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return true
    }

    override fun getNewListSize() = mNewValue.size

    override fun getOldListSize() = mOldValue.size
}
