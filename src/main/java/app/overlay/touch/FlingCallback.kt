/*
 * Extends TouchCallback with a check on whether a start-to-end movement is a swipe.
 */
package app.overlay.touch

import app.util2.Point

interface FlingCallback : TouchCallback {
    fun canSwipe(startPoint: Point, endPoint: Point): Boolean
}
