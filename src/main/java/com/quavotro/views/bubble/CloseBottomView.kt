/*
 * Shows the bottom close target for a dragged bubble: a gradient half-disk plus a remove icon.
 * show and hide animate the panel in and out, and updateBubbleCirclePoint has effect only between
 * them. While visible, each bubble position is tested against a circle centred on the screen's
 * bottom edge. Crossing that circle swaps the remove icon for a collapsed-bubble image that slides
 * in from the bubble's position. visible and insideRemovalArea are the shared state that gates
 * these transitions, and the animation values are stored in thousandths and divided by 1000 when
 * applied.
 */
package com.quavotro.views.bubble

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import app.navbar.ColorAnimation
import app.navbar.FloatAnimationData
import app.overlay.gesture.ConfigChangeListener
import app.util2.GeometryUtils
import app.util2.Point
import app.util2.ResourceHelper
import com.quavotro.utils.ScreenUtils
import com.quavotro.utils.ViewUtils
import io.quavotro.R
import kotlin.math.pow

internal class CloseBottomView : FrameLayout, ConfigChangeListener {
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    /**
     * Assigned in initViews, which both constructors call; the animation lambdas touch these views
     * only when they update.
     */
    private lateinit var gradientAnimation: GradientAnimation
    private lateinit var imageRemove: ImageView
    private lateinit var imageCollapsed: View
    /**
     * Bottom-centre of the screen in screen pixels, recomputed on configuration change.
     */
    private lateinit var circleCenterPoint: Point
    /**
     * Offset from the bubble's top-left corner to its centre: half the outer size on each axis.
     */
    private lateinit var collapsedCenterAnchor: Point

    private var collapsedInnerRadius = 0

    /**
     * Receives the opposite of the collapsed image's visibility, so it gets true when that image
     * is hidden.
     */
    private var bubbleCircleVisibleCallback: ((Boolean) -> Unit)? = null

    private var visible = false
    private var insideRemovalArea = false
    /**
     * Property initializers run after the super call and before the secondary constructor bodies,
     * so this inflater exists when initViews runs.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Alpha 0.5 to 0.7 for the panel; startInnerAnimation reuses this object with 700 to 1000.
     */
    private val gradientAlphaAnimationData = FloatAnimationData(
        from = 500f,
        to = 700f,
        durationMsIn = 200,
        onUpdate = {
            gradientAnimation.alpha = it / 1000f
        }
    )
    private val gradientProgressAnimationData = FloatAnimationData(
        from = 500f,
        to = 1000f,
        durationMsIn = 200,
        onUpdate = {
            gradientAnimation.progress = it / 1000f
        }
    )
    /**
     * x is scale and y is alpha, both in thousandths: from scale 0.6 with alpha 0 up to scale 1
     * with alpha 1.
     */
    private val imageRemoveAnimationData = ColorAnimation(
        scaleAlphaFrom,
        scaleAlphaTo,
        130,
        onUpdate = {
            imageRemove.scaleX = it.x / 1000f
            imageRemove.scaleY = it.x / 1000f
            imageRemove.alpha = it.y / 1000f
        }
    )
    private val imageCollapsedAnimationData = ColorAnimation(
        scaleAlphaFrom,
        scaleAlphaTo,
        130,
        onUpdate = {
            imageCollapsed.scaleX = it.x / 1000f
            imageCollapsed.scaleY = it.x / 1000f
            imageCollapsed.alpha = it.y / 1000f
        }
    )
    /**
     * translateStart is replaced by newFrom in startInnerAnimation; moving in takes 50 ms and
     * moving out takes 250 ms.
     */
    private val imageCollapsedTranslateAnimationData = ColorAnimation(
        translateStart,
        durationMsIn = 50,
        durationMsOut = 250,
        onUpdate = {
            imageCollapsed.translationX = it.x.toFloat()
            imageCollapsed.translationY = it.y.toFloat()
        }
    )

    /**
     * Recomputed on every read, so it reflects the image's current transform.
     */
    private val imageCollapsedLocation: Point get() = ViewUtils.getScreenLocation(imageCollapsed)

    private fun setImageCollapsedVisible(shown: Boolean) {
        imageCollapsed.visibility = if (shown) VISIBLE else INVISIBLE
        bubbleCircleVisibleCallback?.invoke(!shown)
    }

    fun updateCircleCenter() {
        val screenSize = ScreenUtils.getScreenSize(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        // y is the full screen height, so the trigger circle is centred on the bottom edge.
        this.circleCenterPoint = Point(screenSize.x / 2, screenSize.y)
    }

    fun updateCollapsedSizes() {
        val outAnchor = ResourceHelper.getDimensionPixelOffset(R.dimen.view_collapsed_out_size) / 2
        this.collapsedCenterAnchor = Point(outAnchor, outAnchor)
        this.collapsedInnerRadius = ResourceHelper.getDimensionPixelOffset(R.dimen.view_collapsed_inner_size) / 2
    }

    /**
     * If the panel is already hidden, block is never invoked; otherwise it runs when the gradient
     * progress animation ends.
     */
    fun hide(block: () -> Unit) {
        if (visible) {
            visible = false
            startPanelAnimation(visible, block)
        }
    }

    private fun initViews() {
        val view = inflater.inflate(R.layout.view_bottom_close, this, false)
        gradientAnimation = view.findViewById<GradientAnimation>(R.id.gradientAnimation)
        imageRemove = view.findViewById(R.id.imageRemove)
        imageCollapsed = view.findViewById(R.id.imageCollapsed)

        // Both must run before addView, since isInsideRemovalArea reads the lateinit fields they
        // set.
        updateCollapsedSizes()
        updateCircleCenter()
        addView(view)
    }


    fun isInsideRemovalArea(fullScreenPosition: Point): Boolean {
        // Squared distance is compared against the squared trigger radius.
        val distance = GeometryUtils.distanceSquared(circleCenterPoint, fullScreenPosition + collapsedCenterAnchor)
        // Example: width 300 and inner radius 40 give 190, squared 36100; a bubble centre 180 px
        // away gives 32400 and counts as inside.
        val triggerRadius = (width / 2.0 + collapsedInnerRadius)
        return distance < triggerRadius.pow(2)
    }

    fun show() {
        if (!visible) {
            visible = true
            startPanelAnimation(visible)
        }
    }

    /**
     * Translations are zeroed first so imageCollapsedLocation, read next, is the untranslated
     * spot. The difference then starts the image on the bubble: bubble at (500,1800) and image at
     * (460,1900) give a start of (40,-100).
     */
    private fun startInnerAnimation(shown: Boolean, position: Point, doOnEnd: () -> Unit) {
        imageCollapsed.alpha = 1f
        imageCollapsed.scaleX = 1f
        imageCollapsed.scaleY = 1f
        imageCollapsed.translationX = 0f
        imageCollapsed.translationY = 0f
        imageCollapsedTranslateAnimationData.startAnimation(
            shown,
            newFrom = position - imageCollapsedLocation,
            doOnEnd = { doOnEnd() }
        )
        gradientAlphaAnimationData.startAnimation(shown, newFrom = 700f, newTo = 1000f)
        // The remove icon animates opposite to the collapsed image, so only one of them is
        // emphasised.
        imageRemoveAnimationData.startAnimation(!shown)
    }

    private fun startPanelAnimation(shown: Boolean, doOnEnd: (() -> Unit)? = null) {
        gradientProgressAnimationData.startAnimation(shown, doOnEnd = { doOnEnd?.invoke() })
        gradientAlphaAnimationData.startAnimation(shown, newFrom = 500f, newTo = 700f)
        // When hiding with the bubble on the target, the remove icon is cleared at once and the
        // collapsed image shrinks and fades instead.
        if (!shown && insideRemovalArea) {
            imageRemove.alpha = 0f
            imageCollapsedAnimationData.startAnimation(false)
        } else {
            imageRemoveAnimationData.startAnimation(shown, if (shown) 70 else 0)
        }
    }

    fun updateBubbleCirclePoint(fullScreenPosition: Point) {
        // Positions are ignored while hidden, so insideRemovalArea keeps its last value until the
        // next show.
        if (!visible) return
        val inside = isInsideRemovalArea(fullScreenPosition)
        // Work happens only on crossing the circle. On entry the image is shown before animating;
        // on exit it is hidden only after the slide ends.
        if (insideRemovalArea != inside) {
            insideRemovalArea = inside
            if (inside) {
                setImageCollapsedVisible(true)
            }
            startInnerAnimation(insideRemovalArea, fullScreenPosition) {
                if (!inside) setImageCollapsedVisible(false)
            }
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the centre is refreshed; the collapsed sizes keep their values from construction.
        updateCircleCenter()
    }

    fun setBubbleCircleVisibleCallback(block: (Boolean) -> Unit) {
        bubbleCircleVisibleCallback = block
    }

    companion object {
        val scaleAlphaFrom = Point(600, 0)
        val scaleAlphaTo = Point(1000, 1000)
        val translateStart = Point(0, 0)
    }
}
