/*
 * Shows the bubble settings panel: two selectors and two checkboxes inflated from a layout, each
 * forwarding user changes to the shared presenter. While the view is attached to a window it is
 * registered with that presenter, which pushes current values back through the LyricsStyle
 * setters. Those setters change a widget only when the value differs, and the presenter drops any
 * value equal to its own state, so a programmatic change does not start an endless round trip.
 */
package com.quavotro.views.bubble

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import app.lyrics.panel.LyricsStyle
import app.ui2.ViewIds
import com.quavotro.views.SelectorView
import io.quavotro.R

class SettingView : FrameLayout, LyricsStyle {
    private val inflater = LayoutInflater.from(context)
    private val presenter = SettingViewPresenterMediator.getPresenter()
    lateinit var mSelectorBackgroundView: SelectorView
    lateinit var mSelectorTextSizeView: SelectorView
    lateinit var mSwitchEnableService: CheckBox
    lateinit var mSwitchEnableAutoShow: CheckBox

    /**
     * Property initializers run before each constructor body, so inflater and presenter are
     * already set when initViews runs.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initViews()
    }

    override fun setThemeSelector(position: Int) {
        mSelectorBackgroundView.setCurrent(position)
    }

    override fun setTextSizeSelector(position: Int) {
        mSelectorTextSizeView.setCurrent(position)
    }

    override fun setActive(activated: Boolean) {
        // Skipping an equal value avoids firing the checked-change listener and another call into
        // the presenter.
        if (activated != mSwitchEnableService.isChecked) {
            mSwitchEnableService.isChecked = activated
        }
    }

    /**
     * activated sets the checked state; enabled only sets opacity, so false gives alpha 0.3 and
     * true gives 1, while the switch itself stays clickable.
     */
    override fun setEnabled(activated: Boolean, enabled: Boolean) {
        if (activated != mSwitchEnableAutoShow.isChecked) {
            mSwitchEnableAutoShow.isChecked = activated
        }
        // The auto-show switch is dimmed while the service is off
        mSwitchEnableAutoShow.alpha = if (enabled) 1f else 0.3f
    }

    private fun initViews() {
        // The layout is inflated without attaching it and added as the single child at the end, so
        // the lookups below search only this new layout.
        val view = inflater.inflate(R.layout.bubble_setting, this, false)
        mSelectorBackgroundView = view.findViewById(R.id.selectorBackgroundView)
        mSelectorTextSizeView = view.findViewById(R.id.selectorTextSizeView)
        mSwitchEnableService = view.findViewById(R.id.switchEnableService)
        mSwitchEnableAutoShow = view.findViewById(R.id.switchEnableAutoShow)
        // Each listener only forwards the new value, and the presenter decides whether anything
        // changes.
        mSelectorBackgroundView.setOnItemChangedListener {
            presenter.onThemeChanged(it)
        }
        mSelectorTextSizeView.setOnItemChangedListener {
            presenter.onTextSizeChanged(it)
        }
        mSwitchEnableService.setOnCheckedChangeListener { _, isChecked ->
            presenter.onSwitchEnableService(isChecked)
        }
        mSwitchEnableAutoShow.setOnCheckedChangeListener { _, isChecked ->
            presenter.onSwitchEnableAutoShow(isChecked)
        }
        addView(view)
    }

    /**
     * Looks the button up among this view's descendants by the id from ViewIds, and GONE also
     * removes its space from the layout.
     */
    fun hideMoveButton() {
        val button = findViewById<ImageView>(ViewIds.buttonMove)
        button.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering makes the presenter bind the current theme, text size and switch states into
        // this view at once.
        presenter.addView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering stops the presenter from updating a view that is no longer on screen.
        presenter.removeView(this)
    }
}
