/*
 * Sizes the lyrics panel to LyricsView.defaultSize, with its width capped at the screen width, and
 * always snaps it to the origin (0, 0).
 */
package com.quavotro.bubble

import app.overlay.gesture.SnapPolicy
import app.util2.Point
import com.quavotro.views.bubble.LyricsView
import kotlin.math.min

class LyricsSizeProvider : SnapPolicy {
    override fun getSnapSize(screenSize: Point, isLandscape: Boolean): Point {
        val defSize = LyricsView.defaultSize
        return Point(min(screenSize.x, defSize.x), defSize.y)
    }

    override fun getSnapPosition(screenSize: Point, isLandscape: Boolean): Point {
        return Point(0,0)
    }
}
