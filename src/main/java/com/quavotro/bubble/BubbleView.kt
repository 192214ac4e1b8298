/*
 * Shows a target view as a floating overlay window: the target sits inside a FrameLayout that is
 * added through WindowManager, and one lazily built LayoutParams holds the window's size,
 * position, alpha and focus flags. Every move, resize, fade or focus change edits those params and
 * then pushes them with updateViewLayout, which only takes effect once the container has a window
 * token. Stored sizes and positions come from App.pref, keyed by the target's tag and the current
 * orientation, with the SnapPolicy and then the live values as fallbacks. Touch handlers on child
 * views move the window (touchListeners) or resize the target (passiveListeners). Animations lock
 * both lists, while expanding locks only the movers.
 */
package com.quavotro.bubble

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import app.overlay.gesture.ConfigChangeListener
import app.overlay.gesture.DragCallback
import app.overlay.gesture.DropCallback
import app.overlay.gesture.SnapPolicy
import app.overlay.touch.FlingCallback
import app.overlay.touch.TouchHandler
import app.util2.DeviceInfo
import app.util2.Point
import app.util2.scaleInt
import com.quavotro.App
import com.quavotro.bubble.touch.OnFlingTouchListener
import com.quavotro.utils.AnimationUtils
import com.quavotro.utils.ScreenUtils
import com.quavotro.utils.ViewUtils

/**
 * T is the root view that gets shown; its tag, when it is a String, prefixes every stored key, and
 * with a null tag nothing is saved or loaded.
 */
public class BubbleView<T : View>(
    context: Context,
    private val target: T,
    private val positionProvider: SnapPolicy? = null,
    private val fullScreen: Boolean = false
) {
    private companion object {
        /**
         * Lower bound for a resize. Only ResizeTouchCallback enforces it; sizes restored from the
         * policy or the live view are not clamped.
         */
        val minSize: Point = Point(scaleInt(250), scaleInt(300))
    }

    /**
     * Kept so that a new animation can strip the listeners from the running one and cancel it
     * before starting.
     */
    private var alphaAnimator: Animator? = null
    private var locationAnimator: Animator? = null
    /**
     * True while expand has the window covering the whole screen from (0, 0); the move handlers
     * stay locked for as long as it is true.
     */
    private var expanded: Boolean = false
    /**
     * Set by addToWindow and cleared by removeFromWindow, so adding twice is skipped.
     */
    private var attached: Boolean = false

    private class ClickBlockListener(
        private val block: (View) -> Unit
    ) : View.OnClickListener {
        override fun onClick(view: View) = block(view)
    }

    /**
     * This is the view given to WindowManager; init makes the target its child, so the window
     * wraps the target.
     */
    private val container = FrameLayout(target.context)
    private val windowManager: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Move handlers, locked by expand and by animations.
     */
    private val touchListeners: ArrayList<TouchHandler<*>> = ArrayList()
    /**
     * Resize handlers, locked only by animations.
     */
    private val passiveListeners: ArrayList<TouchHandler<*>> = ArrayList()
    /**
     * Chooses which orientation's stored points App.pref reads and writes; set in init and
     * onConfigurationChanged.
     */
    private var landscape: Boolean

    // Resizes the bubble by dragging; the size never goes below minSize.
    inner class ResizeTouchCallback(
        private val callback: DragCallback?
    ) : app.overlay.touch.TouchCallback {

        /**
         * For a resize, the dragged property is the target size and the window position stays
         * fixed; the move handlers below pair them the other way round.
         */
        override val pressedProperty: Point get() = getViewSize()

        override val staticProperty: Point get() = getWindowPosition()

        override fun onDragMove(point: Point) {
            callback?.onMove(point)
            // The point is the size that the drag proposes. An axis below minSize is raised to
            // minSize, and the other axis keeps its dragged value.
            val size = clampToMinSize(point)
            // In portrait only the height follows the drag.
            val w = if (landscape) size.x else target.width
            // Only the target changes size during the drag; the window was enlarged at drag start
            // by mirrorPosition and is shrunk again at drag end.
            ViewUtils.setSize(target, w, size.y)
        }

        override fun onDragStart(point: Point) {
            // A resize always leaves expanded mode, which also unlocks the move handlers.
            setExpanded(false)
            callback?.onStart(point)
            // Enlarging the window first lets the target grow toward the screen corner without
            // being clipped by the window's bounds.
            mirrorPosition()
        }

        override fun onDragEnd(point: Point) {
            callback?.canEnd(point)
            // Posting lets the pending layout of the target finish, so that ResizeRunnable reads
            // its final width and height.
            target.post(ResizeRunnable(point))
        }

        override val screenSize: Point get() = this@BubbleView.getScreenSize()

        private fun clampToMinSize(size: Point): Point {
            val w = maxOf(size.x, minSize.x)
            val h = maxOf(size.y, minSize.y)
            return Point(w, h)
        }

        private inner class ResizeRunnable(
            private val point: Point
        ) : Runnable {
            override fun run() {
                // Stores the clamped drag point under the tag's resize key for the current
                // orientation.
                savePoint("_resize_touch_listener", clampToMinSize(point))
                // Shrinks the window from its mirrored size back to the target's laid-out size.
                resizeWindow(layoutParams, Point(target.width, target.height))
                notifyTouchListenersOnLayout()
            }
        }
    }

    /**
     * Built on first use; every method mutates this single instance, so values set before
     * addToWindow carry into the added window.
     */
    private val layoutParams: WindowManager.LayoutParams by lazy {
        // API 26 and later need TYPE_APPLICATION_OVERLAY for overlay windows; older versions use
        // TYPE_SYSTEM_ALERT.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        // Both flag sets start out not focusable, so keys go to the app beneath until setFocusable
        // clears the flag; fullScreen adds only the system bar background flag.
        val flags = if (fullScreen)
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        else
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        WindowManager.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            type,
            flags,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With top-left gravity, x and y are offsets from the screen's top-left corner, which
            // is what mirrorPosition and the move handlers assume.
            gravity = Gravity.TOP or Gravity.LEFT
        }
    }

    init {
        landscape = ScreenUtils.isLandscape(context.resources.configuration)
        // WRAP_CONTENT lets ViewUtils.setSize on the target decide the container's size.
        container.addView(target, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun forEachTouchListener(action: (TouchHandler<*>) -> Unit) {
        // Resize handlers are visited before move handlers.
        for (h in passiveListeners) action(h)
        for (h in touchListeners) action(h)
    }

    /**
     * Returns the stored size first. The policy is asked only when nothing valid is stored, and
     * the live view size is the last fallback. With no tag and no policy, an unlaid-out target
     * yields (0, 0).
     */
    public fun resolveResizeSize(): Point {
        val fromDb = loadPoint("_resize_touch_listener")
        val fromPolicy = if (fromDb == null && positionProvider != null)
            positionProvider.getSnapSize(getScreenSize(), landscape)
        else null
        return fromDb ?: fromPolicy ?: getViewSize()
    }

    /**
     * Moves the window to the resolved position without saving it, which is how rejected drops
     * snap back.
     */
    private fun restorePosition() {
        val resolvedPosition = resolveMovePosition()
        if (resolvedPosition != null) {
            moveWindow(layoutParams, resolvedPosition)
        }
    }

    /**
     * Same order as resolveResizeSize: the stored point, then the policy, then the current
     * LayoutParams x and y.
     */
    public fun resolveMovePosition(): Point {
        val fromDb = loadPoint("_move_touch_listener")
        val fromPolicy = if (fromDb == null && positionProvider != null)
            positionProvider.getSnapPosition(getScreenSize(), landscape)
        else null
        return fromDb ?: fromPolicy ?: getWindowPosition()
    }

    /**
     * Reapplies size and position after an orientation change, because stored points are kept per
     * orientation.
     */
    private fun refreshLayout() {
        applyResize()
        restorePosition()
        updateLayout()
        notifyTouchListenersOnLayout()
    }

    private fun applyResize() {
        val size = resolveResizeSize()
        // Skips a zero size, as the fallback to an unlaid-out target gives, so the window keeps
        // its WRAP_CONTENT size.
        if (!size.isZero()) {
            resizeViewAndWindow(size)
        }
    }

    // Runs once the target has been laid out, right away if it already is.
    private fun notifyTouchListenersOnLayout() {
        // isLayoutRequested catches a relayout still pending after a resize, so handlers wait for
        // the new bounds.
        if (!ViewCompat.isLaidOut(target) || target.isLayoutRequested) {
            target.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself so that it fires once per call.
                    view.removeOnLayoutChangeListener(this)
                    forEachTouchListener { it.initProperties() }
                }
            })
        } else {
            forEachTouchListener { it.initProperties() }
        }
    }

    /**
     * Only a flip between portrait and landscape matters. The target gets the new configuration
     * before refreshLayout so it can adjust its own layout first.
     */
    public fun onConfigurationChanged(newConfig: Configuration) {
        val wasLandscape = landscape
        landscape = ScreenUtils.isLandscape(newConfig)
        if (landscape != wasLandscape) {
            (target as? ConfigChangeListener)?.onConfigurationChanged(newConfig)
            refreshLayout()
        }
    }

    fun addToWindow() {
        // The window token arrives only with the first layout pass, so attached tells whether the
        // container was added; adding it again throws. Size and position go into the params first,
        // so the window appears in place.
        if (!attached) {
            applyResize()
            restorePosition()
            windowManager.addView(container, layoutParams)
            notifyTouchListenersOnLayout()
            attached = true
        }
    }

    /**
     * Checks the window token rather than attached. Collapsing first resets expanded so the move
     * handlers are unlocked for the next show.
     */
    fun removeFromWindow() {
        if (container.windowToken != null) {
            setExpanded(false)
            windowManager.removeView(container)
            attached = false
        }
    }

    /**
     * The key is the tag followed by the suffix; an untagged target stores nothing.
     */
    public fun savePoint(key: String, point: Point) {
        if (getTag() != null) {
            App.pref.setPoint(landscape, getTag() + key, point)
        }
    }

    // Stored values larger than the current screen are ignored.
    public fun loadPoint(key: String): Point? {
        val tag = getTag() ?: return null
        val point = App.pref.getPoint(landscape, tag + key)
        if (point != null) {
            val screen = getScreenSize()
            // A stored point is kept only if it fits the current screen on both axes; for example,
            // (1200, 300) on a 1080-wide screen returns null, and callers fall back to the policy.
            if (point.x <= screen.x && point.y <= screen.y) return point
        }
        return null
    }

    /**
     * A tag that is not a String makes this cast throw.
     */
    public fun getTag(): String? = target.tag as String?

    public fun getViewSize(): Point = Point(target.width, target.height)

    public fun getWindowPosition(): Point {
        return Point(layoutParams.x, layoutParams.y)
    }

    /**
     * fullScreen chooses the full screen size over the regular one, matching the layout flags
     * chosen for that mode.
     */
    public fun getScreenSize(): Point {
        val size = if (fullScreen) ScreenUtils.getFullScreenSize(windowManager)
                else ScreenUtils.getScreenSize(windowManager)
        return Point(size.x, size.y)
    }

    public fun getTarget(): T = target

    public fun clearChildFocus(childId: Int) {
        getTarget().findViewById<View>(childId).clearFocus()
    }

    public fun isAttached(): Boolean = attached

    /**
     * Fading in adds the window first so the animation is visible. Starting from params.alpha lets
     * an interrupted fade continue from its current alpha.
     */
    public fun animateAlpha(fadeOut: Boolean, duration: Long = 200L, startDelay: Long? = null) {
        alphaAnimator?.let { a -> a.removeAllListeners(); a.cancel() }
        if (!fadeOut) addToWindow()
        val params = layoutParams
        // All handlers stay locked until the end listener unlocks them.
        disableAllTouchListeners()
        AnimationUtils.createFloatAnimation(
            duration,
            DecelerateInterpolator(),
            { a -> setAlpha(a) },
            null,
            *floatArrayOf(params.alpha, if (fadeOut) 0f else 1f)
        ).also { animator ->
            startDelay?.let { animator.startDelay = it }
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(a: Animator) {
                    // A fade-out removes the window once it reaches 0.
                    if (fadeOut) removeFromWindow()
                    enableAllTouchListeners()
                }
                override fun onAnimationCancel(a: Animator) {}
                override fun onAnimationRepeat(a: Animator) {}
                override fun onAnimationStart(a: Animator) {}
            })
            alphaAnimator = animator
            animator.start()
        }
    }

    /**
     * The default start is read when the call is made, from the current window position.
     */
    public fun animateLocation(endPosition: Point, startPosition: Point = getWindowPosition(), duration: Long = 200L) {
        locationAnimator?.let { a -> a.removeAllListeners(); a.cancel() }
        // Every frame calls moveWindow, and the end listener unlocks the handlers.
        disableAllTouchListeners()
        AnimationUtils.createPointAnimation(
            duration,
            LinearInterpolator(),
            { moveWindow(layoutParams, it) },
            null,
            intArrayOf(startPosition.x, endPosition.x),
            intArrayOf(startPosition.y, endPosition.y)
        ).also { animator ->
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(a: Animator) { enableAllTouchListeners() }
                override fun onAnimationCancel(a: Animator) {}
                override fun onAnimationRepeat(a: Animator) {}
                override fun onAnimationStart(a: Animator) {}
            })
            locationAnimator = animator
            animator.start()
        }
    }

    /**
     * Clearing FLAG_NOT_FOCUSABLE lets the window take key input, which an EditText inside needs
     * for the keyboard.
     */
    private fun setFocusable(focusable: Boolean) {
        if (focusable) {
            layoutParams.flags = layoutParams.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE.inv()
        } else {
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        }
        updateLayout()
    }

    public fun setAlpha(alpha: Float) {
        applyAlpha(layoutParams, alpha)
    }

    private fun applyAlpha(params: WindowManager.LayoutParams, alpha: Float) {
        params.alpha = alpha
        updateLayout()
    }

    /**
     * Does nothing before the window is added; the changes stay in layoutParams and apply when
     * addView runs.
     */
    private fun updateLayout() {
        if (container.windowToken != null) {
            windowManager.updateViewLayout(container, layoutParams)
        }
    }

    /**
     * Only the move handlers are toggled; resize handlers stay usable while expanded.
     */
    private fun setExpanded(value: Boolean) {
        if (expanded != value) {
            expanded = value
            if (value) disableTouchListeners() else enableTouchListeners()
        }
    }

    public fun toggleExpanded() {
        if (expanded) collapse() else expand()
    }

    /**
     * Restores the stored or policy size and position that applied before expanding.
     */
    private fun collapse() {
        if (expanded) {
            setExpanded(false)
            applyResize()
            restorePosition()
        }
    }

    public fun expand() {
        if (!expanded) {
            setExpanded(true)
            val fullScreenSize = getScreenSize()
            // Only edits the params; resizeViewAndWindow below pushes the position and size
            // together.
            setPosition(layoutParams, Point(0, 0))
            resizeViewAndWindow(fullScreenSize)
        }
    }

    /**
     * Sets the fields without pushing them; callers follow with updateLayout.
     */
    private fun setPosition(params: WindowManager.LayoutParams, position: Point) {
        params.apply { x = position.x; y = position.y }
    }

    private fun setSize(params: WindowManager.LayoutParams, size: Point) {
        params.apply { width = size.x; height = size.y }
    }

    public fun setChildClickListener(childId: Int, tapAction: (View) -> Unit) {
        val child = getTarget().findViewById<View>(childId)
        // An id not found in the target is ignored.
        child?.setOnClickListener(ClickBlockListener(tapAction))
    }

    @SuppressLint("ClickableViewAccessibility")
    public fun setupEditText(id: Int) {
        getTarget().findViewById<EditText>(id)?.let { setupFocusListener(it) }
    }

    // While the field has focus the window takes focus, and a touch on the container clears it;
    // the keyboard goes when the field loses focus.
    @SuppressLint("ClickableViewAccessibility")
    public fun setupFocusListener(field: View) {
        field.setOnFocusChangeListener { view, focused ->
            setFocusable(focused)
            if (focused) {
                // Returning false lets the touch still reach the container's children after the
                // field's focus is cleared.
                container.setOnTouchListener { _, _ -> field.clearFocus(); false }
            } else {
                container.setOnTouchListener(null)
                DeviceInfo.hideKeyboard(view)
            }
        }
    }

    public fun addFlingListener(viewId: Int, edgePadding: Int, dropCallback: DropCallback?) {
        getTarget().findViewById<View>(viewId)?.let { v ->
            v.setOnTouchListener(OnFlingTouchListener(object : FlingCallback {
                // The screen is widened by two edge paddings, so the window can travel edgePadding
                // past either side. Handler points are shifted back by edgePadding: with a padding
                // of 20, a handler x of 0 puts the window at x -20.
                override val screenSize: Point get() = getScreenSize().plus(Point(edgePadding * 2, 0))
                override val pressedProperty: Point get() = getWindowPosition()
                override val staticProperty: Point get() = getViewSize()
                override fun onDragStart(point: Point) {
                    dropCallback?.onStart(point)
                }
                override fun onDragMove(point: Point) {
                    dropCallback?.onMove(point)
                    moveWindow(layoutParams, point.minus(Point(edgePadding, 0)))
                }
                override fun onDragEnd(point: Point) {
                    // A missing callback counts as accepting the drop.
                    val allow = dropCallback?.canEnd(point) != false
                    if (!allow) {
                        // A rejected drop returns the window to its resolved position, and nothing
                        // is saved.
                        restorePosition()
                        return
                    }
                    savePoint("_move_touch_listener", point.minus(Point(edgePadding, 0)))
                    notifyTouchListenersOnLayout()
                }
                override fun canSwipe(startPosition: Point, endPosition: Point): Boolean =
                    dropCallback?.canDrop(startPosition, endPosition) ?: true
            })
            .also { touchListeners.add(it) })
        }
    }

    /**
     * A plain move handler; it works like the fling handler but without the edge padding offset.
     */
    public fun addTouchListener(viewId: Int, callback: DragCallback? = null) {
        getTarget().findViewById<View>(viewId)?.let { v ->
            v.setOnTouchListener(
                TouchHandler(object : app.overlay.touch.TouchCallback {
                    override val pressedProperty: Point get() = getWindowPosition()
                    override val staticProperty: Point get() = getViewSize()
                    override fun onDragMove(point: Point) {
                        callback?.onMove(point)
                        moveWindow(layoutParams, point)
                    }
                    override fun onDragStart(point: Point) { callback?.onStart(point) }
                    override fun onDragEnd(point: Point) {
                        if (callback?.canEnd(point) != false) {
                            savePoint("_move_touch_listener", point)
                            notifyTouchListenersOnLayout()
                        } else {
                            restorePosition()
                        }
                    }
                    override val screenSize: Point get() = this@BubbleView.getScreenSize()
                })
                .also { touchListeners.add(it) })
        }
    }

    /**
     * Resize handlers go into passiveListeners, so expanding does not lock them.
     */
    public fun addPassiveTouchListener(viewId: Int, callback: DragCallback? = null) {
        getTarget().findViewById<View>(viewId)?.let { v ->
            v.setOnTouchListener(TouchHandler(ResizeTouchCallback(callback))
                .also { passiveListeners.add(it) })
        }
    }

    /**
     * Used by setExpanded, so these calls affect the move handlers only.
     */
    private fun disableTouchListeners() { for (l in touchListeners) l.lockTouch() }
    private fun enableTouchListeners() { for (l in touchListeners) l.unlockTouch() }
    /**
     * Used around animations, so these calls affect both lists.
     */
    private fun disableAllTouchListeners() { forEachTouchListener { it.lockTouch() } }
    private fun enableAllTouchListeners() { forEachTouchListener { it.unlockTouch() } }

    private fun moveWindow(params: WindowManager.LayoutParams, position: Point) {
        setPosition(params, position)
        updateLayout()
    }

    private fun resizeWindow(params: WindowManager.LayoutParams, size: Point) {
        setSize(params, size)
        updateLayout()
    }

    /**
     * Sizes both the window and the target, so the container's WRAP_CONTENT matches the window.
     */
    private fun resizeViewAndWindow(size: Point) {
        resizeWindow(layoutParams, size)
        ViewUtils.setSize(getTarget(), size.x, size.y)
    }

    // Sizes the window to the space between its position and the bottom-right screen corner.
    private fun mirrorPosition() {
        val screen = getScreenSize()
        // For example, a 1080 by 1920 screen with the window at (100, 300) gives the window a size
        // of (980, 1620).
        val mirrored = Point(screen.x - layoutParams.x, screen.y - layoutParams.y)
        resizeWindow(layoutParams, mirrored)
    }
}
