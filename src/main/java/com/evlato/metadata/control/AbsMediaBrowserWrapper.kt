/*
 * Tracks which folder of one package's media browser service is open, plus a back-stack of folders
 * visited before it. Both are saved per package through AppGlobals.pref, so a new wrapper resumes
 * where the last one stopped. openFolder updates the history and the current folder and asks the
 * subclass to load that folder's children. When the children arrive it saves the state and passes
 * the items to mCallback, with navigation entries placed first. Subclasses supply the connection,
 * rootId and the child loading.
 */
package com.evlato.metadata.control

import android.content.ComponentName
import app.media.connection.AppGlobals
import app.media.browser.BrowserCallback
import app.media.widget.MetadataLogger
import app.media.widget.addNavigationButton
import app.media.widget.addPreviousButton
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.MediaBrowserInfo

abstract class AbsMediaBrowserWrapper(
    val mCallback: BrowserCallback,
    val mMediaBrowserInfo: MediaBrowserInfo
) {

    /**
     * Both ids are force-unwrapped, so constructing with a null package or service name throws.
     */
    val componentName =
        ComponentName(mMediaBrowserInfo.packageName!!, mMediaBrowserInfo.serviceName!!)
    val packageName = mMediaBrowserInfo.packageName!!
    var rootId: String? = null

    var currentFolderId: String? = null
    private val folderHistory = mutableListOf<String>()

    /**
     * This base init runs before any subclass initializer, so the saved folder and history are
     * loaded before a subclass connects.
     */
    init {
        restoreState()
    }

    /**
     * One history entry adds a navigation button, and two or more also add a previous button aimed
     * at the newest entry. For example, history [a, b] adds both buttons, with previous pointing
     * to b.
     */
    private fun decorateItems(items: MutableList<BrowserItem>) {
        val size = folderHistory.size
        if (size >= 1) {
            items.addNavigationButton()
        }
        if (size >= 2) {
            items.addPreviousButton(folderHistory.last())
        }
    }

    fun hasBrowseTarget(): Boolean {
        // True when either the root saved at connection or the subclass's live root is known.
        return rootId != null || currentRootId != null
    }

    abstract val currentRootId: String?

    abstract fun disconnect()

    abstract fun loadChildren(parentId: String, block: (List<BrowserItem>) -> Unit)

    // ---------- 文件夹状态管理 ----------

    fun openFolder(folderId: String?) {
        MetadataLogger.debug("restore_list", "open folder with id = ${folderId}")
        // A null id reports an empty list and loads nothing.
        if (folderId == null) {
            mCallback.onChildrenLoaded(packageName, emptyList())
            return
        }

        try {
            // Opening the root clears the history first.
            if (folderId == rootId) {
                resetToRoot()
            }

            // Opening a folder that is already in the history cuts the history back to it, which
            // works as going back. Otherwise the folder being left is pushed, unless it is the
            // same as the target. For example, history [r] with current a: opening b gives [r, a],
            // and then opening a gives [r].
            if (!popHistoryUntil(folderId)) {
                if (currentFolderId != null && currentFolderId != folderId) {
                    folderHistory.add(currentFolderId!!)
                }
            }

            currentFolderId = folderId

            // State is saved only when the children arrive, so if the load never calls back, the
            // new folder and history are not stored.
            loadChildren(folderId) { items ->
                persistState()
                // Decoration entries come before the loaded items.
                mCallback.onChildrenLoaded(packageName, ArrayList<BrowserItem>().apply {
                    decorateItems(this)
                    addAll(items)
                })
            }

        } catch (_: Exception) {
            // Any exception from the history handling or from starting the load gives an empty
            // list.
            mCallback.onChildrenLoaded(packageName, emptyList())
        }
    }

    fun resetToRoot() {
        currentFolderId = rootId
        folderHistory.clear()
        persistState()
    }

    private fun restoreState() {
        val pref = AppGlobals.pref
        currentFolderId = pref.getListCurrentId(packageName)
        // An absent or empty saved list leaves the history empty.
        pref.getWidgetListPreviousIdList(packageName)?.let { list ->
            if (list.isNotEmpty()) {
                folderHistory.addAll(list)
            }
        }
    }

    private fun persistState() {
        val pref = AppGlobals.pref
        pref.setListCurrentId(packageName, currentFolderId)
        pref.setWidgetListPreviousIdList(packageName, folderHistory)
    }

    // Drops folderId and everything after it from the history; true if it was there.
    private fun popHistoryUntil(folderId: String): Boolean {
        // For example, history [a, b, c] with folderId b gives index 1 and keeps [a].
        val index = folderHistory.indexOf(folderId)
        if (index != -1) {
            val toKeep = (0 until index).map { folderHistory[it] }
            folderHistory.clear()
            folderHistory.addAll(toKeep)
            return true
        }
        return false
    }
}
