/*
 * Wraps data with a success flag exposed read-only through isSuccess.
 */
package app.player

class Result<T>(val data: T, private val success: Boolean) {
    val isSuccess get() = success
}
