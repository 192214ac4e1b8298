/*
 * Pairs an event type, -1 by default, with a package name.
 */
package app.media.browser2

data class UpdateEvent(
    val type: Int = -1,
    val packageName: String
)
