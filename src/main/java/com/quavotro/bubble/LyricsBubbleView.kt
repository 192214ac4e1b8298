/*
 * Coordinates four overlay windows: a lyrics panel, a small draggable circle, a settings panel and
 * a bottom close target. Collapsing and expanding swap the panel and the circle through alpha and
 * location animations. They also keep the stored expanded flag and the ad controller's pause and
 * resume in step. Dragging the circle shows the close target after a short delay, in portrait
 * only, and a drag that ends inside the target's removal area removes the circle. Each change to
 * which bubbles are attached ends in notifyStateChanged, which reports only real transitions to
 * the listener.
 */
package com.quavotro.bubble

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import app.banner.BannerEventListener
import app.banner.model.BannerRequest
import app.banner.model.BannerResult
import app.overlay.gesture.DropCallback
import app.util2.Point
import app.util2.scaleInt
import com.quavotro.App
import com.quavotro.ads.AdController
import com.quavotro.utils.ScreenUtils
import com.quavotro.views.bubble.CircleView
import com.quavotro.views.bubble.CloseBottomView
import com.quavotro.views.bubble.LyricsView
import com.quavotro.views.bubble.LyricsViewPresenterMediator
import com.quavotro.views.bubble.SettingView
import io.quavotro.R

class LyricsBubbleView(context: Context) : BannerEventListener {

    /**
     * Status bar height, read on each use, as it may differ between orientations; offsetPoint uses
     * it as the base for y.
     */
    private val statusBarHeight get() = ScreenUtils.getStatusBarHeight()
    /**
     * Null until initAdController and again after releaseAdController; outside those two methods
     * every use is a safe call, so the bubbles keep working without ads.
     */
    var adController: AdController? = null
    val mBubbleLyricsView: BubbleView<LyricsView>
    private val circleBubble: BubbleView<CircleView>
    private val settingBubble: BubbleView<SettingView>
    /**
     * Not counted by isAnyBubbleShown, so attaching or removing the close target never changes the
     * reported visibility.
     */
    private val closeBubble: BubbleView<CloseBottomView>
    /**
     * Read from the configuration in init and in onConfigurationChanged; while it is true, the
     * close target is neither scheduled nor hidden.
     */
    private var landscape: Boolean
    private var listener: OnVisibilityListener? = null

    init {
        mBubbleLyricsView = createBubbleLyricsView(context)
        circleBubble = createCircleBubble(context)
        settingBubble = createBubbleSettingView(context)
        closeBubble = createBubbleCloseView(context)
        landscape = ScreenUtils.isLandscape(context.resources.configuration)
        // These listeners capture the bubble fields but run only on clicks, after all four fields
        // are assigned.
        circleBubble.setChildClickListener(R.id.buttonMove) { expandToLyrics() }
        mBubbleLyricsView.setChildClickListener(R.id.buttonCollapsed) { collapseToCircle() }
        mBubbleLyricsView.setupEditText(R.id.editSearh)
    }

    fun setVisibilityListener(listener: OnVisibilityListener) {
        this.listener = listener
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        landscape = ScreenUtils.isLandscape(newConfig)
        mBubbleLyricsView.onConfigurationChanged(newConfig)
        circleBubble.onConfigurationChanged(newConfig)
        settingBubble.onConfigurationChanged(newConfig)
        closeBubble.onConfigurationChanged(newConfig)
    }

    fun canHandleIntent(intent: Intent): Boolean {
        return App.lyrics.handleIntent(intent)
    }

    /**
     * A circle hidden through setCircleVisible stays attached, so it still counts as shown.
     */
    fun isAnyBubbleShown() = circleBubble.isAttached() || mBubbleLyricsView.isAttached() || settingBubble.isAttached()

    /**
     * Stores the flag in preferences; expandToLyrics and applyVisibility pass true, and
     * collapseToCircle passes false.
     */
    fun setAppVisible(visible: Boolean) {
        App.pref.setCurrentExpanded(visible)
    }

    private fun setCircleVisible(visible: Boolean) {
        // Only the view's visibility changes; the window stays attached.
        circleBubble.getTarget().visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun search(query: String) {
        App.lyrics.showTitle(query)
    }

    fun destroy() {
        // The pending close-target runnable is cancelled first, so it cannot add the close window
        // again after that window is removed below.
        App.handler.removeCallbacks(mShowCloseViewRunnable)
        adController?.destroy()
        mBubbleLyricsView.removeFromWindow()
        circleBubble.removeFromWindow()
        settingBubble.removeFromWindow()
        closeBubble.removeFromWindow()
        // Undoes the setCallback made in createBubbleLyricsView.
        LyricsViewPresenterMediator.asPresenter().removeCallback(mBubbleLyricsView.getTarget())
    }

    fun applyVisibility(visible: Boolean) {
        // With the circle showing, a show request expands it and a hide request only shakes it.
        // With neither bubble attached, the panel is added only if asked to show.
        if (circleBubble.isAttached()) {
            if (visible) expandToLyrics()
            else circleBubble.getTarget().startShakeAnimation()
        } else if (!mBubbleLyricsView.isAttached() && visible) {
            // Resetting alpha to 1 makes the panel appear at full opacity even after an earlier
            // alpha animation; it is then attached and ads resume.
            setAppVisible(true)
            mBubbleLyricsView.setAlpha(1f)
            mBubbleLyricsView.addToWindow()
            adController?.resume()
        }
        notifyStateChanged()
    }

    fun initAdController() {
        // The controller is created only once; further calls do nothing until releaseAdController
        // clears the field.
        if (adController == null) {
            adController = AdController(mBubbleLyricsView.getTarget().context)
            val bannerRequest = BannerRequest(
                R.string.admob_native_dialog_id,
                AdController.BannerKind.NativeBanner,
                this,
                30000L
            )
            // Ads resume now only if the panel is already shown; otherwise applyVisibility or
            // expandToLyrics resumes them later.
            if (mBubbleLyricsView.isAttached()) {
                adController!!.resume()
            }
            // Banner id 2 is the only id that onBannerEvent accepts.
            adController!!.createBanner(2, bannerRequest)
        }
    }

    fun releaseAdController() {
        if (adController != null) {
            // The ad view is removed from the panel before the controller is destroyed; nulling
            // the field lets initAdController create a new one.
            mBubbleLyricsView.getTarget().hideAds()
            adController!!.destroy()
            adController = null
        }
    }

    fun isExpanded() = isExpanded

    private fun showCloseView() {
        closeBubble.addToWindow()
        closeBubble.getTarget().show()
    }

    override fun onBannerEvent(
        bannerId: Int,
        result: BannerResult
    ) {
        // Failures and other banner ids are ignored; only a success for banner 2 puts its ad view
        // into the panel.
        if (bannerId == 2) {
            if (result is BannerResult.SuccessResult<*>) {
                mBubbleLyricsView.getTarget().showAd(result.successResult.adView)
            }
        }

    }

    fun collapseIfLyricsShown() {
        if (mBubbleLyricsView.isAttached()) {
            collapseToCircle()
        }
    }

    /**
     * A single lazy instance, so the removeCallbacks calls in hideCloseView and destroy cancel the
     * same object that scheduleShowCloseView posted.
     */
    private val mShowCloseViewRunnable by lazy {
        Runnable {
            showCloseView()
        }
    }

    fun scheduleShowCloseView(delay: Long = 100L) {
        // Nothing is posted in landscape, matching hideCloseView, which also does nothing then.
        if (!landscape) App.handler.postDelayed(mShowCloseViewRunnable, delay)
    }

    /**
     * Collapses the view to show only the circle icon.
     */
    private fun collapseToCircle() {
        // Ads pause and the search field loses focus before the panel goes away.
        adController?.pause()
        mBubbleLyricsView.clearChildFocus(R.id.editSearh)
        setAppVisible(false)
        val lyricsWindowPosition = mBubbleLyricsView.getWindowPosition()
        val lyricsSize = mBubbleLyricsView.getViewSize()
        val circleSize = circleBubble.resolveResizeSize()
        // Lines up the circle's bottom with the panel's bottom. Example: panel at (0, 200) with
        // height 800 and circle height 150 gives (0, 850).
        val targetLyricsPosition = lyricsWindowPosition + Point(0, lyricsSize.y - circleSize.y)
        val circleMovePosition = circleBubble.resolveMovePosition()
        // The first argument is true for the bubble being left and false for the one being
        // entered, the reverse of expandToLyrics.
        mBubbleLyricsView.animateAlpha(true, 1L)
        circleBubble.animateAlpha(false)
        circleBubble.animateLocation(circleMovePosition, targetLyricsPosition)
        // The settings panel closes together with the lyrics panel.
        settingBubble.removeFromWindow()
    }

    /**
     * Expands the view to show the lyrics content.
     */
    private fun expandToLyrics() {
        adController?.resume()
        setAppVisible(true)
        val circleSize = circleBubble.getViewSize()
        val lyricsMovePosition = mBubbleLyricsView.resolveMovePosition()
        val lyricsResizeSize = mBubbleLyricsView.resolveResizeSize()
        // Shifts the panel's resolved position down by panel height minus circle height so the
        // bottoms line up. Example: (0, 100) with resize height 900 and circle height 150 gives
        // (0, 850).
        val circleMovePosition = lyricsMovePosition + Point(0, lyricsResizeSize.y - circleSize.y)
        circleBubble.animateAlpha(true)
        circleBubble.animateLocation(circleMovePosition)
        // The panel's alpha animation starts 150 ms after the circle's.
        mBubbleLyricsView.animateAlpha(false, startDelay = 150L)
    }

    private fun createBubbleLyricsView(context: Context): BubbleView<LyricsView> {
        val lyricsView = LyricsView(context).apply {
            tag = "lyrics_view"
            // Opening settings attaches that bubble and reports the possible state change.
            setOnSettingClickListener {
                settingBubble.addToWindow()
                notifyStateChanged()
            }
        }
        // Registered here and removed again in destroy.
        LyricsViewPresenterMediator.asPresenter().setCallback(lyricsView)
        return BubbleView(context, lyricsView, LyricsSizeProvider()).apply {
            addPassiveTouchListener(R.id.buttonCollapsed)
            addPassiveTouchListener(R.id.rootView)
            addPassiveTouchListener(R.id.buttonCollapseCurrent)
            addPassiveTouchListener(R.id.buttonSettings)
            addTouchListener(R.id.buttonResize)
            // Inside apply, this is the BubbleView, so toggleExpanded is the bubble's own method
            // and not related to this class's isExpanded flag.
            setChildClickListener(R.id.rootView) { this.toggleExpanded() }
            setChildClickListener(R.id.buttonResize) { this.toggleExpanded() }
            lyricsView.setEditViewListener { setupFocusListener(it) }
        }
    }

    private fun createBubbleSettingView(context: Context): BubbleView<SettingView> {
        return BubbleView(context, SettingView(context).apply {
            tag = "setting_view"
        }).apply {
            addPassiveTouchListener(R.id.rootView)
            // Closing removes the settings window and reports, which ends the expanded state if no
            // other bubble is attached.
            setChildClickListener(R.id.buttonClose) {
                removeFromWindow()
                notifyStateChanged()
            }
        }
    }

    private fun createCircleBubble(context: Context): BubbleView<CircleView> {
        return BubbleView(context, CircleView(context).apply { tag = "circle_view" }, CirclePositionProvider()).apply {
            // Passes the negated x offset; offsetPoint adds defaultOffset.x back when it maps
            // callback points into the close view's frame.
            addFlingListener(R.id.buttonMove, -defaultOffset.x, object : DropCallback() {

                override fun canEnd(point: Point): Boolean {
                    hideCloseView()
                    // A drag that ends on the close target removes the circle and is refused, so
                    // its position is not saved.
                    val result = if (isPointInCloseBubble(point)) {
                        circleBubble.removeFromWindow()
                        notifyStateChanged()
                        false
                    } else true
                    // Visibility is restored in either outcome, undoing any hiding by the close
                    // view's callback during the drag.
                    setCircleVisible(true)
                    return result
                }

                override fun onStart(point: Point) {
                    // The close target appears after the default 100 ms delay, in portrait only.
                    scheduleShowCloseView()
                }

                override fun onMove(point: Point) {
                    // Keeps the close view tracking the circle's position in the close view's own
                    // frame.
                    closeBubble.getTarget().updateBubbleCirclePoint(offsetPoint(point))
                }

                override fun canDrop(startPosition: Point, endPosition: Point): Boolean {
                    // Refuses a drop that began inside the removal area; the close target is
                    // hidden in that case and whenever the end point lies outside it.
                    val start = isPointInCloseBubble(startPosition)
                    if (start || !isPointInCloseBubble(endPosition)) hideCloseView()
                    return !start
                }

            })
        }
    }

    private fun createBubbleCloseView(context: Context): BubbleView<CloseBottomView> {
        return BubbleView(context, CloseBottomView(context).apply {
            // Lets the close view hide or show the circle while a drag is over it.
            setBubbleCircleVisibleCallback { setCircleVisible(it) }
        }, EdgePositionProvider(), true)
    }

    private fun hideCloseView() {
        if (!landscape) {
            App.handler.removeCallbacks(mShowCloseViewRunnable)
            // The window is removed only when the hide call runs its completion callback.
            closeBubble.getTarget().hide {
                closeBubble.removeFromWindow()
            }
        }
    }

    private fun isPointInCloseBubble(point: Point): Boolean {
        return closeBubble.getTarget().isInsideRemovalArea(offsetPoint(point))
    }

    private fun offsetPoint(point: Point): Point {
        // Maps a fling point into the close view's frame. Example: status bar height 60 and point.y
        // = 300 give y = 360.
        return Point(point.x + defaultOffset.x, statusBarHeight + point.y)
    }

    private var isExpanded = false
    private fun notifyStateChanged() {

        // Flips only on a real change, so repeated calls with the same attachment state never
        // notify twice; for example, opening settings while the panel is shown stays silent.
        if (isExpanded != isAnyBubbleShown()) {
            isExpanded = !isExpanded

            listener?.onVisibilityChanged(isExpanded)
        }
    }

    companion object {

        /**
         * Recomputed through scaleInt on each access; CirclePositionProvider also returns it as
         * the circle's snap position.
         */
        val defaultOffset: Point
            get() = Point((-15).scaleInt(), 10.scaleInt())

        interface OnVisibilityListener {
            fun onVisibilityChanged(isVisible: Boolean)
        }
    }

}
