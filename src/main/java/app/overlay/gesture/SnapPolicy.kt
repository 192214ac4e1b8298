package app.overlay.gesture

import app.util2.Point2

interface SnapPolicy {
    /**
     * Defaults to null, so implementers need only supply snap bounds.
     */
    fun getSnapPosition(screenSize: Point2, isLandscapePortrait: Boolean): Point2? = null
    fun getSnapBounds(screenSize: Point2, isLandscape: Boolean): Point2?
}
