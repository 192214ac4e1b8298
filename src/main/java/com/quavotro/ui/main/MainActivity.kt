/*
 * Hosts the main screen: a tab pager plus two nested sliding panels, an outer player panel and an
 * inner queue panel, whose listeners keep each other's dragging switched off so only one panel
 * moves at a time. In each panel listener, offset 0 means fully expanded and 1 fully collapsed. A
 * drag on the player panel fades, shrinks and lifts the main content, and reaching full expansion
 * runs any action queued by runWhenExpanded. Deep links and history clicks start purchase screens
 * or playback, while license results and EventBus license events switch ads on or off in the
 * playback fragment. onCreate must look up both fragments before initUi, since every listener and
 * the license check use them.
 */
package com.quavotro.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import app.data.queue.loadProviders
import app.core.di.inject.Injector
import app.permission.notification.NotificationPermissionGate
import app.player.showLyrics
import app.ui.callbacks.MainBaseActivity
import app.ui.fragment.BaseListFragment
import app.util2.IntentHelper
import app.util2.scaleInt
import app.util2.io
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.data.model.HistoryItem
import com.quavotro.helper.PlayHistoryHelper
import com.quavotro.purchase.GooglePlayChecker
import com.quavotro.purchase.model.License
import com.quavotro.ui.PermissionActivity
import com.quavotro.ui.main.tabs.MotionTab
import com.quavotro.ui.main.tabs.fragment.QueueFragment
import com.quavotro.views.ViewPager
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.obrora.music.helper.LicenseChecker
import io.quavotro.R
import app.databinding.MainBinding
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Observable
import java.util.Observer

class MainActivity : MainBaseActivity(), Observer {

    /**
     * Both fragments are lateinit and assigned in onCreate; touching them earlier throws.
     */
    private lateinit var mPlaybackFragment: PlaybackFragment
    private lateinit var mQueueFragment: QueueFragment

    private lateinit var mBinding: MainBinding
    lateinit var notificationPermissionUseCase: NotificationPermissionGate

    /**
     * Nullable caches start as null, so the first call of each setter always applies its value to
     * the view; later calls with an unchanged value do nothing.
     */
    private var lastPanelOffset: Float? = null
    private var rootHidden: Boolean? = null
    private var queuePanelSlidingEnabled: Boolean? = null
    private var playerPanelSlidingEnabled: Boolean? = null
    /**
     * Set by runWhenExpanded and consumed by runPendingAction once the player panel reaches offset
     * 0; only one action is held, so a newer call replaces an older one.
     */
    private var pendingAction: (() -> Unit)? = null
    private var historyItemDisposable: Disposable? = null
    private var playHistoryDisposable: Disposable? = null

    private val playerPanelListener =
        object : SlidingUpPanelLayout.PanelSlideListener {

            private var previousOffset = 1f

            // The first two branches fire on reaching an end; the last two fire on leaving an end.
            // For example, a drag from 1 to 0.9 shows the lyrics panel, and a drag from 0 to 0.1
            // hides it.
            override fun onPanelSlide(panel: View, offset: Float) {
                val prev = previousOffset
                if (prev == offset) return

                when {
                    offset == 0f -> {
                        mPlaybackFragment.setPanelsExpanded(true)
                        runPendingAction()
                    }
                    offset == 1f -> mPlaybackFragment.setPanelsExpanded(false)
                    prev == 0f -> mPlaybackFragment.showLyricsPanel(false)
                    prev == 1f -> mPlaybackFragment.showLyricsPanel(true)
                }

                previousOffset = offset

                // The queue panel may only be dragged while the player panel is fully expanded.
                setQueuePanelSlidingEnabled(offset == 0f)
                updatePlayerPanelOffset(offset)
                mPlaybackFragment.onSlideOffset(offset)
            }

            override fun onPanelExpanded(panel: View) {
                setQueuePanelSlidingEnabled(true)
            }

            override fun onPanelCollapsed(panel: View) {
                setQueuePanelSlidingEnabled(false)
            }

            override fun onPanelAnchored(panel: View) {}

            // Rebuilds state from the panel's current position when no slide callback has fired
            // yet; an expanded panel maps to offset 0, otherwise 1.
            fun syncState() {
                val expanded = findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).isPanelExpanded
                setQueuePanelSlidingEnabled(expanded)

                val offset = if (findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).isPanelExpanded) 0f else 1f
                updatePlayerPanelOffset(offset)
                mPlaybackFragment.onSlideOffset(offset)
            }
        }

    private val queuePanelListener =
        object : SlidingUpPanelLayout.PanelSlideListener {

            private var previousOffset = 1f

            // The end and leaving-end branches follow the same pattern as the player listener,
            // telling the queue fragment when it opens or closes.
            override fun onPanelSlide(panel: View, offset: Float) {
                val prev = previousOffset
                if (prev == offset) return

                when {
                    offset == 0f -> mQueueFragment.refreshIfVisible(true)
                    offset == 1f -> mQueueFragment.refreshIfVisible(false)
                    prev == 0f -> mQueueFragment.onPanelExpandedChanged(false)
                    prev == 1f -> mQueueFragment.onPanelExpandedChanged(true)
                }

                previousOffset = offset

                // The player panel is unlocked only when the queue panel is fully collapsed, so
                // the outer panel cannot be dragged while the queue is even partly open.
                val enabled = offset == 1f

                // Offsets at or below 0.6 mean the queue is mostly open; for example, 0.5 passes
                // true and 0.8 passes false.
                mPlaybackFragment.updateKeyboardState(offset <= 0.6f)

                setPlayerPanelSlidingEnabled(enabled)
            }

            override fun onPanelExpanded(panel: View) {
                setPlayerPanelSlidingEnabled(false)
            }

            override fun onPanelCollapsed(panel: View) {
                setPlayerPanelSlidingEnabled(true)
            }

            override fun onPanelAnchored(panel: View) {}

            fun syncState() {
                setPlayerPanelSlidingEnabled(!findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel).isPanelExpanded)
            }
        }

    fun handleDeepLink(intent: Intent?) {
        // Only a URI whose host is premium_screen opens the purchase screen. Its first path
        // segment becomes the source, for example /promo gives "promo", and no segment gives null.
        val uri = intent?.data ?: return
        if (uri.host != "premium_screen") return
        openDeepLink(uri.pathSegments.getOrNull(0))
    }

    fun checkLicense() {
        val checker = GooglePlayChecker.createForActivity(this, listOf("quavotro_premium"))
        val licenseChecker = LicenseChecker(this, App.pref.preferences, checker, lifecycle)

        // The locally stored result is applied at once so ads are right before loadPrice answers;
        // its callback then applies the result again.
        updatePlaybackForLicense(licenseChecker.localResult("quavotro_premium").isPurchased)

        licenseChecker.loadPrice("quavotro_premium") {
            updatePlaybackForLicense(it.isPurchased)
        }
    }

    /**
     * The field is cleared before the action runs, so an action that calls runWhenExpanded again
     * is not repeated or lost.
     */
    fun runPendingAction() {
        pendingAction?.let { action ->
            pendingAction = null
            action()
        }
    }

    /**
     * If the player panel is collapsed, the action waits until the slide listener sees offset 0. A
     * null action still expands the panel and also clears any action that was waiting.
     */
    fun runWhenExpanded(action: (() -> Unit)? = null) {
        if (findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).isPanelExpanded) {
            action?.invoke()
        } else {
            pendingAction = action
            findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).expandPanel()
        }
    }

    fun getCurrentTabFragment(): BaseListFragment<*, *>? {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // Returns null when the pager's adapter is not a MotionTab.TabPagerAdapter.
        return (viewPager.adapter as? MotionTab.TabPagerAdapter)?.getCachedFragment(viewPager.currentItem)
    }

    fun subscribeHistoryItem(item: HistoryItem) {
        // The earlier subscription is disposed first, so only the most recent history click goes
        // on to playback.
        historyItemDisposable?.dispose()
        historyItemDisposable = item
            .loadProviders()
            .io()
            .subscribe({
                handleHistoryItemClick(item)
            }, {
                // errors are ignored
            })
    }

    fun handleHistoryItemClick(item: HistoryItem) {
        item.showLyrics()

        // Items that already have a player intent play at once; all others first expand the player
        // panel and play after it opens.
        if (item.hasPlayerIntent()) {
            playHistoryItem(item)
        } else {
            runWhenExpanded { playHistoryItem(item) }
        }
    }

    fun playHistoryItem(item: HistoryItem) {
        // Disposing the previous play request keeps only the newest one able to change the bubble
        // state.
        playHistoryDisposable?.dispose()
        playHistoryDisposable = PlayHistoryHelper(this, item)
            .playElsePauseObservable()
            .io()
            .subscribe({ isPlayerOpened -> applyBubbleState(isPlayerOpened) }, {
                // errors are ignored
            })
    }

    fun bindAudio(audio: Audio) {
        mBinding.setAudio(audio)
        // Executes the pending bindings now instead of waiting for the next frame, so the new
        // audio shows immediately.
        mBinding.executePendingBindings()
    }

    /**
     * Worked values, with h as the root height: at 1, alpha 1, both scales 1 and translation 0. At
     * 0.5, alpha 1, scaleY 0.75, scaleX 2/3 and translation -0.375h. At 0, the root is invisible
     * with alpha 0, scaleY 0.5, scaleX 1/3 and translation -0.75h.
     */
    fun updatePlayerPanelOffset(offset: Float) {
        // Repeated offsets are skipped, which keeps redundant view property writes out of each
        // slide callback.
        if (lastPanelOffset == offset) return
        lastPanelOffset = offset

        val visibility = View.VISIBLE
        val hidden = offset == 0f

        val root = findViewById<ConstraintLayout>(R.id.root)
        if (rootHidden != hidden) {
            root.visibility = if (hidden) View.INVISIBLE else visibility
        }

        val scale = (offset + 1f) / 2f

        // Alpha stays at 1 for the top half of the range and falls linearly to 0 below it; for
        // example, 0.25 gives alpha 0.5.
        root.alpha = if (offset <= 0.5f) offset * 2f else 1f
        root.scaleY = scale
        root.translationY = root.height * (scale + offset - 2f) / 2f
        root.scaleX = (offset * 2f + 1f) / 3
    }

    fun setQueuePanelSlidingEnabled(enabled: Boolean) {
        if (queuePanelSlidingEnabled != enabled) {
            queuePanelSlidingEnabled = enabled
            findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel).setSlidingEnabled(enabled)
        }
    }

    fun setPlayerPanelSlidingEnabled(enabled: Boolean) {
        if (playerPanelSlidingEnabled != enabled) {
            playerPanelSlidingEnabled = enabled
            findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).setSlidingEnabled(enabled)
        }
    }

    fun updatePlaybackForLicense(z: Boolean) {
        // True removes ads from the playback fragment and false loads them.
        if (z) mPlaybackFragment.destroyAds() else mPlaybackFragment.loadAds()
    }

    /**
     * The queue panel is closed before the player panel, then the player panel. The activity only
     * closes when a tab fragment exists and navigateUp() is false. Otherwise back is consumed and
     * nothing happens.
     */
    override fun onBackPressed() {
        val queuePanel = findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel)
        when {
            queuePanel.isPanelExpanded -> queuePanel.collapsePanel()

            findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).isPanelExpanded -> {
                findViewById<SlidingUpPanelLayout>(R.id.slidingPanel).collapsePanel()
            }

            else -> {
                val fragment = getCurrentTabFragment()
                if (fragment != null && !fragment.navigateUp()) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onStart reads notificationPermissionUseCase, a lateinit that must be assigned before
        // then.
        Injector.inject(this)

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // These casts throw if the layout lacks either fragment or holds another type under those
        // ids.
        mPlaybackFragment = supportFragmentManager.findFragmentById(R.id.playbackFragment) as PlaybackFragment
        mQueueFragment = supportFragmentManager.findFragmentById(R.id.queueFragment) as QueueFragment

        initUi()

        // The activity receives playlist notifications through update() from this point on.
        PlayingService.playlist.addObserver(this)
        handleDeepLink(intent)

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        playHistoryDisposable?.dispose()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLicenseChanged(license: License) {
        // License values other than PREMIUM and FREE are ignored.
        when (license) {
            License.PREMIUM -> updatePlaybackForLicense(true)
            License.FREE -> updatePlaybackForLicense(false)
            else -> {}
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    override fun onStart() {
        super.onStart()

        // When the prompt is needed, the permission screen opens and this activity finishes, so
        // the main screen is not kept behind it.
        if (PermissionActivity.shouldShowPermissionPrompt(this, notificationPermissionUseCase)) {
            openPermissionScreen()
            finish()
        }
    }

    fun setupSlidingPanels() {
        val slidingPanel = findViewById<SlidingUpPanelLayout>(R.id.slidingPanel)
        // The listener is attached before the sync so that later slides update the same cached
        // state that syncState sets up.
        slidingPanel.setPanelSlideListener(playerPanelListener)

        slidingPanel.setPanelHeight(scaleInt(94))
        slidingPanel.setRightTouchOffset(scaleInt(145))
        slidingPanel.setIgnoreRightTouchOnlyDownUp(true)
        slidingPanel.setIgnoreTouchOnlyUpDown(true)

        // A panel not yet laid out has no settled expanded state, so the sync waits for the first
        // layout pass.
        if (ViewCompat.isLaidOut(slidingPanel) && !slidingPanel.isLayoutRequested) {
            playerPanelListener.syncState()
        } else {
            slidingPanel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself, so the sync runs only on the first layout
                    // change.
                    v.removeOnLayoutChangeListener(this)
                    playerPanelListener.syncState()
                }
            })
        }

        val slidingQueuePanel = findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel)
        // A height of zero leaves no visible strip of the collapsed queue panel.
        slidingQueuePanel.setPanelHeight(0)
        slidingQueuePanel.setTouchableEverywhere(true)
        slidingQueuePanel.setPanelSlideListener(queuePanelListener)

        if (ViewCompat.isLaidOut(slidingQueuePanel) && !slidingQueuePanel.isLayoutRequested) {
            queuePanelListener.syncState()
        } else {
            slidingQueuePanel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    queuePanelListener.syncState()
                }
            })
        }
    }

    fun initUi() {
        setupViewPager()
        setupSlidingPanels()
        checkLicense()
    }

    fun setupViewPager() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        findViewById<MotionTab>(R.id.motionTab).setViewPager(viewPager)
        // The pager is handed to MotionTab before it has an adapter, and the off-screen page limit
        // is tied to the number of tabs.
        viewPager.adapter = findViewById<MotionTab>(R.id.motionTab).TabPagerAdapter(supportFragmentManager)
        viewPager.offscreenPageLimit = findViewById<MotionTab>(R.id.motionTab).tabCount
        viewPager.setScrollDurationFactor(1.6)
        viewPager.setScrollSpeed(1.6f)
    }

    /**
     * False does not hide anything here; it expands the player panel with no action and drops any
     * action that was waiting.
     */
    fun applyBubbleState(shouldShowBubble: Boolean) {
        if (shouldShowBubble) {
            BubbleService.showBubble(this)
        } else {
            runWhenExpanded()
        }
    }

    fun openPermissionScreen() {
        startActivity(Intent(this, PermissionActivity::class.java))
    }

    fun openDeepLink(source: String?) {
        startActivity(IntentHelper.purchaseIntent(this, source))
    }

    override fun update(observable: Observable, data: Any?) {
        // Notifications whose data is not an Int are ignored, and only status value 2 rebinds the
        // current audio; other values do nothing.
        val status = data as? Int ?: return

        val service = PlayingService.playlist

        if (status == 2) {
            service.currentAudio?.let { bindAudio(it) }
        }
    }

    companion object {

        // Implemented in native code.
        @JvmStatic
        external fun g1(): String
    }

    fun setSearchVisible(isVisible: Boolean) {
        // Delegates directly to the MotionTab view that is found on each call.
        findViewById<MotionTab>(R.id.motionTab).setSearchVisible(isVisible)
    }
}
