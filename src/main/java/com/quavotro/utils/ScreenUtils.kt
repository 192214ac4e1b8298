/*
 * Converts dp to pixels and measures the display, falling back to the application's resources and
 * window manager when callers pass none.
 */
package com.quavotro.utils

import android.app.Service
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.view.Display
import android.view.WindowManager
import app.util2.scaleInt
import com.quavotro.App

object ScreenUtils {

    /**
     * Read once when the object initializes; later configuration changes do not update it.
     */
    var density: Float = App.INSTANCE.resources.displayMetrics.density
        private set


    fun getStatusBarHeight(resources: Resources = App.INSTANCE.resources): Int {
        // An id of 0 means the platform dimension was not found, so the scaleInt(35) fallback is
        // used.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else scaleInt(35)
    }

    /**
     * For example, density 2.75 turns 10 dp into 27.5 px; dpToPx truncates that to 27.
     */
    inline fun dpToPxFloat(dp: Float): Float {
        return dp * density
    }

    inline fun dpToPx(dp: Int): Int = dpToPxFloat(dp.toFloat()).toInt()

    /**
     * getRealSize includes system bars, while getSize in getScreenSize reports only the area
     * available to the app.
     */
    fun getFullScreenSize(windowManager: WindowManager?): Point =
        measureDisplaySize(windowManager) { display, size ->
            display.getRealSize(size)
        }

    fun getScreenSize(windowManager: WindowManager?): Point =
        measureDisplaySize(windowManager) { display, size ->
            display.getSize(size)
        }

    fun measureDisplaySize(
        windowManager: WindowManager?, block: (Display, Point) -> Unit
    ): Point {
        val manager = windowManager
            ?: App.INSTANCE.getSystemService(Service.WINDOW_SERVICE) as WindowManager
        return Point().also { size ->
            block(manager.defaultDisplay, size)
        }
    }

    fun isLandscape(configuration: Configuration): Boolean {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
