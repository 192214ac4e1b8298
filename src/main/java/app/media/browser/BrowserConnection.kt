/*
 * Manages the connection to one package's media browser through a live connector and a pending one
 * that is still being set up. bindConnector and reconnect put a connector in the pending slot and
 * start its expiry window. The listener's onConnected promotes that connector to live, runs any
 * queued command and reloads the folder, while onConnectionFailed drops it. sendCommand queues an
 * action, then either starts a connection so the action runs on connect, or runs the action at
 * once on the live controller.
 */
package app.media.browser

import android.content.Context
import app.media.widget.MetadataLogger
import com.evlato.metadata.control.AbsMediaBrowserWrapper
import com.evlato.metadata.control.MediaConnector
import com.evlato.metadata.control.MediaTokenWrapper
import com.evlato.metadata.data.model.MediaBrowserInfo

class BrowserConnection(private val context: Context, internal val callback: CombinedCallback, private val playerInfo: MediaBrowserInfo) {
    /**
     * Throws at construction if the browser info has no package name.
     */
    internal val packageName: String = playerInfo.packageName!!
    internal var expiresAt: Long? = null
    private var connector: MediaConnector? = null
    private var pendingConnector: MediaConnector? = null
    private val connectionListener: ConnectionListener = object : ConnectionListener {
        override fun onConnected(mediaBrowserInfo: MediaBrowserInfo, browserWrapper: AbsMediaBrowserWrapper?, controller: BrowserSession<*>) {
            MetadataLogger.debug("media_manager", "onConnected to $packageName")
            // A controller that throws on checkConnection is handled as a failed connection, which
            // disconnects the pending connector.
            if (!tryCheckConnection(controller)) {
                onConnectionFailed()
                return
            }
            this@BrowserConnection.connected = true
            // The previous live connector is disconnected before the pending one takes its place.
            connector?.disconnect()
            val pending = pendingConnector
            if (pending != null) {
                pendingConnector = null
                connector = pending
            }
            // The queued action is cleared before it runs, so onConnected runs each sendCommand's
            // action at most once.
            val action = block
            if (action != null) {
                block = null
                action.invoke(controller)
            }
            // The folder reload and the onConnected report happen only when a live connector
            // exists.
            connector?.apply {
                reloadFolder()
                callback.onConnected(packageName)
            }
        }

        fun tryCheckConnection(controller: BrowserSession<*>): Boolean =
            try {
                controller.checkConnection()
                true
            } catch (e: Exception) {
                false
            }

        override fun onDisconnected(mediaBrowserInfo: MediaBrowserInfo) {
            callback.onDisconnected(packageName)
        }

        override fun onConnectionFailed() {
            MetadataLogger.debug("media_manager", "connection failed: packageName = $packageName")
            if (pendingConnector != null) {
                val conn = pendingConnector
                pendingConnector = null
                conn!!.disconnect()
            }
            // The launch flag from the last sendCommand is reported once, then reset.
            callback.onConnectionFailed(packageName, isLaunchAvailable)
            isLaunchAvailable = false
            this@BrowserConnection.connected = false
        }
    }

    /**
     * Null until the first outcome; connectIfNeeded and tryConnect treat null the same as false.
     */
    private var connected: Boolean? = null

    /**
     * Action queued by sendCommand; onConnected runs it with the new controller.
     */
    var block: ((BrowserSession<*>) -> Unit)? = null
        private set
    private var isLaunchAvailable: Boolean = false

    val isReady: Boolean
        get() = connected == true && connector?.isConnectedToken() == true

    /**
     * A pending connector past its expiry no longer counts, so the next connect call binds a fresh
     * one.
     */
    val isPending: Boolean
        get() = pendingConnector != null && isBeforeExpiry

    private val isBeforeExpiry: Boolean
        get() {
            val exp = expiresAt
            return exp != null && exp > System.currentTimeMillis()
        }

    val positionSec: Int
        get() = connector?.controllerWrapper?.getPositionSec() ?: 0

    fun openFolder(mediaId: String) {
        connector?.openFolder(mediaId)
    }

    fun connectIfNeeded() {
        if (!isPending && connected != true) {
            bindConnector()
        }
    }

    /**
     * True means a connection is pending or was just started, so the queued action waits for
     * onConnected. False means the action should run now: there is no live connector, or
     * updateToken returned false. When updateToken returns true, the live connector is reconnected
     * through the pending slot.
     */
    fun tryConnect(wrapper: MediaTokenWrapper?): Boolean {
        if (isPending) {
            return true
        }
        if (connected != true) {
            bindConnector(wrapper)
            return true
        }
        val conn = connector ?: return false
        if (!conn.updateToken()) {
            return false
        }
        reconnect()
        return true
    }

    private fun bindConnector(wrapper: MediaTokenWrapper? = null) {
        MetadataLogger.debug("media_manager", "connect to MediaBrowser: packageName = " + packageName)
        // The connector being replaced is detached first, so only the new pending connector stays
        // attached.
        pendingConnector?.detachListener()
        val conn = MediaConnector(context, playerInfo, wrapper, callback, connectionListener)
        conn.connect()
        pendingConnector = conn
        refreshExpiry()
    }

    fun disconnect() {
        connector?.disconnect()
    }

    private fun reconnect() {
        // Moving the live connector into the pending slot lets onConnected promote it back once
        // the reconnect succeeds.
        connected = false
        pendingConnector = connector
        connector = null
        pendingConnector?.reconnect()
        refreshExpiry()
    }

    // A pending connection counts as in progress for ten seconds.
    private fun refreshExpiry() {
        expiresAt = System.currentTimeMillis() + 10000
    }

    fun sendCommand(wrapper: MediaTokenWrapper?, isLaunchAvailable: Boolean, action: (BrowserSession<*>) -> Unit) {
        // Kept so that onConnectionFailed can report it.
        this.isLaunchAvailable = isLaunchAvailable
        this.block = action
        try {
            // If there is no live connector, the action stays queued in block.
            if (!tryConnect(wrapper)) {
                val conn = connector ?: return
                action(conn.controllerWrapper!!)
                block = null
            }
        } catch (e: Exception) {
            MetadataLogger.logError("media_manager", "Error during sendCommand: packageName = $packageName", e)
            reconnect()
        }
    }
}
