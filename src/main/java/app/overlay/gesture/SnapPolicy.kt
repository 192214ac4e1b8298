package app.overlay.gesture

import app.util2.Point

interface SnapPolicy {
    /**
     * Defaults to null, so implementers need only supply snap bounds.
     */
    fun getSnapPosition(screenSize: Point, isLandscapePortrait: Boolean): Point? = null
    fun getSnapBounds(screenSize: Point, isLandscape: Boolean): Point?
}
