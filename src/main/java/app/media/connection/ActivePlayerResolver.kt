package app.media.connection

import app.media.browser2.ActivePlayerEvent
import app.media.cache.BrowserCacheManager
import com.evlato.metadata.data.db.AppDbDataSource
import org.greenrobot.eventbus.EventBus

class ActivePlayerResolver(
    private val storage: BrowserCacheManager,
    private val onActivePlayerChanged: ActivePlayerListener
) {

    /**
     * Picks the cached package with the most recent state change whose connection exists and is
     * ready. Starting at -1 lets a zero timestamp still win. On a tie the earlier package is kept.
     * Returns null if none qualifies.
     */
    fun findActivePlayer(connections: ConnectionManager): String? {
        var bestPlayer: String? = null
        var mostRecent = -1L

        for (pkg in BrowserCacheManager.playingPackages) {
            // getConnection may create and cache a connection for each cached package it visits.
            val conn = connections.getConnection(pkg)
            if (conn == null || !conn.isReady) continue

            val state = BrowserCacheManager.getOrLoad(pkg) ?: continue
            if (mostRecent < state.lastChangeTime) {
                mostRecent = state.lastChangeTime
                bestPlayer = pkg
            }
        }

        return bestPlayer
    }

    fun getDatabase(): AppDbDataSource {
        return AppGlobals.database
    }

    /**
     * Only event types 13 and 14 do anything; every other type is ignored.
     */
    fun handleUpdateEvent(packageName: String, eventType: Int, connections: ConnectionManager) {
        val currentState = storage.getOrLoad(packageName)

        when (eventType) {
            13 -> {
                getDatabase().saveMetadata(packageName, currentState?.metadata)
            }

            14 -> {
                val currentPkg = BrowserCacheManager.currentPackage
                val currentConn = if (currentPkg != null) {
                    connections.getConnection(currentPkg)
                } else null

                val isReady = currentConn != null && currentConn.isReady

                val currentEntry = BrowserCacheManager.currentEntry
                val isPlaying = currentEntry != null && currentEntry.isPlaying

                // Switch players unless the current one is ready and its entry is playing
                if (!isReady || !isPlaying) {
                    // A playing state for the requested package wins outright. Otherwise the most
                    // recent ready player is used. If there is none, nothing is changed or posted.
                    val target =
                        if (currentState != null && currentState.isPlaying) packageName
                        else findActivePlayer(connections) ?: return

                    // Update Storage and Prefs
                    BrowserCacheManager.setCurrentPackage(target)
                    AppGlobals.pref.saveMediaBrowserPackageName(target)

                    // Notify Listener
                    onActivePlayerChanged.onActivePlayerChanged(target)
                    // Post Event
                    EventBus.getDefault().post(ActivePlayerEvent(target))
                }
            }
        }
    }

    interface ActivePlayerListener {
        fun onActivePlayerChanged(packageName: String)
    }
}
