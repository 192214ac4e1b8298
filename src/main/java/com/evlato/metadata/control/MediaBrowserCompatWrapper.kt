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
            return mediaBrowser?.d()
        }

    /**
     * Reports the connection outcome to mCallback as enabled or error changes for this package.
     */
    private val mBrowserCallback by lazy {
        object : MediaBrowserCompat.ConnectionCallback() {
            override fun a() {
                rootId = mediaBrowser!!.c()
                if (token != null) {
                    mCallback.onError(packageName)
                    return
                }
                mCallback.onEnabledChanged(packageName, false)
            }

            override fun b() {
                mCallback.onEnabledChanged(packageName, false)
            }
        }
    }

    init {
        val browser = MediaBrowserCompat(
            context,
            componentName,
            mBrowserCallback,
            null
        )
        browser.a()
        // The field is set only after browser.a() returns.
        mediaBrowser = browser
    }

    override val currentMediaId: String?
        get() {
            return if (mediaBrowser?.e() == true) {
                mediaBrowser?.c()
            } else {
                rootId
            }
        }

    /**
     * The field is cleared first, so later calls see null even if b() throws. Exceptions from b()
     * are dropped.
     */
    override fun disconnect() {
        mediaBrowser?.let { browser ->
            mediaBrowser = null
            try {
                browser.b()
            } catch (_: Exception) {
            }
        }
    }

    override fun loadChildren(parentId: String, block: (List<BrowserItem>) -> Unit) {
        // After disconnect this does nothing, so block never runs and no onChildrenLoaded follows.
        mediaBrowser?.f(parentId, MediaBrowserCompatChildrenCallback(block))
    }
}
