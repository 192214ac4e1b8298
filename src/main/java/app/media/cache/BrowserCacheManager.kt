/*
 * Keeps a process-wide cache of session state for each package and tracks which media browser is
 * current. The current browser comes from the saved preference, or else from the first active
 * session, and is looked up only when refresh or setCurrentPackage is called. getOrLoad fills a
 * missing entry from the database once under a lock, posts an update event, and caches an empty
 * state when nothing was saved. Entries that are playing feed the list of playing packages and the
 * shortest remaining time.
 */
package app.media.cache

import android.content.Context
import app.media.connection.AppGlobals
import app.media.browser2.PlayerSessionState
import app.media.browser2.UpdateEvent
import app.media.widget.BrowserState
import com.evlato.metadata.data.model.MediaBrowserInfo
import com.evlato.metadata.utils.PackageUtils
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap

object BrowserCacheManager {
    private val cache = ConcurrentHashMap<String, PlayerSessionState>()
    /**
     * Written without a lock; currentPackage and currentBrowserId both read its package name.
     */
    private var currentInfo: MediaBrowserInfo? = null

    fun refresh(context: Context) {
        currentInfo = resolveInfo(context)
    }

    private fun resolveInfo(context: Context): MediaBrowserInfo? =
        resolvePackageName(context)?.let { PackageUtils.getMediaBrowserInfo(context, it) }

    val currentPackage: String?
        get() = currentInfo?.packageName

    val currentBrowserId: String?
        get() = currentInfo?.packageName

    private fun resolvePackageName(context: Context): String? =
        AppGlobals.pref.getMediaBrowserInfo()?.packageName
            ?: PackageUtils.getActiveSessions(context).firstOrNull()?.packageName

    val currentEntry: PlayerSessionState?
        get() = currentBrowserId?.let { getOrLoad(it) }

    val minRemainingTime: Long
        get() {
            // An unknown duration counts as 300 seconds: a track at 120 s with no metadata leaves
            // 180, and a position past the end gives 0.
            val active = cache.values.filter { it.isPlaying }
            val durations = active.map { state ->
                val total = state.metadata?.durationSec ?: 300L
                (total - state.positionSec).coerceAtLeast(0)
            }
            // Gives 0 when no cached entry is playing.
            return durations.minOrNull() ?: 0L
        }

    fun getOrLoad(packageName: String?): PlayerSessionState? {
        if (packageName == null) {
            return currentEntry
        }
        var existing = cache[packageName]
        // Double-checked: the second lookup inside the lock stops two threads from creating and
        // announcing the same entry.
        if (existing == null) {
            synchronized(this) {
                existing = cache[packageName]
                if (existing == null) {
                    existing = createEntry(packageName)
                    // The event is posted before the entry is stored, and also when the database
                    // had no data for the package.
                    EventBus.getDefault().post(UpdateEvent(packageName = packageName))
                    val entry = existing ?: PlayerSessionState.createEmpty()
                    cache[packageName] = entry
                    existing = entry
                }
            }
        }
        return existing
    }

    val playingPackages: List<String>
        get() = buildList {
            for ((key, value) in cache) {
                if (value.isPlaying) add(key)
            }
        }

    fun hasActiveEntries(): Boolean =
        cache.values.any(PlayerSessionState::isPlaying)

    private fun createEntry(packageName: String): PlayerSessionState? {
        // A null result makes getOrLoad cache an empty state for the package instead.
        val state = AppGlobals.database.loadMetadata(packageName)
        if (state != null) {
            val items = BrowserState(packageName).buildItems(AppGlobals.combineDataVisitor)
            return PlayerSessionState.create(state, items)
        }
        return null
    }

    fun setCurrentPackage(packageName: String) {
        currentInfo = PackageUtils.getMediaBrowserInfo(packageName = packageName)
    }
}
