/*
 * Pairs a player package with its connection and launch availability.
 */
package app.media.browser2

data class ConnectionState(
    val packageName: String,
    val isConnected: Boolean,
    val isLaunchAvailable: Boolean = false,
)
