package app.overlay.gesture

import app.util2.Point

interface SnapPolicy {
    /**
     * Defaults to null, so implementers need only supply a snap position.
     */
    fun getSnapSize(screenSize: Point, isLandscape: Boolean): Point? = null
    fun getSnapPosition(screenSize: Point, isLandscape: Boolean): Point?
}
