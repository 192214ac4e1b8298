/*
 * Shows a floating lyrics panel with a search field, a scrollable list of lyric items, an editor
 * for one expanded item, an ad slot and a hint for opening the player. LyricsView implements
 * LyricsPanel, so a LyricsController obtained when the view is created drives it through addItem,
 * addExpandLyricsItem, collapse, setLyrics and the visibility methods, while button and search
 * actions go back to that presenter. Each inflated item stores its holder in its root view's tag,
 * and getExpandItemHolder and setTextSize find holders through those tags. ItemHolder clips long
 * lyrics to a shared short height and animates expanding, while ExpandItemHolder shows save and
 * cancel only while the text is edited.
 */
package com.quavotro.views.bubble

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.quavotro.data.model.database.LyricsType
import com.quavotro.helper.CornerRadiusViewOutlineProvider
import com.quavotro.utils.AnimationUtils
import com.quavotro.utils.PackageUtils
import com.quavotro.utils.ViewUtils
import com.quavotro.views.ContentLoadingProgressBar
import com.quavotro.views.EdgeScrollView
import com.quavotro.views.EditTextBackEvent
import com.quavotro.views.ForegroundShadowView
import com.quavotro.views.ShadowTextView

import app.player.LyricsData
import app.lyrics.panel.LyricsController
import app.lyrics.panel.LyricsPanel
import app.navbar.applyCornerRadiusOutlineProvider
import app.util2.DeviceInfo
import app.util2.Point
import app.util2.ResourceHelper
import app.util2.cursorToEnd
import app.util2.replaceOne
import app.util2.scaleInt
import app.util2.withStyledColor
import app.util2.withStyledResourceId
import app.util2.ViewColors

import io.quavotro.R

class LyricsView : FrameLayout, LyricsPanel {

    /**
     * All three constructors call initViews from their bodies, which run after property
     * initializers such as inflater and presenter, so those are ready when the layout is built.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initViews()
    }

    private lateinit var buttonSettings: View
    private lateinit var progressLoading: ContentLoadingProgressBar
    private lateinit var content: View
    private lateinit var buttonCollapseCurrent: View
    private lateinit var buttonCancelCurrent: View
    private lateinit var buttonSaveCurrent: TextView
    private lateinit var panelHint: View
    private lateinit var imageOpenPlayer: ImageView
    private lateinit var textOpenPlayer: TextView
    private lateinit var buttonOpenPlayer: ViewGroup
    private lateinit var buttonCollapsed: View
    private lateinit var buttonResize: View

    /**
     * Common base for holders kept in each item's root view tag, letting setTextSize resize every
     * item without knowing its kind; adjustLayout does nothing unless overridden.
     */
    abstract inner class BaseItemHolder(val rootView: View) {
        abstract fun updateTextSize()

        open fun adjustLayout() {
        }
    }

    private var progressEnabled: Boolean = true
    /**
     * Collapsed height of a lyrics item, measured from the first item in the container and shared
     * by every ItemHolder; it stays 0 until updateTextLyricsShortHeight first reports.
     */
    private var textLyricsHeight = 0
    /**
     * Receives the edit field of each expanded item as ExpandItemHolder.bind sets its text.
     */
    private var expandViewListener: ((View) -> Unit)? = null
    private var compactMode = false
    private lateinit var header: View
    private lateinit var footer: View
    private var settingClickListener: (() -> Unit)? = null
    private var edgeScrollListener: ((top: Boolean, bottom: Boolean) -> Unit)? = null
    /**
     * Last top and bottom offsets passed to updateShadowOffsets, kept so a caller can change one
     * while keeping the other.
     */
    private var shadowTopOffset = 0
    private var shadowBottomOffset = 0

    fun setEditViewListener(block: ((View) -> Unit)) {
        expandViewListener = block
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Obtained once per view from LyricsViewPresenterMediator; every holder reads the text size
     * index and the saved lyrics from it.
     */
    private val presenter: LyricsController = LyricsViewPresenterMediator.asPresenter()

    private lateinit var adsContainer: ViewGroup
    private lateinit var editSearch: EditTextBackEvent
    private lateinit var lyricsContainer: ViewGroup
    private lateinit var textEmptyLyrics: View
    lateinit var scrollView: EdgeScrollView
    private lateinit var shadowView: ForegroundShadowView

    /**
     * Measures the short text height asynchronously on the first child of lyricsContainer only,
     * stores it in textLyricsHeight and passes it to block. If the container is empty or its first
     * child has no textLyrics view, as with the expanded editor layout, block never runs and
     * textLyricsHeight keeps its old value.
     */
    private fun updateTextLyricsShortHeight(block: ((Int) -> Unit)) {
        val child = lyricsContainer.getChildAt(0)

        if (child != null) {
            val view = child.findViewById<TextView>(R.id.textLyrics)

            if (view != null) {
                ViewUtils.postLineHeight(view, 4) {
                    textLyricsHeight = it
                    block(it)
                }
            }
        }
    }

    /**
     * Holds one collapsible lyrics item. The lyricsText tag is a Boolean, false when collapsed and
     * true when expanded, set in addExpandEffect and flipped by each click; adjustLayout casts it,
     * so bind must have run first.
     */
    inner class ItemHolder(rootView: View) : BaseItemHolder(rootView) {
        val queryText: TextView = rootView.findViewById(R.id.textQuery)
        val lyricsText: ShadowTextView = rootView.findViewById(R.id.textLyrics)
        val arrowImage = rootView.findViewById<View>(R.id.imageArrow)
        val tagTypeText = rootView.findViewById<TextView>(R.id.textTagType)
        val expandButton: View = rootView.findViewById(R.id.buttonExpand)
        val editButton: View = rootView.findViewById(R.id.buttonEdit)
        private var expandAnimator: Animator? = null

        /**
         * Re-applies the short height only to collapsed items, so an expanded item keeps its full
         * height when the text size changes.
         */
        override fun adjustLayout() {
            if (!(lyricsText.tag as Boolean))
                ViewUtils.setSize(lyricsText, WRAP_CONTENT, textLyricsHeight)
        }

        override fun updateTextSize() {
            lyricsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, listTextSize)
            queryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, queryTextSize)
        }

        /**
         * Maps presenter.textSizeIndex 0/1/2 to small/medium/big. Any other index falls back to
         * medium.
         */
        private val queryTextSize: Float
            get() = when (presenter.getTextSizeIndex()) {
                0 -> queryTextSizeSmall
                1 -> queryTextSizeMedium
                2 -> queryTextSizeBig
                else -> queryTextSizeMedium
            }

        private val listTextSize: Float
            get() = when (presenter.getTextSizeIndex()) {
                0 -> listTextSizeSmall
                1 -> listTextSizeMedium
                2 -> listTextSizeBig
                else -> listTextSizeMedium
            }

        /**
         * Resets the arrow to 0 degrees, the collapsed angle, before addExpandEffect measures the
         * text again; both buttons pass the same lyricsData, the edit button also passing this
         * view and true.
         */
        fun bind(lyricsData: LyricsData) {
            updateTextSize()
            queryText.text = lyricsData.query
            lyricsText.text = lyricsData.lyrics
            tagTypeText.text = when (lyricsData.type) {
                LyricsType.TYPE_QUAVOTRO -> "Quavotro"
                LyricsType.TYPE_TAG -> "Tag"
                LyricsType.TYPE_CACHE -> "Cache"
                LyricsType.TYPE_VK -> "VK"
            }
            arrowImage.rotation = 0f
            addExpandEffect(lyricsText, arrowImage, rootView)
            expandButton.setOnClickListener {
                presenter.onExpandCurrentClicked(lyricsData)
            }
            editButton.setOnClickListener {
                presenter.onExpandCurrentClicked(lyricsData, this@LyricsView, true)
            }
        }

        /**
         * Starts unclipped, measures the full height, then the short height. Example: full height
         * 300 and short height 120 clip the text to 120, show the arrow and shadow and enable
         * toggling; full height 90 and short height 120 mean the text already fits, so the arrow
         * and shadow are hidden and an empty click listener replaces any toggle left from an
         * earlier bind. The root is made visible only after that choice, in a posted call that
         * also requests layout.
         */
        private fun addExpandEffect(shadow: ShadowTextView, imageArrow: View, rootView: View) {
            shadow.tag = false
            ViewUtils.setSize(shadow, WRAP_CONTENT, MATCH_PARENT)
            ViewUtils.getFullHeight(shadow) { height: Int ->
                updateTextLyricsShortHeight {
                    if (it > height) {
                        imageArrow.visibility = View.GONE
                        shadow.setShadowVisible(false)
                        rootView.setOnClickListener { }
                    } else {
                        imageArrow.visibility = View.VISIBLE
                        shadow.setShadowVisible(true)
                        ViewUtils.setSize(shadow, MATCH_PARENT, it)
                        addExpandClickListener(rootView, shadow, imageArrow)
                    }
                    rootView.post {
                        rootView.visibility = View.VISIBLE
                        rootView.requestLayout()
                    }
                }
            }
        }

        /**
         * The tag is read at click time and flipped at once, before the expand branch's
         * asynchronous measurement finishes, so a quick second click collapses from whatever
         * height the view has reached. Collapsing animates from the current height down to
         * textLyricsHeight and shows the shadow at the end; expanding hides the shadow first,
         * animates from textLyricsHeight up to the measured full height and then switches to
         * WRAP_CONTENT.
         */
        private fun addExpandClickListener(view: View, shadow: ShadowTextView, imageArrow: View) {
            view.setOnClickListener {
                val toExpand = !(shadow.tag as Boolean)

                if (!toExpand) {
                    expandAnimator?.cancel()

                    expandAnimator = createExpandAnimation(shadow, imageArrow, shadow.height, textLyricsHeight).apply {
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {}
                            override fun onAnimationEnd(animation: Animator) {
                                shadow.setShadowVisible(true)
                            }

                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationStart(animation: Animator) {}
                        })
                    }
                    expandAnimator!!.start()
                } else {
                    expandAnimator?.cancel()
                    shadow.setShadowVisible(false)
                    ViewUtils.getFullHeight(shadow) {
                        expandAnimator = createExpandAnimation(shadow, imageArrow, textLyricsHeight, it).apply {
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator) {}
                                override fun onAnimationEnd(animation: Animator) {
                                    ViewUtils.setSize(shadow, MATCH_PARENT, WRAP_CONTENT)
                                }

                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationStart(animation: Animator) {}
                            })
                        }
                        expandAnimator!!.start()
                    }
                }
                shadow.tag = toExpand
            }
        }

        /**
         * Builds a 200 ms linear animation driving two values together: x rotates the arrow and y
         * sets the view's height. Example: from 120 to 480 rotates 0 to 180 degrees while growing
         * 120 to 480, and from 480 to 120 rotates 180 back to 0. It changes the view's existing
         * layoutParams and requests layout on every update.
         */
        private fun createExpandAnimation(view: View, imageArrow: View, from: Int, to: Int): Animator {
            val layoutParams = view.layoutParams
            val angles = if (to > from) intArrayOf(0, 180) else intArrayOf(180, 0)
            val ranges = intArrayOf(from, to)

            return AnimationUtils.createPointAnimation(200, LinearInterpolator(), {
                imageArrow.rotation = it.x.toFloat()
                layoutParams.height = it.y
                view.requestLayout()
            }, xValues = angles, yValues = ranges)
        }
    }

    /**
     * Holds the single editable lyrics item; the save and cancel buttons are shown only while its
     * text counts as edited.
     */
    inner class ExpandItemHolder(rootView: View) : BaseItemHolder(rootView) {
        fun getEditLyrics(): EditTextBackEvent {
            return editLyrics
        }

        private val editLyrics: EditTextBackEvent = rootView.findViewById(R.id.editLyrics)

        override fun updateTextSize() {
            editLyrics.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        }

        private val textSize: Float
            get() = when (presenter.getTextSizeIndex()) {
                0 -> expandedTextSizeSmall
                1 -> expandedTextSizeMedium
                2 -> expandedTextSizeBig
                else -> expandedTextSizeMedium
            }

        /**
         * Hides save and cancel before setting the text and adds the watcher only after setText,
         * so loading the lyrics does not count as an edit. When editable is false the field is
         * disabled, and the save listener is attached in either case.
         */
        fun bind(lyricsData: LyricsData, showKeyboard: Boolean, editable: Boolean) {
            updateTextSize()
            changeBottomPanelVisibility(false)

            editLyrics.let {
                it.setText(lyricsData.lyrics)
                expandViewListener?.invoke(it)

                watchTextChanges(it, ::changeBottomPanelVisibility)
                it.setOnEditTextImeBackListener { editText -> editText.clearFocus() }

                if (showKeyboard) {
                    focusEditText(it)
                }
                if (!editable) {
                    it.isEnabled = false
                }
            }

            // Sends whatever the field holds at click time, not the text given to bind.
            buttonSaveCurrent.setOnClickListener {
                presenter.updateLyrics(editLyrics.text.toString())
            }
            buttonCollapseCurrent.visibility = View.VISIBLE
        }

        /**
         * Visible shows save and cancel, moves the shadow's top offset to expandedTopOffset and
         * removes the scroll view's bottom margin; hidden uses collapsedTopOffset and a scaled 15
         * margin. The current bottom offset is kept.
         */
        private fun changeBottomPanelVisibility(visible: Boolean) {
            val buttonVisibility = if (visible) View.VISIBLE else View.GONE
            buttonCancelCurrent.visibility = buttonVisibility
            buttonSaveCurrent.visibility = buttonVisibility
            updateShadowOffsets(if (visible) expandedTopOffset else collapsedTopOffset, shadowBottomOffset)
            ViewUtils.setMargins(scrollView, bottom = if (visible) 0 else scaleInt(15))
        }

        /**
         * Unlike the watcher, this counts an empty field as changed whenever the saved lyrics are
         * not empty.
         */
        fun isTextChanged(): Boolean {
            val savedLyrics = presenter.getLyrics()
            return savedLyrics != editLyrics.text.toString()
        }

        /**
         * Each call adds another watcher; its flag starts false, matching the hidden buttons set
         * at the start of bind.
         */
        fun watchTextChanges(editText: EditText, onChanged: (Boolean) -> Unit) {
            editText.addTextChangedListener(object : TextWatcher {
                var changed = false

                override fun beforeTextChanged(sequence: CharSequence, i: Int, i2: Int, i3: Int) {}

                // Text counts as edited when it is non-empty and differs from
                // presenter.lyrics. onChanged is called only when that state flips, so typing three
                // characters reports true once. Clearing the field reports false.
                override fun onTextChanged(sequence: CharSequence, i: Int, i2: Int, i3: Int) {
                    // Notify only when the edited state flips
                    if (changed xor (presenter.getLyrics() != editText.text.toString() && editText.text.toString().isNotEmpty())) {
                        changed = !changed
                        onChanged(changed)
                    }
                }

                override fun afterTextChanged(editable: Editable) {}
            })
        }

        /**
         * Replacing the text runs the watcher, so the buttons appear when the new lyrics differ
         * from the presenter's.
         */
        fun setLyrics(lyrics: String) {
            editLyrics.setText(lyrics)
        }
    }

    /**
     * Only the first child is checked; the safe cast yields null when that child holds an
     * ItemHolder or has no tag.
     */
    private fun getExpandItemHolder(): ExpandItemHolder? {
        val child = lyricsContainer.getChildAt(0)
        return if (child != null) child.tag as? ExpandItemHolder else null
    }

    override fun getIsExpanded(): Boolean {
        // True only when the first child is an expanded item whose text differs from
        // presenter.lyrics.
        return getExpandItemHolder()?.isTextChanged() ?: false
    }

    /**
     * Null unless the expanded editor is the first item in the container.
     */
    val editLyrics: EditText?
        get() = getExpandItemHolder()?.getEditLyrics()

    /**
     * Removes every item, the expanded editor included, hides all three action buttons and sets
     * the shadow top offset for the empty panel.
     */
    override fun collapse() {
        textEmptyLyrics.visibility = View.GONE
        lyricsContainer.removeAllViews()
        setButtonsVisible(false)
        updateShadowOffsets(emptyTopOffset, shadowBottomOffset)
    }

    /**
     * The holder is put into the root view's tag after bind, which is how setTextSize and
     * getExpandItemHolder find it later.
     */
    override fun addItem(lyricsData: LyricsData) {
        val holder = ItemHolder(addInflatedView(R.layout.bubble_item_lyrics)).apply {
            bind(lyricsData)
        }
        holder.rootView.tag = holder
    }

    /**
     * The editor is appended after any existing children, so getExpandItemHolder finds it only if
     * the container was empty, as after collapse.
     */
    override fun addExpandLyricsItem(lyricsData: LyricsData, showKeyboard: Boolean, editable: Boolean) {
        val holder = ExpandItemHolder(addInflatedView(R.layout.bubble_item_lyrics_expand)).apply {
            bind(lyricsData, showKeyboard, editable)
        }
        holder.rootView.tag = holder
    }

    /**
     * Does nothing when the first item is not the expanded editor.
     */
    override fun setLyrics(lyrics: String) {
        getExpandItemHolder()?.setLyrics(lyrics)
    }

    /**
     * Resolves theme attributes from styleResId; the content background resource goes to both the
     * shadow view and the content view, and the save color to the save button.
     */
    override fun setTheme(styleResId: Int) {
        withStyledResourceId(styleResId, R.attr.bubble_lyrics_content_background) {
            shadowView.setBackgroundId(it)
            content.background = ResourceHelper.getDrawable(it)
        }
        withStyledColor(styleResId, R.attr.bubble_lyrics_button_save_color) {
            buttonSaveCurrent.setTextColor(it)
        }
    }

    fun setOnEdgeScrollChangeListener(edgeScrollListener: ((top: Boolean, bottom: Boolean) -> Unit)) {
        this.edgeScrollListener = edgeScrollListener
    }

    fun setOnSettingClickListener(onSettingClickListener: (() -> Unit)) {
        settingClickListener = onSettingClickListener
    }

    /**
     * Has no effect once enterCompactMode has set progressEnabled to false.
     */
    override fun setProgressVisibility(visible: Boolean) {
        if (progressEnabled) {
            if (visible) progressLoading.show() else progressLoading.hide()
        }
    }

    override fun setQueryTitle(query: String) {
        editSearch.setText(query)
    }

    /**
     * Each holder looks up the text size index from the presenter, and children without a
     * BaseItemHolder tag are skipped. Sizes change first, then the short height is measured again
     * from the first child and each holder's adjustLayout applies it, because a new text size
     * changes the line height.
     */
    override fun setTextSize(size: Int) {
        val count = lyricsContainer.childCount
        if (count != 0) {
            val items = (0 until count).map { lyricsContainer.getChildAt(it).tag }
            val holders = ArrayList<BaseItemHolder>()
            for (item in items) {
                if (item is BaseItemHolder) {
                    holders.add(item)
                }
            }

            for (holder in holders) {
                holder.updateTextSize()
            }
            updateTextLyricsShortHeight {
                holders.forEach {
                    it.adjustLayout()
                }
            }
        }
    }

    private fun setButtonsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        buttonCancelCurrent.visibility = visibility
        buttonSaveCurrent.visibility = visibility
        buttonCollapseCurrent.visibility = visibility
    }

    /**
     * Hides the list and shows the empty text; addInflatedView makes the list visible again when
     * the next item is added.
     */
    override fun hide() {
        scrollView.visibility = View.GONE
        textEmptyLyrics.visibility = View.VISIBLE
    }

    /**
     * show and setAppInfo switch panelHint and shadowView in opposite directions.
     */
    override fun show() {
        panelHint.visibility = GONE
        shadowView.visibility = VISIBLE
    }

    /**
     * The click opens the player by packageName, appName is inserted into the hint string with
     * format, and a null icon hides the image rather than leaving an earlier one.
     */
    override fun setAppInfo(appIcon: Drawable?, appName: String, packageName: String) {
        buttonOpenPlayer.setOnClickListener {
            PackageUtils.openPlayer(context, packageName)
        }
        if (appIcon == null) {
            imageOpenPlayer.visibility = GONE
        } else {
            imageOpenPlayer.setImageDrawable(appIcon)
            imageOpenPlayer.visibility = VISIBLE;
        }
        textOpenPlayer.text = ResourceHelper.getString(R.string.bubble_lyrics_hint_try).format(appName)
        panelHint.visibility = VISIBLE
        shadowView.visibility = GONE
    }

    /**
     * Inflates against parent, null by default, without attaching, then appends the view at the
     * end of lyricsContainer and makes the scroll view visible in case hide had removed it.
     */
    fun addInflatedView(layoutRes: Int, parent: ViewGroup? = null): View {
        val view = inflater.inflate(layoutRes, parent, false)
        if (scrollView.visibility != View.VISIBLE) {
            scrollView.visibility = View.VISIBLE
        }
        lyricsContainer.addView(view)
        return view
    }

    /**
     * Inflates the panel layout detached, wires buttons and the search field, applies the
     * presenter's theme and only then adds the layout to this view. Cancel calls
     * presenter.collapse and the collapse button calls presenter.show, so both changes go through
     * the presenter rather than touching views here.
     */
    private fun initViews() {
        val view = inflater.inflate(R.layout.bubble_lyrics, this, false)
        editSearch = view.findViewById(R.id.editSearh)
        buttonSettings = view.findViewById(R.id.buttonSettings)
        progressLoading = view.findViewById(R.id.progressLoading)
        lyricsContainer = view.findViewById(R.id.lyricsContainer)
        textEmptyLyrics = view.findViewById(R.id.textEmptyLyrics)
        header = view.findViewById(R.id.header)
        footer = view.findViewById(R.id.footer)
        content = view.findViewById(R.id.content)
        shadowView = view.findViewById(R.id.shadowView)
        buttonCollapsed = view.findViewById(R.id.buttonCollapsed)
        buttonResize = view.findViewById(R.id.buttonResize)
        scrollView = view.findViewById(R.id.scrollView)
        buttonCollapseCurrent = view.findViewById(R.id.buttonCollapseCurrent)
        buttonCancelCurrent = view.findViewById(R.id.buttonCancelCurrent)
        buttonSaveCurrent = view.findViewById(R.id.buttonSaveCurrent)
        adsContainer = view.findViewById(R.id.adsContainer)
        buttonOpenPlayer = view.findViewById(R.id.buttonOpenPlayer)
        panelHint = view.findViewById(R.id.panelHint)
        imageOpenPlayer = view.findViewById(R.id.imageOpenPlayer)
        textOpenPlayer = view.findViewById(R.id.textOpenPlayer)

        buttonSettings.setOnClickListener {
            settingClickListener?.invoke()
        }
        buttonCollapseCurrent.setOnClickListener {
            presenter.show()
        }
        buttonCancelCurrent.setOnClickListener {
            presenter.collapse()
        }

        // The search action clears focus, sends the query and consumes the event; returning false
        // for other actions leaves them to default handling.
        editSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v.clearFocus()
                presenter.searchQuery(editSearch.text.toString())
                return@setOnEditorActionListener true
            }
            false
        }
        editSearch.setOnEditTextImeBackListener { editText -> editText.clearFocus() }
        setTheme(presenter.getThemeStyle())
        addView(view)
        // Forwards edge changes to the listener from setOnEdgeScrollChangeListener and drops them
        // while none is set.
        scrollView.setOnEdgeScrollListener(object : EdgeScrollView.OnEdgeScrollListener {
            override fun onEdgeChanged(scrollView: EdgeScrollView, topChanged: Boolean, bottomChanged: Boolean) {
                edgeScrollListener?.invoke(topChanged, bottomChanged)
            }
        })
        // Rounds only the bottom corners of the ad container.
        adsContainer.applyCornerRadiusOutlineProvider(CornerRadiusViewOutlineProvider.RoundedArea.BOTTOM, cornerRadius)
        updateProgressColor()
    }

    /**
     * In compact mode the cursor moves to the end and the keyboard is shown explicitly, skipped if
     * the field already has focus; otherwise only focus is requested.
     */
    fun focusEditText(editText: EditText) {
        if (compactMode) {
            if (!editText.isFocused) {
                editText.cursorToEnd()
                DeviceInfo.showKeyboard(editText)
            }
        } else {
            editText.requestFocus()
        }
    }

    /**
     * INVISIBLE with height 0 frees the space, and the shadow's bottom offset drops to 0 while the
     * top offset is kept.
     */
    fun hideAds() {
        adsContainer.visibility = View.INVISIBLE
        ViewUtils.setSize(adsContainer, height = 0)
        updateShadowOffsets(shadowTopOffset, 0)
    }

    /**
     * The shadow receives only the sum. Example: with the editor showing save and cancel and an ad
     * shown, it gets expandedTopOffset plus adsContainerPadding, that is scaleInt(73) plus
     * scaleInt(50).
     */
    fun updateShadowOffsets(top: Int = shadowTopOffset, bottom: Int = shadowBottomOffset) {
        shadowTopOffset = top
        shadowBottomOffset = bottom
        shadowView.setBottomShadowOffset(top + bottom)
    }

    /**
     * Puts adView into the container through replaceOne, sizes the container to
     * adsContainerPadding and uses the same amount as the shadow's bottom offset.
     */
    fun showAd(adView: View) {
        adsContainer.replaceOne(adView)
        ViewUtils.setSize(adsContainer, height = adsContainerPadding)
        updateShadowOffsets(shadowTopOffset, adsContainerPadding)
        adsContainer.visibility = View.VISIBLE
    }

    /**
     * Nothing in this class sets compactMode back to false. Besides hiding the header, collapsed
     * and resize buttons, turning off progress display and changing margins, it changes how
     * focusEditText shows the keyboard.
     */
    fun enterCompactMode() {
        compactMode = true
        header.visibility = View.GONE
        buttonCollapsed.visibility = View.GONE
        buttonResize.visibility = View.GONE
        shadowView.setTopShadowId(0)
        progressEnabled = false
        ViewUtils.setMargins(content, bottom = scaleInt(0))
        ViewUtils.setMargins(scrollView, top = scaleInt(20))
    }

    /**
     * Tints the loading bar with the panel's progress color; initViews calls it once.
     */
    fun updateProgressColor() {
        ViewColors.tintProgressBar(progressLoading, ResourceHelper.getColor(R.color.bubble_lyrics_progress_color))
    }

    /**
     * Values are computed once when the companion is first used; the text sizes are applied as
     * pixel sizes with COMPLEX_UNIT_PX in the holders.
     */
    companion object {
        private val adsContainerPadding = scaleInt(50)
        val defaultSize = Point(scaleInt(420), scaleInt(400))
        private val cornerRadius = scaleInt(15)
        /**
         * Shadow top offsets for the empty panel after collapse, for the editor with save and
         * cancel hidden, and for the editor with them shown.
         */
        private val emptyTopOffset: Int = scaleInt(24)
        private val collapsedTopOffset: Int = scaleInt(39)
        private val expandedTopOffset: Int = scaleInt(73)
        private val listTextSizeSmall: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_list_text_size_small)
        private val listTextSizeMedium: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_list_text_size_medium)
        private val listTextSizeBig: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_list_text_size_big)
        private val queryTextSizeSmall: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_query_text_size_small)
        private val queryTextSizeMedium: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_query_text_size_medium)
        private val queryTextSizeBig: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_query_text_size_big)
        private val expandedTextSizeSmall: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_expanded_text_size_small)
        private val expandedTextSizeMedium: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_expanded_text_size_medium)
        private val expandedTextSizeBig: Float = ResourceHelper.getDimension(R.dimen.lyrics_view_expanded_text_size_big)
    }
}
