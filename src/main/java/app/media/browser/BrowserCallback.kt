package app.media.browser

import com.evlato.metadata.data.model.BrowserItem

/**
 * Receives browser results for a player package; every call names the package it concerns.
 */
interface BrowserCallback {
    fun onChildrenLoaded(packageName: String, items: List<BrowserItem>)
    fun onError(packageName: String)
    fun onDisconnected(packageName: String) {
    }
    /**
     * BrowserConnection passes its forced flag here as disconnect when a connection attempt fails.
     */
    fun onEnabledChanged(packageName: String, disconnect: Boolean)

    // Does nothing unless an implementation overrides it.
    fun checkPackageName(packageName: String) {
    }
}
