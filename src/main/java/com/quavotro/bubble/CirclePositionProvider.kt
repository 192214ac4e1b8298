package com.quavotro.bubble

import app.overlay.gesture.SnapPolicy
import app.util2.Point2

class CirclePositionProvider : SnapPolicy {
    override fun getSnapSize(screenSize: Point2, isLandscape: Boolean): Point2? {
        return super.getSnapSize(screenSize, isLandscape)
    }

    override fun getSnapPosition(screenSize: Point2, isLandscape: Boolean): Point2 {
        // The snap position is the same offset the circle's fling and offsetPoint use.
        return LyricsBubbleView.defaultOffset
    }
}
