/*
 * Holds a RecyclerView list plus an optional extra-data object and turns each change into row
 * updates. Subclasses supply a layout per view type, a holder factory and an extra-data factory;
 * onCreateViewHolder inflates a data-binding layout for the holder factory, and onBindViewHolder
 * hands the item to the holder's bind. updateData is the entry point for changes: setDataInner
 * compares old and new, computes a DiffUtil result through computeDiff and only then replaces the
 * stored list and extra data.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.tabs.adapter.ListDiffCallback

abstract class BaseListAdapter<DATA, ADDITIONAL_DATA, HOLDER : BaseListAdapter.BaseViewHolder<DATA, *>>(context: Context, protected val mOnItemClickListener: OnItemClickListener<DATA>) : RecyclerView.Adapter<HOLDER>() {

    protected var additionalData: ADDITIONAL_DATA? = null
    private val inflater: LayoutInflater
    private val data: MutableList<DATA> = mutableListOf()
    /**
     * A read-only view of the same list as data, so it reflects every replacement made in
     * setDataInner.
     */
    val items: List<DATA> = data

    init {
        inflater = LayoutInflater.from(context)
    }

    @LayoutRes
    protected abstract fun getLayoutResId(viewType: Int): Int

    protected abstract fun createViewHolder(binding: ViewDataBinding, viewType: Int): HOLDER

    protected abstract fun createAdditionalData(): ADDITIONAL_DATA?

    override fun onBindViewHolder(holder: HOLDER, position: Int) = holder.bind(items[position])

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HOLDER {
        return createViewHolder(
            DataBindingUtil.inflate<ViewDataBinding>(inflater, getLayoutResId(viewType), parent, false),
            viewType)
    }

    /**
     * Without a lambda the current extra data is kept; with one, a new instance from
     * createAdditionalData is edited by it, and a null instance is passed on unedited.
     */
    open fun updateData(data: List<DATA> = items, additionalDataFunction: (ADDITIONAL_DATA.() -> Unit)? = null) {
        if (additionalDataFunction == null) {
            setDataInner(data)
        } else {
            val additionalData = createAdditionalData()
            additionalData?.let { additionalDataFunction(it) }
            setDataInner(data, additionalData)
        }
    }

    private fun setDataInner(data: List<DATA> = this.data, additionalData: ADDITIONAL_DATA? = this.additionalData, sync: Boolean = false) {
        // Passing items, the same list object as data, makes this false, so the clear and addAll
        // below never empty a list into itself.
        val newDataDifferent = this.data != data
        val newAdditionalDataDifferent = this.additionalData != additionalData
        if (newDataDifferent || newAdditionalDataDifferent) {
            // Calculated before the clear, because the callback reads this.data as its old side.
            val diffResult: DiffUtil.DiffResult? =
                if (!sync) DiffUtil.calculateDiff(computeDiff(this.data, data, this.additionalData, additionalData))
                else null
            if (newDataDifferent) {
                this.data.clear()
                this.data.addAll(data)
            }
            if (newAdditionalDataDifferent) {
                this.additionalData = additionalData
            }
            if (diffResult != null) {
                diffResult.dispatchUpdatesTo(this)
            } else {
                this.notifyDataSetChanged()
            }
        }
    }

    protected open fun computeDiff(oldValue: List<DATA>, newValue: List<DATA>, oldAdditionalData: ADDITIONAL_DATA?, newAdditionalData: ADDITIONAL_DATA?): ListDiffCallback<DATA> {
        return ListDiffCallback(oldValue, newValue)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    interface OnItemClickListener<in T> {
        fun onItemClick(item: T)
    }

    abstract class BaseViewHolder<DATA, out BINDING : ViewDataBinding>(val binding: BINDING, private val mOnItemClickListener: OnItemClickListener<DATA>) : RecyclerView.ViewHolder(binding.root) {

        open fun bind(item: DATA) {
            binding.root.setOnClickListener { mOnItemClickListener.onItemClick(item) }
            binding.executePendingBindings()
        }
    }
}
