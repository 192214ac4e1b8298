/*
 * Base for fixed-width dialogs drawn on a transparent window inside a shadow frame. onCreateView
 * first configures the window, then inflates the subclass layout and wraps it in a padded frame.
 * onResume sizes the window, and onDestroyView lets the subclass drop cached views. Subclasses
 * supply the layout, the width and the cache clearing, and may override the cancel and width-ratio
 * rules.
 */
package app.auth.dialog

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import app.util2.scaleInt
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    private val widthRatio = 0.90f
    private val cancelOnTouchOutside = true

    abstract fun getLayoutResId(): Int
    abstract fun getWidthDp(): Int
    abstract fun clearCachedViews()

    companion object {
        val shadowPadding = scaleInt(4)
    }

    /**
     * Screen width in pixels from the default display. Throws if activity is null.
     */
    val screenWidth: Int
        get() {
            val point = Point()
            val activity = activity!!
            val windowManager = activity.windowManager
            windowManager.defaultDisplay.getSize(point)
            return point.x
        }

    open fun isCancelOnTouchOutside(): Boolean = cancelOnTouchOutside

    open fun getWidthRatio(): Float = widthRatio

    /**
     * Wraps the view in a frame padded on every side. clipToPadding is off and the view's
     * elevation equals the padding, so its shadow can draw into that margin.
     */
    fun addShadow(view: View, padding: Int = shadowPadding): View {
        val context = activity!!

        val shadowLayout = FrameLayout(context).apply {
            clipToPadding = false
            setPadding(padding, padding, padding, padding)
        }

        // The view fills the frame inside its padding.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }

        view.layoutParams = layoutParams
        view.elevation = padding.toFloat()

        shadowLayout.addView(view)
        return shadowLayout
    }

    /**
     * This has to run before the window content is set, because requestFeature fails after that
     * point. That is why onCreateView calls it first.
     */
    fun configureDialog() {
        dialog!!.apply {
            setCanceledOnTouchOutside(isCancelOnTouchOutside())
            window!!.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
    }

    fun calculateAndApplyWidth() {
        dialog!!.window!!.apply {
            val params = attributes
            // the shadow padding is added on both sides
            params.width = getWidthDp().coerceAtMost((screenWidth * getWidthRatio()).toInt()) + shadowPadding * 2

            attributes = params
        }
    }

    /**
     * Runs on every resume, so the width follows the current screen width.
     */
    override fun onResume() {
        super.onResume()
        calculateAndApplyWidth()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        configureDialog()

        return addShadow(inflater.inflate(getLayoutResId(), null))
    }
}
