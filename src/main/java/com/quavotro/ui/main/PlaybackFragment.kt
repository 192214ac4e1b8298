/*
 * Drives the player screen inside the main activity's sliding panel. It reads the current session
 * through PlayerController to fill the data binding, and refreshes parts of it when UpdateEvent
 * messages arrive on the main thread. User taps and seek-bar drags go back out as intents. Slide
 * callbacks from the panel set the alpha, translation, visibility, hardware layers and keyboard
 * state of the controls and lyrics views. Listeners registered in onViewCreated are removed in
 * onDestroy. A native banner is loaded on demand into the ads container.
 */
package com.quavotro.ui.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.banner.BannerEventListener
import app.banner.model.BannerRequest
import app.banner.model.BannerResult
import app.lyrics.panel.LyricsPanel
import app.player2.PlayerController
import app.storage.toAudio
import app.ui.callbacks.SettingsCallback
import app.ui.settings.SettingsDialogFragment
import app.util2.DeviceInfo
import app.util2.doOnce
import app.util2.ResourceHelper
import app.util2.replaceOne
import app.util2.scaleInt
import app.media.browser2.UpdateEvent
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.PlayingService
import com.quavotro.ads.AdController
import com.quavotro.data.model.Audio
import com.quavotro.helper.KeyboardManager
import com.quavotro.helper.updateBottomMarginIfKeyboardShown
import com.quavotro.search.LyricsManager
import com.quavotro.utils.ImageUtils
import com.quavotro.utils.StringUtils
import com.quavotro.utils.ViewUtils
import com.quavotro.views.ContentLoadingProgressBar
import com.quavotro.views.bubble.LyricsView
import com.quavotro.views.bubble.LyricsViewPresenterMediator
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.evlato.metadata.TrackMetadataService
import io.quavotro.R
import app.databinding.PlayerBindingBase
import java.util.Observable
import java.util.Observer
import kotlin.math.min
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves several roles. As Observer it watches the playing playlist, as the SeekBar listener it
 * tracks drags, as LyricsPanel it receives callbacks from the lyrics mediator, and as
 * BannerEventListener it receives ad results.
 */
class PlaybackFragment : Fragment(), Observer, SettingsCallback, SeekBar.OnSeekBarChangeListener, LyricsPanel,
    BannerEventListener {

    companion object {
        /**
         * Computed once when the companion is first used and passed with lyricsBottomMargin to
         * updateBottomMarginIfKeyboardShown.
         */
        val DEFAULT_MARGIN_PX = scaleInt(15)
    }

    private var adController: AdController? = null
    /**
     * Captured in onViewCreated before any keyboard adjustment, so adjustLyricsMargin can put it
     * back. It is 0 when the layout params carry no margins.
     */
    private var lyricsBottomMargin = 0
    /**
     * Set from touch start until one second after release with no new pending value. While it is
     * true, progress events are ignored, so the thumb does not jump back under the finger.
     */
    private var seeking = false
    /**
     * Makes openPanels run its body once per fragment instance.
     */
    private var panelsOpened = false
    /**
     * Starts as true, so the first updateKeyboardState call that computes true changes nothing;
     * only transitions act.
     */
    private var keyboardShown = true
    /**
     * Last user-dragged position in seconds; it is sent on release and then cleared.
     */
    private var pendingProgress: Int? = null
    private lateinit var mKeyboardManager: KeyboardManager
    private lateinit var mAdsContainer: ViewGroup
    private lateinit var mProgressLoading: ContentLoadingProgressBar
    private lateinit var mHeaderView: View
    private lateinit var mEditQuery: EditText
    private lateinit var mBinding: PlayerBindingBase
    private lateinit var mLyricsView: LyricsView

    /**
     * Unchecked cast: it throws if the fragment is not attached to a MainActivity.
     */
    val mainActivity: MainActivity
        get() = activity as MainActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_playback, container, false)
        // Needs mBinding, so it must follow the inflate; it fills audio, play state and icons
        // before the first frame.
        bindPlaybackState()
        // Hands this fragment to the layout as its controls handler; the on...Click overrides
        // below serve it.
        mBinding.setPlaybackControls(this)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paired with unregisterListener in onDestroy, not onDestroyView.
        PlayerController.registerListener(requireContext(), this)
        PlayingService.playlist.addObserver(this)

        view.findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(this)

        LyricsManager()
        mLyricsView = view.findViewById(R.id.lyricsView)
        // Read before any keyboard listener changes the margin, so this is the layout's own value.
        lyricsBottomMargin = (mLyricsView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        mEditQuery = view.findViewById(R.id.editQuery)
        mHeaderView = view.findViewById(R.id.header)
        mProgressLoading = view.findViewById(R.id.progressCircleLoading)
        mAdsContainer = view.findViewById(R.id.adsContainer)

        view.findViewById<ImageView>(R.id.buttonCollapsed).setOnClickListener {
            val main = mainActivity
            // Collapses the activity-level sliding panel that hosts this fragment.
            main.findViewById<SlidingUpPanelLayout>(R.id.slidingPanel)
                .collapsePanel()
        }

        view.findViewById<ImageView>(R.id.buttonSearch).setOnClickListener {
            // Puts the caret after the existing query text before the keyboard opens.
            mEditQuery.setSelection(mEditQuery.length())
            DeviceInfo.showKeyboard(mEditQuery)
        }

        // Only the IME search action is consumed; other actions return false and keep their
        // default handling.
        mEditQuery.setOnEditorActionListener { v, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                DeviceInfo.hideKeyboard(v)
                LyricsViewPresenterMediator.obtain().searchQuery(mEditQuery.text.toString())
                true
            } else {
                false
            }
        }

        mLyricsView.enterCompactMode()
        mLyricsView.setOnSettingClickListener { showSettingsDialog() }
        // Both the lyrics view and this fragment are registered with the same mediator; onDestroy
        // removes both.
        LyricsViewPresenterMediator.obtain().setCallback(mLyricsView)
        LyricsViewPresenterMediator.obtain().setCallback(this)
        mKeyboardManager = KeyboardManager(mainActivity)

        val color = ResourceHelper.getColor(R.color.fragment_playback_progress)
        // Tints the indeterminate spinner with the fragment's progress color.
        mProgressLoading.indeterminateDrawable.colorFilter = ImageUtils.createColorFilter(color)
    }

    /**
     * The optional block runs with the Intent as receiver, so callers can add extras inline.
     */
    fun sendIntent(action: String, block: (Intent.() -> Any)? = null) {
        PlayerController.sendIntent(requireContext(), action, block)
    }

    /**
     * Progress is in seconds and the extra is in milliseconds: 75 becomes 75 * 1000 = 75000 as a
     * Long.
     */
    fun sendProgress(progress: Int) {
        sendIntent("com.evlato.metadata.SEEK_TO") {
            putExtra("seek_to_time_ms", (progress * DateUtils.SECOND_IN_MILLIS))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        seeking = true
    }

    /**
     * Sends only the final dragged position, not every intermediate value.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        pendingProgress?.let {
            sendProgress(it)
            pendingProgress = null
        }
        // clear the seeking flag a second later unless a new position is pending
        App.handler.postDelayed({
            if (pendingProgress == null) {
                seeking = false
            }
        }, DateUtils.SECOND_IN_MILLIS)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user changes are queued for seeking, while every change, including programmatic
        // ones, updates the time label.
        if (fromUser) {
            pendingProgress = progress
        }
        setTimeText(progress)
    }

    /**
     * Shows or hides the loading spinner on request from the lyrics mediator.
     */
    override fun setProgressVisibility(visible: Boolean) {
        if (visible) {
            mProgressLoading.show()
        } else {
            mProgressLoading.hide()
        }
    }

    /**
     * Called by the mediator to put its current query into the search box.
     */
    override fun setQueryTitle(query: String) {
        mEditQuery.setText(query)
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerController.unregisterListener(requireContext(), this)
        PlayingService.playlist.deleteObserver(this)
        LyricsViewPresenterMediator.obtain().removeCallback(mLyricsView)
        LyricsViewPresenterMediator.obtain().removeCallback(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceived(event: UpdateEvent) {
        // Events from other player packages are ignored.
        if (!PlayerController.isCurrentPackage(event.packageName)) return

        // With no session there is nothing to read, so the event is dropped.
        val state = PlayerController.getSession() ?: return

        // Each type code refreshes one piece of UI, taking the values from the session snapshot
        // rather than from the event.
        when (event.type) {
            11 -> {
                setLoopIcon(state.repeatMode)
            }
            12 -> {
                setShuffleIcon(state.shuffleEnabled)
            }
            13 -> {
                state.metadata?.let {
                    updateAudio(it.toAudio())
                }
            }
            14 -> {
                updatePlayButton(state.isPlaying)
            }
            15 -> {
                // Skipped during a drag so the session position does not override the user's
                // thumb.
                if (!seeking) {
                    // A missing duration becomes 0, which updateProgress rejects because it
                    // requires duration > progress.
                    updateProgress(state.positionSec, state.metadata?.durationSec ?: 0L)
                }
            }
        }
    }

    fun setShuffleIcon(shuffleMode: Boolean) {
        mBinding.imageShuffle.setImageResource(if (shuffleMode) R.drawable.ic_shuffle_on_playback else R.drawable.ic_shuffle_off_playback)
    }

    /**
     * Mode 2 shows the list-loop icon, mode 1 the track-loop icon, and any other value the plain
     * loop icon.
     */
    fun setLoopIcon(loopMode: Int) {
        mBinding.imageLoop.setImageResource(
            when (loopMode) {
                2 -> R.drawable.ic_loop_list_playback
                1 -> R.drawable.ic_loop_track_playback
                else -> R.drawable.ic_loop_playback
            }
        )
    }

    /**
     * Runs when a slide finishes. Expanding hides the compact controls and hooks the keyboard
     * margin; collapsing hides buttons, lyrics and header. In both cases it drops the hardware
     * layers that showLyricsPanel enabled for the slide.
     */
    fun setPanelsExpanded(expanding: Boolean) {
        // If the lyrics are still hidden because no slide started first, they are shown here.
        if (expanding && mLyricsView.visibility == View.INVISIBLE) {
            showLyricsPanel(expanding)
        }

        if (expanding) {
            with(requireView().findViewById<ConstraintLayout>(R.id.panelControls)) {
                visibility = View.INVISIBLE
            }
            addKeyboardListener()
        } else {
            with(requireView().findViewById<ConstraintLayout>(R.id.panelButtons)) {
                visibility = View.INVISIBLE
            }
            mLyricsView.visibility = View.INVISIBLE
            mHeaderView.visibility = View.INVISIBLE
        }

        // stop caching bitmaps
        mLyricsView.setLayerType(View.LAYER_TYPE_NONE, null)
        requireView().findViewById<View>(R.id.viewBackground).setLayerType(View.LAYER_TYPE_NONE, null)
        requireView().findViewById<ConstraintLayout>(R.id.panelControls).setLayerType(View.LAYER_TYPE_NONE, null)

        if (expanding) {
            // Expanding the player also collapses the floating bubble.
            BubbleService.collapseBubble(context!!)
        }
    }

    /**
     * Worked numbers: at offset 0.5 the controls alpha is 2*0.5-1 = 0 and the background and
     * lyrics alpha is 0.5. At offset 1.0 the controls alpha is 1 and the background alpha is 0.
     * Below 0.5 the controls value drops under 0.
     */
    fun onSlideOffset(slideOffset: Float) {
        val alpha = 1 - slideOffset
        applySlideOffset(slideOffset)

        with(requireView().findViewById<ConstraintLayout>(R.id.panelControls)) {
            this.alpha = min(1f, 2 * slideOffset - 1)
        }
        with(requireView().findViewById<View>(R.id.viewBackground)) {
            this.alpha = alpha
        }
        with(mLyricsView) {
            this.alpha = alpha
        }

        // The keyboard logic treats offsets of 0.4 or more as expanding.
        updateKeyboardState(slideOffset >= 0.4f)
    }

    /**
     * The computed state is true only while expanding and while the query box, the lyrics editor
     * or the keyboard manager reports keyboard activity. A change to true hides the keyboard from
     * the query box if it has focus, else from the lyrics editor if there is one. A change to
     * false is only recorded.
     */
    fun updateKeyboardState(expanding: Boolean) {
        val keyboardShown = expanding && (mEditQuery.isFocused || mLyricsView.editLyrics?.isFocused == true || mKeyboardManager.keyboardVisible)
        if (this.keyboardShown != keyboardShown) {
            this.keyboardShown = keyboardShown
            if (keyboardShown) {
                // hide the keyboard
                if (mEditQuery.isFocused) {
                    DeviceInfo.hideKeyboard(mEditQuery)
                } else {
                    mLyricsView.editLyrics?.let {
                        DeviceInfo.hideKeyboard(it)
                    }
                }
            }
        }
    }

    /**
     * Called when a slide starts. Expanding reveals the buttons, header and lyrics with their
     * original margin, and defers openPanels with post so it runs after the visibility change is
     * processed. Collapsing reveals the compact controls.
     */
    fun showLyricsPanel(expanding: Boolean) {
        if (expanding) {
            with(requireView().findViewById<ConstraintLayout>(R.id.panelButtons)) {
                visibility = View.VISIBLE
            }
            adjustLyricsMargin()
            mLyricsView.visibility = View.VISIBLE
            mHeaderView.visibility = View.VISIBLE
            mLyricsView.post {
                openPanels(mLyricsView.scrollView)
            }
            updateKeyboardState(true)
        } else {
            with(requireView().findViewById<ConstraintLayout>(R.id.panelControls)) {
                visibility = View.VISIBLE
            }
        }

        // start caching bitmaps
        requireView().findViewById<View>(R.id.viewBackground).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        requireView().findViewById<ConstraintLayout>(R.id.panelControls).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mLyricsView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    fun setTimeText(progress: Int) {
        // Progress is in seconds; a null result from formatTime shows an empty label.
        requireView().findViewById<TextView>(R.id.textTime).text = StringUtils.formatTime(progress.toLong()) ?: ""
    }

    override fun onShuffleClick() {
        // Sends the opposite of the current shuffle state.
        sendIntent(if (PlayerController.isShuffled()) "com.evlato.metadata.ACTION_SHUFFLE_OFF" else "com.evlato.metadata.ACTION_SHUFFLE_ON")
    }

    override fun onPreviousClick() {
        sendIntent("com.evlato.metadata.ACTION_PREVIOUS")
    }

    override fun onNextClick() {
        sendIntent("com.evlato.metadata.ACTION_NEXT")
    }

    override fun onPlayPauseClick() {
        // Toggles the current play state: pause when playing, play otherwise.
        sendIntent(if (PlayerController.isPlaying()) "com.evlato.metadata.ACTION_PAUSE" else "com.evlato.metadata.ACTION_PLAY")
    }

    override fun onLoopClick() {
        // The next loop action is derived from the current repeat mode; a null result sends
        // nothing.
        TrackMetadataService.getNextLoopAction(PlayerController.getRepeatMode())?.let { sendIntent(it) }
    }

    /**
     * With no session or no metadata the audio is null; with no session playback shows inactive,
     * loop mode 0 selects the plain icon and shuffle shows off.
     */
    fun bindPlaybackState() {
        val state = PlayerController.getSession()
        val track = state?.metadata
        val audio = if (state != null && track != null) track.toAudio() else null

        mBinding.setAudio(audio)
        mBinding.setActive(state != null && state.isPlaying)
        setLoopIcon(state?.repeatMode ?: 0)
        setShuffleIcon(state?.shuffleEnabled ?: false)
    }

    fun updateAudio(audio: Audio?) {
        mBinding.setAudio(audio)
        // Applies the binding at once instead of on the next frame, since these calls come from
        // event handlers.
        mBinding.executePendingBindings()
    }

    fun updatePlayButton(active: Boolean) {
        mBinding.setActive(active)
        // Same immediate apply as updateAudio, for the play/pause state.
        mBinding.executePendingBindings()
    }

    fun showSettingsDialog() {
        // The dialog is tagged with its class's simple name.
        SettingsDialogFragment.newInstance().showAllowingStateLoss(mainActivity.supportFragmentManager, SettingsDialogFragment::class.java.simpleName)
    }

    override fun update(o: Observable?, arg: Any?) {
        (arg as? Int)?.let {
            PlayingService.playlist
        }
    }

    fun updateProgress(progress: Int, duration: Long) {
        // Values are seconds, from positionSec and durationSec. For example, 30 with 200 sets max
        // 200 and progress 30, while 200 with 200 or a negative position is ignored. Max is reset
        // on every call so a new track's length takes effect.
        if (progress >= 0 && duration > progress) {
            val seekBar = requireView().findViewById<SeekBar>(R.id.seekbar)
            seekBar.max = duration.toInt()
            // On API 24 and above the thumb animates to the new position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<SeekBar>(R.id.seekbar).setProgress(progress, true)
            } else requireView().findViewById<SeekBar>(R.id.seekbar).progress = progress
            setTimeText(progress)
        }
    }

    /**
     * Moves the root view and the controls panel along with the slide offset;
     * an offset of 1.0 means fully collapsed.
     */
    fun applySlideOffset(slideOffset: Float) {
        // Returns early when the root view is missing or is not a ViewGroup.
        val scrollView = view
        if (scrollView !is ViewGroup) {
            return
        }

        val panelControlsHeight = requireView().findViewById<ConstraintLayout>(R.id.panelControls).height.toFloat()
        // A height of 0 means the controls are not laid out yet, so nothing moves.
        if (panelControlsHeight <= 0) return
        val isCollapsed = slideOffset == 1.0f
        scrollView.clipChildren = false
        scrollView.clipToPadding = false
        // Example: with controls 120px tall and offset 0.5, the root moves down 60px and the
        // controls move up 120px. At exactly 1.0 both reset to 0.
        scrollView.translationY = if (isCollapsed) 0f else slideOffset * panelControlsHeight
        requireView().findViewById<ConstraintLayout>(R.id.panelControls).translationY = if (isCollapsed) 0f else -panelControlsHeight
    }

    /**
     * Restores the original bottom margin of the lyrics view.
     */
    fun adjustLyricsMargin() {
        val bottomMargin = (mLyricsView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // Margins are written only when they differ, which avoids an extra layout pass.
        if (bottomMargin != lyricsBottomMargin) {
            ViewUtils.setMargins(mLyricsView, bottom = lyricsBottomMargin)
        }
    }

    fun addKeyboardListener() {
        // Tablets keep the lyrics margin unchanged when the keyboard opens.
        if (DeviceInfo.isTablet(mainActivity)) return

        // Runs through doOnce on the lyrics view, letting the keyboard manager shift the bottom
        // margin between the original value and DEFAULT_MARGIN_PX.
        requireView().findViewById<LyricsView>(R.id.lyricsView).doOnce {
            mKeyboardManager.updateBottomMarginIfKeyboardShown(it, mainActivity, lyricsBottomMargin, DEFAULT_MARGIN_PX)
        }
    }

    /**
     * Gives the lyrics scroll view to both sliding panels once. The main and queue panels receive
     * opposite flag pairs.
     */
    fun openPanels(view: View?) {
        if (!panelsOpened) {
            panelsOpened = true
            with(mainActivity) {
                findViewById<SlidingUpPanelLayout>(R.id.slidingPanel)
                    .setScrollableView(view, false, true)
                findViewById<SlidingUpPanelLayout>(R.id.slidingQueuePanel)
                    .setScrollableView(view, true, false)
            }
        }
    }

    override fun onBannerEvent(bannerEventType: Int, event: BannerResult) {
        // Only banner slot 1, the one created in loadAds, is handled, and only on a success
        // result.
        when (bannerEventType) {
            1 -> {
                if (event is BannerResult.SuccessResult<*>) {
                    // Puts the loaded ad view into the container in place of whatever it held.
                    mAdsContainer.replaceOne(event.successResult.adView)
                }
            }
        }
    }

    /**
     * Has no effect while a controller exists. The controller is tied to the activity lifecycle,
     * and its banner slot 1 matches the branch in onBannerEvent.
     */
    fun loadAds() {
        if (adController == null) {
            mAdsContainer.visibility = View.VISIBLE
            adController = AdController(context!!, mainActivity.lifecycle).apply {
                createBanner(1, BannerRequest(
                    R.string.admob_native_main_id,
                    AdController.BannerKind.NativeBanner,
                    this@PlaybackFragment,
                    30000L
                ))
            }
        }
    }

    /**
     * Hides the container, destroys the controller and clears the field, so a later loadAds builds
     * a new one; with no controller it does nothing.
     */
    fun destroyAds() {
        adController?.let {
            mAdsContainer.visibility = View.GONE
            it.destroy()
            adController = null
        }
    }
}
