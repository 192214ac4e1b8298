/*
 * Places the close target as a full-width strip half the screen width tall, flush with the bottom;
 * for example, 1080x2400 gives position (0, 1860).
 */
package com.quavotro.bubble

import app.overlay.gesture.SnapPolicy
import app.util2.Point

class EdgePositionProvider : SnapPolicy {
    override fun getSnapSize(screenSize: Point, isLandscape: Boolean): Point {
        // Example: on a 1080x2400 screen the size is (1080, 540).
        return Point(screenSize.x, screenSize.x / 2)
    }

    override fun getSnapPosition(screenSize: Point, isLandscape: Boolean): Point {
        return Point(0, screenSize.y - screenSize.x / 2)
    }
}
