package com.quavotro.bubble

import app.overlay.gesture.SnapPolicy
import app.util2.Point

class CirclePositionProvider : SnapPolicy {
    override fun getSnapPosition(screenSize: Point, isLandscape: Boolean): Point? {
        return super.getSnapPosition(screenSize, isLandscape)
    }

    override fun getSnapBounds(screenSize: Point, isLandscape: Boolean): Point {
        // Snap bounds are the same offset the circle's fling and offsetPoint use.
        return LyricsBubbleView.defaultOffset
    }
}
