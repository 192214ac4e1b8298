/*
 * Turns support-library MediaBrowserCompat subscription results into a BrowserItem list and hands
 * it to block, ignoring parentId.
 */
package com.evlato.metadata.control

import android.support.v4.media.MediaBrowserCompat
import app.media.browser2.toBrowserItemCompat
import com.evlato.metadata.data.model.BrowserItem

class MediaBrowserCompatChildrenCallback(
    private val block: (List<BrowserItem>) -> Unit
) : MediaBrowserCompat.SubscriptionCallback() {

    override fun onChildrenLoaded(
        parentId: String,
        children: List<MediaBrowserCompat.MediaItem>
    ) {
        block(children.map { it.toBrowserItemCompat() })
    }
}
