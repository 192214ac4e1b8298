/*
 * Lets one list show folders next to tracks. Items that are a Folder get view type 1, which picks
 * the folder layout and a FolderViewHolder, while all other items go to PlayerTrackAdapter's
 * handling. getItemViewType, getLayoutResId and createViewHolder must agree on the value 1 for
 * this to work. Each folder row binds its Folder and loads a cover from the folder's first URI
 * through one FolderCoverRenderer shared by all rows, which refresh releases.
 */
package com.quavotro.ui.main.tabs.fragment.adapter

import android.content.Context
import android.net.Uri
import androidx.databinding.ViewDataBinding
import com.facebook.drawee.view.SimpleDraweeView
import com.quavotro.utils.ImageUtils
import app.navbar.FolderCoverRenderer
import app.player.Folder
import app.ui.adapter.BaseListAdapter.BaseViewHolder
import app.ui.adapter.BaseListAdapter.OnItemClickListener
import app.util2.scaleInt
import io.quavotro.R
import app.databinding.FolderBinding

class FolderAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener<Any>
) : PlayerTrackAdapter<Any>(context, onItemClickListener) {

    companion object {
        /**
         * Computed once and used as the size of every folder cover request.
         */
        private val ThumbSize = scaleInt(70)
    }

    /**
     * Additional helper layer to load cover images.
     */
    private val helper =
        FolderCoverRenderer(context)

    override fun getLayoutResId(viewType: Int) =
        if (viewType == 1) R.layout.adapter_folder_item else super.getLayoutResId(viewType)

    /**
     * Release internal data.
     */
    fun refresh() {
        helper.release()
    }

    /**
     * Only Folder items get type 1, so the cast in FolderViewHolder.bind holds.
     */
    override fun getItemViewType(position: Int) =
        if (items[position] is Folder) 1 else super.getItemViewType(position)

    override fun createViewHolder(
        binding: ViewDataBinding,
        viewType: Int
    ): BaseViewHolder<Any, ViewDataBinding> {
        return if (viewType == 1) {
            // The cast relies on adapter_folder_item producing a FolderBinding.
            FolderViewHolder(binding as FolderBinding)
        } else {
            super.createViewHolder(binding, viewType)
        }
    }

    private inner class FolderViewHolder internal constructor(binding: FolderBinding) :
        BaseViewHolder<Any, ViewDataBinding>(binding, mOnItemClickListener) {
        override fun bind(item: Any) {
            val folder = item as Folder
            val binding = binding as FolderBinding
            binding.setFolder(folder)
            val image = binding.folderImage
            loadImage(image, folder.firstUri)
            super.bind(item)
        }

        /**
         * Loads the folder cover and clears the image when loading fails.
         */
        private fun loadImage(view: SimpleDraweeView, value: Uri?) {
            ImageUtils.loadImage(view, value, ThumbSize, renderer = helper) { view.setImageURI(null as String?) }
        }
    }
}
