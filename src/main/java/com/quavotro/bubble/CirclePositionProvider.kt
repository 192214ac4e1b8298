package com.quavotro.bubble

import app.overlay.gesture.SnapPolicy
import app.util2.Point

class CirclePositionProvider : SnapPolicy {
    override fun getSnapSize(screenSize: Point, isLandscape: Boolean): Point? {
        return super.getSnapSize(screenSize, isLandscape)
    }

    override fun getSnapPosition(screenSize: Point, isLandscape: Boolean): Point {
        // The snap position is the same offset the circle's fling and offsetPoint use.
        return LyricsBubbleView.defaultOffset
    }
}
