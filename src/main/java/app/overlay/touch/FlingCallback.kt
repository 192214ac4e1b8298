package app.overlay.touch

import app.util2.Point2

interface FlingCallback : TouchCallback {
    /**
     * Decides whether movement from startPoint to endPoint counts as a swipe.
     */
    fun canSwipe(startPoint: Point2, endPoint: Point2): Boolean
}
