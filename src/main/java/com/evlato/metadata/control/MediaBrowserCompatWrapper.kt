/*
 * Connects to a media browser service through the support-library MediaBrowserCompat as soon as it
 * is built, and reports the result to mCallback. On connection it stores the service root as
 * rootId and counts a missing session token as a failure. loadChildren subscribes to a folder and
 * returns the converted items through MediaBrowserCompatChildrenCallback. disconnect releases the
 * browser.
 */
package com.evlato.metadata.control

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import app.media.browser.BrowserCallback
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.MediaBrowserInfo

class MediaBrowserCompatWrapper(
    context: Context,
    mediaBrowserInfo: MediaBrowserInfo,
    callback: BrowserCallback
) : AbsMediaBrowserWrapper(callback, mediaBrowserInfo) {

    private var mediaBrowser: MediaBrowserCompat? = null
    val token: MediaSessionCompat.Token?
        get() {
            return mediaBrowser?.sessionToken
        }

    /**
     * Reports the connection outcome for this package to mCallback.
     */
    private val mBrowserCallback by lazy {
        object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                // The root is stored before the token check, so rootId is set even when the
                // connection is then reported as failed.
                rootId = mediaBrowser!!.root
                if (token != null) {
                    mCallback.onConnected(packageName)
                    return
                }
                mCallback.onConnectionFailed(packageName, false)
            }

            override fun onConnectionFailed() {
                mCallback.onConnectionFailed(packageName, false)
            }
        }
    }

    init {
        // Passing null sends no root hints to the service.
        val browser = MediaBrowserCompat(
            context,
            componentName,
            mBrowserCallback,
            null
        )
        browser.connect()
        // The field is set only after browser.connect() returns.
        mediaBrowser = browser
    }

    override val currentRootId: String?
        get() {
            // While connected this returns the live root; otherwise it returns the root saved when
            // the connection was made.
            return if (mediaBrowser?.isConnected == true) {
                mediaBrowser?.root
            } else {
                rootId
            }
        }

    /**
     * The field is cleared first, so later calls see null even if disconnect() throws. Exceptions
     * from it are dropped.
     */
    override fun disconnect() {
        mediaBrowser?.let { browser ->
            mediaBrowser = null
            try {
                browser.disconnect()
            } catch (_: Exception) {
            }
        }
    }

    override fun loadChildren(parentId: String, block: (List<BrowserItem>) -> Unit) {
        // When the browser is null, nothing is subscribed and block is never called. Each call
        // registers a new callback for parentId.
        mediaBrowser?.subscribe(parentId, MediaBrowserCompatChildrenCallback(block))
    }
}
