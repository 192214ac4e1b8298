/*
 * Keeps one BrowserConnection per package, built lazily from the package's media browser info and
 * shared by all callers, and forwards browsing, tokens, connect requests and commands to it; every
 * connection reports to the single listener given here, and calls for packages without browser
 * info are dropped.
 */
package app.media.connection

import android.content.Context
import app.media.browser.BrowserConnection
import app.media.browser.CombinedCallback
import app.media.browser.BrowserSession
import com.evlato.metadata.control.MediaTokenWrapper
import com.evlato.metadata.utils.PackageUtils
import java.util.concurrent.ConcurrentHashMap

class ConnectionManager(private val context: Context, private val listener: CombinedCallback) {

    private val connections = ConcurrentHashMap<String, BrowserConnection>()

    /**
     * Positions in seconds, for cached packages only. A package never passed to getConnection
     * is absent.
     */
    fun getPositions(): Map<String, Int> {
        // Copies into a new map, giving the caller a snapshot of the connections present during
        // iteration.
        val map = mutableMapOf<String, Int>()
        for ((pkg, conn) in connections) {
            map[pkg] = conn.positionSec
        }
        return map
    }

    fun getConnection(packageName: String): BrowserConnection? {
        // Lock-free read first; only a miss takes the lock, where the map is checked again so two
        // threads asking for the same new package create one connection.
        var conn = connections[packageName]
        if (conn == null) {
            synchronized(this) {
                // This return leaves getConnection itself, handing back the connection another
                // thread stored.
                connections[packageName]?.let { return it }
                val info = PackageUtils.getMediaBrowserInfo(
                    context, packageName
                ) ?: return null
                conn = BrowserConnection(context, listener, info)
                connections[packageName] = conn!!
            }
        }
        return conn
    }

    fun browseFolder(packageName: String, folderId: String) {
        getConnection(packageName)?.openFolder(folderId)
    }

    fun sendToken(packageName: String, token: MediaTokenWrapper) {
        getConnection(packageName)?.tryConnect(token)
    }

    fun connectIfNeeded(packageName: String) {
        getConnection(packageName)?.connectIfNeeded()
    }

    fun disconnectAll() {
        for ((pkg, conn) in connections) {
            conn.disconnect()
        }
        // Clearing the map means the next getConnection for any package builds a fresh connection.
        connections.clear()
    }

    fun sendCommand(
        packageName: String,
        token: MediaTokenWrapper?,
        isLaunchAvailable: Boolean,
        block: BrowserSession<*>.() -> Unit
    ) {
        getConnection(packageName)?.sendCommand(token, isLaunchAvailable, block)
    }
}
