/*
 * Carries the package name of one player as an event value.
 */
package app.media.browser2

data class ActivePlayerEvent(
    val packageName: String,
)
