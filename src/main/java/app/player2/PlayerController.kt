/*
 * Gives one place to read player state and send player commands, and keeps nothing of its own.
 * Reads come from the current entry, package and browser id held by BrowserCacheManager, so each
 * getter reflects that cache at the moment of the call. Commands go through
 * App.bubbleServiceHolder, and listener registration goes through PlayerDataManager. When there is
 * no current entry, the getters fall back to defaults: repeat mode 0, not playing, not shuffled
 * and an empty item list.
 */
package app.player2

import android.content.Context
import android.content.Intent
import app.media.browser2.PlayerSessionState
import app.media.browser2.TrackMetadata
import app.media.browser2.isCurrentTrack
import app.media.cache.BrowserCacheManager
import com.quavotro.App
import com.evlato.metadata.PlayerDataManager
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem

object PlayerController {

    fun sendIntent(context: Context, action: String, callback: (Intent.() -> Any?)?) {
        // The action is sent for the current package, and that package may be null when no player
        // is known yet.
        App.bubbleServiceHolder.startWidgetService(context, action, getCurrentPackage(), null, callback)
    }

    /**
     * Refreshes the browser cache before connecting, and connects to this app's own package when
     * no current package is known.
     */
    fun startBubble(context: Context) {
        BrowserCacheManager.refresh(context)
        App.bubbleServiceHolder.connectMediaBrowser(context, getCurrentPackage() ?: App.INSTANCE.packageName)
    }

    fun registerListener(context: Context, listener: Any) {
        PlayerDataManager.register(context, listener)
    }

    fun unregisterListener(context: Context, listener: Any) {
        PlayerDataManager.unregister(context, listener)
    }

    fun getSession(): PlayerSessionState? =
            BrowserCacheManager.currentEntry

    fun getRepeatMode(): Int = BrowserCacheManager.currentEntry?.repeatMode ?: 0

    fun getPlaybackInfo(): TrackMetadata? = BrowserCacheManager.currentEntry?.metadata

    fun getCurrentPackage() =
            BrowserCacheManager.currentPackage

    fun getSessionKey() =
            BrowserCacheManager.currentBrowserId

    fun getBrowserData() = getSession()?.playlist

    fun getBrowserItems(): List<BrowserItem> {
        return getBrowserData()?.items ?: emptyList()
    }

    fun isCurrentPackage(packageName: String): Boolean {
        return getCurrentPackage() == packageName
    }

    fun isBrowserItemActive(browserItem: TrackBrowserItem): Boolean {
        // Returns false when there is no session; otherwise the session decides whether the item
        // is its current track.
        return getSession()?.let { session -> session.isCurrentTrack(browserItem); } ?: false
    }

    fun isOwnPackage(): Boolean {
        // With no current package this returns true, so an unknown player counts as the app's own.
        return getCurrentPackage()?.let { packageName -> packageName == App.INSTANCE.packageName } ?: true
    }

    fun isPlayerActive(): Boolean = PlayerDataManager.isListening

    fun isPlaying(): Boolean = BrowserCacheManager.currentEntry?.isPlaying ?: false

    fun isShuffled(): Boolean = BrowserCacheManager.currentEntry?.shuffleEnabled ?: false
}
