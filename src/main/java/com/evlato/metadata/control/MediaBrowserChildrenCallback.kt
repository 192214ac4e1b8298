/*
 * Turns framework MediaBrowser subscription results into a BrowserItem list and hands it to block,
 * ignoring parentId.
 */
package com.evlato.metadata.control

import android.media.browse.MediaBrowser
import app.media.browser2.toBrowserItem
import com.evlato.metadata.data.model.BrowserItem

class MediaBrowserChildrenCallback(
    private val block: (List<BrowserItem>) -> Unit
) : MediaBrowser.SubscriptionCallback() {

    override fun onChildrenLoaded(
        parentId: String,
        children: List<MediaBrowser.MediaItem>
    ) {
        block(children.map { it.toBrowserItem() })
    }
}
