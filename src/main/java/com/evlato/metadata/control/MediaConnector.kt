/*
 * Connects to one media app's playback session and passes its browse lists and track changes to a
 * shared callback. connect tries a MediaBrowserCompat service, then a framework MediaBrowser, then
 * the saved token, then the app's active session; connectWithToken turns each token it gets into a
 * controller wrapper. Items are kept in three BrowserState slots: queue from the controller,
 * navigation from the browser and history from metadata changes. Each addItems call stores into
 * one slot and then sends the combined list through refreshData, while openFolder picks the slot
 * shown and loadFolder either browses or rebuilds from stored items.
 */
package com.evlato.metadata.control

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.session.MediaController
import android.support.v4.media.session.MediaControllerCompat
import app.media.connection.AppGlobals
import app.media.browser.BrowserCallback
import app.media.browser.BrowserSession
import app.media.browser.CombinedCallback
import app.media.browser.ConnectionListener
import app.media.browser.ForwardingListener
import app.media.browser2.TrackMetadata
import app.utils.StringResources
import app.media.widget.BrowserState
import app.media.widget.MetadataLogger
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.MediaBrowserInfo
import com.evlato.metadata.data.model.TrackBrowserItem
import com.evlato.metadata.utils.PackageUtils

private const val TAG = "media_connector"

@SuppressLint("CheckResult")
class MediaConnector(
    private val context: Context,
    private val browserInfo: MediaBrowserInfo,
    private var token: MediaTokenWrapper?,
    private val callback: CombinedCallback,
    private var listener: ConnectionListener?
) {
    /**
     * Throws at construction when the browser info has no package name, so every later use can
     * rely on it.
     */
    private val packageName = browserInfo.packageName!!
    private val serviceName = browserInfo.serviceName

    /**
     * Assigned only in connectWithToken; a successful connection passes it on to the listener.
     */
    var controllerWrapper: BrowserSession<*>? = null
        private set
    /**
     * Supplies navigation items for slot 1; the fallback in connect clears it, so a controller
     * reached through a token reports no browser.
     */
    private var browserWrapper: AbsMediaBrowserWrapper? = null

    /**
     * One state holder for this package, created on first use and reused across reconnects.
     */
    private val dataHelper by lazy {
        BrowserState(packageName)
    }

    /**
     * Forwards every event to callback, but stores the children and metadata events below in
     * dataHelper before the list is sent.
     */
    private val callbackAdapter = object : ForwardingListener(callback) {
        override fun onChildrenLoaded(packageName: String, data: List<BrowserItem>) {
            // Children from the controller fill the queue slot.
            addItems(data, 0)
        }

        override fun onMetadataChanged(packageName: String, metadata: TrackMetadata?) {
            // Null metadata is neither stored nor forwarded.
            metadata ?: return

            val mediaId = metadata.mediaId ?: ""

            // Only tracks with a title or an artist are added to the history
            if (!metadata.title.isNullOrEmpty() || !metadata.artist.isNullOrEmpty()) {
                val items = listOf(
                    TrackBrowserItem(
                        null, mediaId, null, metadata.cover,
                        metadata.title, metadata.artist, metadata.durationSec.toString()
                    )
                )
                // Each change stores a one-item list in the history slot; the duration is kept as
                // text.
                addItems(items, 2)
            }

            // Forwarded after the history refresh, also for tracks that were not added.
            callback.onMetadataChanged(packageName, metadata)
        }
    }

    /**
     * connect first reports onDisconnected, so a reconnect reaches the listener as a disconnect
     * followed by the new result.
     */
    fun reconnect() {
        MetadataLogger.debug(TAG, "$packageName reconnect")
        disconnect()
        connect()
    }

    fun startService(packageName: String, serviceName: String) {
        try {
            // Explicit component intent, so only the named service of that package is started.
            Intent()
                .setComponent(ComponentName(packageName, serviceName))
                .let(context::startService)
        } catch (e: Exception) {
            // The service may be unavailable; connecting goes on without it
        }
    }

    /**
     * With a browse target, reopens the current folder or, when there is none, the root; otherwise
     * rebuilds from stored items.
     */
    fun reloadFolder() {
        if (browserWrapper?.hasBrowseTarget() == true) {
            val mediaId = browserWrapper?.currentFolderId ?: browserWrapper?.currentRootId
            loadFolder(mediaId)
        } else {
            refreshData()
        }
    }

    /**
     * Reports whether the held token no longer fits the app's live session; it changes the token
     * but does not reconnect, so the caller must call reconnect when this returns true.
     */
    fun updateToken(): Boolean {
        // Returns false without touching the token when the package is not in the listed set.
        if (!StringResources.isPackageListed(context)) return false

        var needReconnect = token == null
        token?.let {
            val sessionToken = PackageUtils.getSessionToken(context, packageName)
            if (sessionToken == null) {
                // The app has no session any more, so the stale token is dropped.
                token = null
                needReconnect = true
            } else if (!it.matchesToken(sessionToken)) {
                // The wrapper is updated in place to the new session token.
                it.setFrameworkToken(sessionToken)
                needReconnect = true
            }
        }

        return needReconnect
    }

    fun connect() {
        MetadataLogger.debug(
            TAG,
            "$packageName connect: mPackageName = $packageName, serviceName = $serviceName, token = $token"
        )
        // Sent before any attempt, so the listener treats the old session as gone until
        // onConnected or onConnectionFailed arrives.
        listener?.onDisconnected(browserInfo)

        // Fallback when no browser service works: the known token first, then the active session
        val fallback = {
            browserWrapper?.disconnect()
            browserWrapper = null

            token?.apply {
                // A token already held is tried first; only if it fails does the active session
                // lookup run.
                connectWithToken(this) {
                    connectActiveController {
                        listener?.onConnectionFailed()
                    }
                }
            } ?: run {
                // With no saved token, the active session is the only remaining choice.
                connectActiveController {
                    listener?.onConnectionFailed()
                }
            }
        }

        // A service name from the constructor wins; otherwise it is looked up from the package,
        // and null skips browsing entirely.
        val sName = serviceName ?: findServiceName(packageName)

        sName?.let { serviceName ->
            startService(packageName, serviceName)
            // Order of attempts: compat browser, framework browser, then fallback; a browser that
            // connects but yields a controller that fails also goes to fallback.
            connectMediaBrowserCompat(packageName, serviceName,
                onToken = {
                    connectWithToken(it) {
                        fallback()
                    }
                },
                onFailure = {
                    connectMediaBrowser(packageName, serviceName,
                        onToken = {
                            connectWithToken(it) {
                                fallback()
                            }
                        },
                        onFailure = {
                            fallback()
                        }
                    )
                }
            )
        } ?: run {
            fallback()
        }
    }

    /**
     * Finds the package's current session and connects through its framework token; a missing
     * session or a failed controller calls onFailure.
     */
    private fun connectActiveController(
        onFailure: (() -> Unit)?
    ) {
        MetadataLogger.debug(TAG, "$packageName connect to ActiveMediaController")
        val controller = PackageUtils.getSessionForPackage(context, packageName)
        if (controller != null) {
            val tokenWrapper = MediaTokenWrapper(frameworkToken = controller.sessionToken)
            connectWithToken(tokenWrapper) {
                onFailure?.invoke()
            }
        } else {
            onFailure?.invoke()
        }
    }

    private fun connectMediaBrowser(
        packageName: String,
        serviceName: String,
        onToken: (MediaTokenWrapper) -> Unit,
        onFailure: () -> Unit
    ) {
        try {
            MetadataLogger.debug(TAG, "$packageName connect to MediaBrowser: serviceName = $serviceName")
            // The field is assigned before any callback can read it, so onConnected below finds
            // this wrapper there.
            this@MediaConnector.browserWrapper = MediaBrowserWrapper(context, browserInfo,
                object : BrowserCallback {
                    override fun onChildrenLoaded(packageName: String, data: List<BrowserItem>) {
                        // Browser children fill the navigation slot.
                        addItems(data, 1)
                    }

                    override fun onConnected(packageName: String) {
                        MetadataLogger.debug(TAG, "$packageName MediaBrowser connected to $packageName")
                        // The framework browser's session token becomes the controller token.
                        onToken((browserWrapper as MediaBrowserWrapper).token!!.let {
                            MediaTokenWrapper(frameworkToken = it)
                        })
                    }

                    override fun onConnectionFailed(packageName: String, isLaunchAvailable: Boolean) {
                        MetadataLogger.debug(TAG, "$packageName MediaBrowser connection failed")
                        onFailure()
                    }
                })
        } catch (e: Exception) {
            MetadataLogger.logError(TAG, "$packageName MediaBrowser connection failed", e)
            onFailure()
        }
    }

    private fun connectMediaBrowserCompat(
        packageName: String,
        serviceName: String,
        onToken: (MediaTokenWrapper) -> Unit,
        onFailure: () -> Unit
    ) {
        try {
            MetadataLogger.debug(TAG, "$packageName connect to MediaBrowserCompat: serviceName = $serviceName")
            // Same steps as connectMediaBrowser, but the token is wrapped as a compat token.
            this@MediaConnector.browserWrapper = MediaBrowserCompatWrapper(context, browserInfo,
                object : BrowserCallback {
                    override fun onChildrenLoaded(packageName: String, data: List<BrowserItem>) {
                        addItems(data, 1)
                    }

                    override fun onConnected(packageName: String) {
                        MetadataLogger.debug(TAG, "$packageName MediaBrowserCompat connected to $packageName")
                        onToken((browserWrapper as MediaBrowserCompatWrapper).token!!.let {
                            MediaTokenWrapper(compatToken = it)
                        })
                    }

                    override fun onConnectionFailed(packageName: String, isLaunchAvailable: Boolean) {
                        MetadataLogger.debug(TAG, "$packageName MediaBrowserCompat connection failed")
                        onFailure()
                    }
                })
        } catch (e: Exception) {
            MetadataLogger.logError(TAG, "$packageName MediaBrowserCompat connection failed", e)
            onFailure()
        }
    }

    /**
     * Builds a controller wrapper from whichever token is present; onFailure runs once when no
     * wrapper could be built.
     */
    private fun connectWithToken(tokenWrapper: MediaTokenWrapper, onFailure: (() -> Unit)?) {
        var isConnected = false
        try {
            isConnected = when {
                // A framework token is preferred when the wrapper holds both kinds.
                tokenWrapper.getFrameworkToken() != null -> {
                    MetadataLogger.debug(TAG, "$packageName connect to MediaController")
                    val controller = MediaController(context, tokenWrapper.getFrameworkToken()!!)
                    this@MediaConnector.controllerWrapper = MediaControllerWrapper(packageName, controller, callbackAdapter)
                    true
                }
                tokenWrapper.getCompatToken() != null -> {
                    MetadataLogger.debug(TAG, "$packageName connect to MediaControllerCompat")
                    val compat = MediaControllerCompat(context, tokenWrapper.getCompatToken()!!)
                    this@MediaConnector.controllerWrapper = MediaControllerCompatWrapper(compat, callbackAdapter, packageName)
                    true
                }
                else -> false
            }
        } catch (e: Exception) {
            MetadataLogger.logError(TAG, "$packageName Error during connection to MediaController", e)
        } finally {
            // Runs on every failed attempt, also when an error is rethrown
            if (!isConnected) {
                MetadataLogger.debug(TAG, "$packageName Error connection")
                onFailure?.invoke()
            }
        }
        // onConnected runs outside the try, so an error in it is not treated as a failed
        // connection and does not start the next fallback.
        if (isConnected) {
            MetadataLogger.debug(TAG, "$packageName Success connection with token $tokenWrapper")
            onConnected(browserInfo, browserWrapper, controllerWrapper!!, tokenWrapper)
        }
    }

    fun detachListener() {
        // Cleared first, so callbacks that arrive after the disconnect reach no listener.
        listener = null
        disconnect()
    }

    fun disconnect() {
        MetadataLogger.debug(TAG, "$packageName disconnect")
        // Releases both connections; the fields keep their references until the next connect
        // replaces them.
        controllerWrapper?.release()
        browserWrapper?.disconnect()
    }

    private fun findServiceName(packageName: String): String? {
        return PackageUtils.getMediaBrowserInfo(context, packageName)?.serviceName
    }

    /**
     * True only when a token is held and it matches the app's current session token; no token or
     * no session gives false.
     */
    fun isConnectedToken(): Boolean {
        return token?.let {
            val frameworkToken = PackageUtils.getSessionToken(context, packageName)
            frameworkToken != null && it.matchesToken(frameworkToken)
        } ?: false
    }

    private fun loadFolder(mediaId: String?) {
        MetadataLogger.debug("media_manager", "load folder with id = $mediaId")
        // Queue and history are rebuilt from stored items; navigation reopens the browser root,
        // and any other id is browsed as a folder when a browser exists.
        when (mediaId) {
            "com.evlato.metadata.action.QUEUE" -> refreshData()
            "com.evlato.metadata.action.NAVIGATION" -> if (browserWrapper != null) {
                browserWrapper!!.openFolder(browserWrapper!!.rootId)
            } else {
                refreshData()
            }
            "com.evlato.metadata.action.HISTORY" -> refreshData()
            else -> if (browserWrapper != null && mediaId != null) {
                browserWrapper?.openFolder(mediaId)
            } else {
                refreshData()
            }
        }
    }

    private fun onConnected(
        browserInfo: MediaBrowserInfo,
        browserWrapper: AbsMediaBrowserWrapper?,
        controllerWrapper: BrowserSession<*>,
        tokenWrapper: MediaTokenWrapper
    ) {
        // The working token is saved here, so the fallback and updateToken later compare against
        // the session that actually connected.
        token = tokenWrapper
        // The state gets the current browser, which is null after a fallback connection.
        dataHelper.setWrapper(browserWrapper)
        listener?.onConnected(browserInfo, browserWrapper, controllerWrapper)
    }

    private fun refreshData() {
        // Nothing is sent until a controller exists.
        controllerWrapper ?: return

        // Controller children are loaded into the queue slot only while that slot is empty, so
        // later refreshes keep the stored queue.
        if (dataHelper.getPrimaryItems().isNullOrEmpty()) {
            dataHelper.saveItems(controllerWrapper!!.getChildren(), 0)
        }

        // The combined list of all slots is built with the shared visitor and sent as one children
        // event.
        callback.onChildrenLoaded(packageName, dataHelper.buildItems(
            AppGlobals.combineDataVisitor))
    }

    /**
     * indexItem selects the slot: 0 queue, 1 navigation, 2 history.
     */
    fun addItems(data: List<BrowserItem>, indexItem: Int) {
        dataHelper.saveItems(data, indexItem)
        refreshData()
    }

    fun openFolder(mediaId: String?) {
        MetadataLogger.debug("media_manager", "open folder with id = $mediaId")
        // Source types: 0 queue, 1 navigation, 2 history
        when (mediaId) {
            "com.evlato.metadata.action.QUEUE" -> 0
            "com.evlato.metadata.action.NAVIGATION" -> 1
            "com.evlato.metadata.action.HISTORY" -> 2
            else -> if (browserWrapper == null || mediaId == null) null else 1
        }?.let(dataHelper::changeSourceType)
        loadFolder(mediaId)
    }
}
