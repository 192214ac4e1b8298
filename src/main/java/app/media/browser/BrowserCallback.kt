package app.media.browser

import com.evlato.metadata.data.model.BrowserItem

/**
 * Receives browser results for a player package; every call names the package it concerns.
 */
interface BrowserCallback {
    fun onChildrenLoaded(packageName: String, items: List<BrowserItem>)
    fun onConnected(packageName: String)
    fun onDisconnected(packageName: String) {
    }
    /**
     * BrowserConnection passes the launch flag of its command here when a connection attempt fails.
     */
    fun onConnectionFailed(packageName: String, isLaunchAvailable: Boolean)

    // Does nothing unless an implementation overrides it.
    fun checkPackageName(packageName: String) {
    }
}
