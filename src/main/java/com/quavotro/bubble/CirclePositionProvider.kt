package com.quavotro.bubble

import app.overlay.gesture.SnapPolicy
import app.util2.Point2

class CirclePositionProvider : SnapPolicy {
    override fun getSnapPosition(screenSize: Point2, isLandscape: Boolean): Point2? {
        return super.getSnapPosition(screenSize, isLandscape)
    }

    override fun getSnapBounds(screenSize: Point2, isLandscape: Boolean): Point2 {
        // Snap bounds are the same offset the circle's fling and offsetPoint use.
        return LyricsBubbleView.defaultOffset
    }
}
