/*
 * Connects to a player's MediaBrowser service as soon as it is constructed, then reports the
 * result to the callback by package name. On connect, the root id is saved so that currentRootId
 * can still answer after the browser is gone. loadChildren subscribes through the live browser.
 * disconnect clears the field first, so later calls do nothing.
 */
package com.evlato.metadata.control

import android.content.Context
import android.media.browse.MediaBrowser
import android.media.session.MediaSession
import app.media.browser.BrowserCallback
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.MediaBrowserInfo

/**
 * Framework MediaBrowser counterpart of MediaBrowserCompatWrapper.
 */
class MediaBrowserWrapper(
    context: Context,
    mediaBrowserInfo: MediaBrowserInfo,
    callback: BrowserCallback
) : AbsMediaBrowserWrapper(callback, mediaBrowserInfo) {

    private var mediaBrowser: MediaBrowser? = null
    val token: MediaSession.Token?
        get() {
            return mediaBrowser?.sessionToken
        }

    /**
     * Reports the connection outcome for this package to mCallback.
     */
    private val mBrowserCallback by lazy {
        object : MediaBrowser.ConnectionCallback() {
            override fun onConnected() {
                // The root is copied here so currentRootId can return it after disconnect.
                rootId = mediaBrowser!!.root
                // A connection that has no session token counts as a failure, so the callback
                // never gets onConnected without a usable token.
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

    /**
     * Reading mBrowserCallback here is the first use, so the lazy callback object is created at
     * this point.
     */
    init {
        val browser = MediaBrowser(
            context,
            componentName,
            mBrowserCallback,
            null
        )
        browser.connect()
        mediaBrowser = browser
    }

    override val currentRootId: String?
        get() {
            // While connected, the root comes from the live browser; after disconnect it falls
            // back to the rootId saved in onConnected, which stays null if no connection ever
            // succeeded.
            return if (mediaBrowser?.isConnected == true) {
                mediaBrowser?.root
            } else {
                rootId
            }
        }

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
        // After disconnect no subscription is made, and block is never invoked.
        mediaBrowser?.subscribe(parentId, MediaBrowserChildrenCallback(block))
    }
}
