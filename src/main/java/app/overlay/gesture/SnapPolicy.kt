package app.overlay.gesture

import app.util2.Point2

interface SnapPolicy {
    /**
     * Defaults to null, so implementers need only supply a snap position.
     */
    fun getSnapSize(screenSize: Point2, isLandscape: Boolean): Point2? = null
    fun getSnapPosition(screenSize: Point2, isLandscape: Boolean): Point2?
}
