/*
 * Holds the bubble settings in memory, read from App.pref when the single instance is created, and
 * keeps every attached settings view in step. Views register through addView and report user input
 * through the on-callbacks. Each callback ignores a value equal to the current state; otherwise it
 * stores the value in its field and in App.pref, forwards theme or text size to the lyrics
 * mediator, and pushes the new state to all registered views. getPresenter and getMediator hand
 * out this same object under two interfaces.
 */
package com.quavotro.views.bubble

import app.lyrics.panel.ItemCounter
import app.lyrics.panel.LayoutListener
import app.lyrics.panel.LyricsStyle
import app.util2.ToastHelper
import com.quavotro.App
import io.quavotro.R

class SettingViewPresenterMediator private constructor() : LayoutListener, ItemCounter {
    companion object {
        /**
         * Set only inside getInstance; once it is set, the outer null check skips the lock.
         */
        private var instance: SettingViewPresenterMediator? = null

        // Lazily created singleton with double-checked locking
        fun getInstance(): SettingViewPresenterMediator {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = SettingViewPresenterMediator()
                    }
                }
            }
            return instance!!
        }

        /**
         * Both accessors return the same instance, typed by a different interface.
         */
        fun getPresenter(): LayoutListener = getInstance()

        fun getMediator(): ItemCounter = getInstance()
    }

    /**
     * Views currently attached to a window, updated in the order they registered.
     */
    private val settingViews = ArrayList<LyricsStyle>()

    /**
     * These fields are read from App.pref once, so later writes that bypass this object are not
     * seen here.
     */
    private var backgroundIndex = App.pref.getSelectorIndex("background")
    private var textSizeIndex = App.pref.getSelectorIndex("text_size")
    private var serviceEnabled: Boolean = App.pref.isBubbleServiceEnabled
    private var autoShowEnabled: Boolean = App.pref.isBubbleAutoShow

    /**
     * Returns a style resource rather than the index: index 3 gives BubbleView_Lyrics_Sunset.
     */
    override fun getThemeStyle(): Int = themeStyleFor(backgroundIndex)

    override fun getTextSizeIndex(): Int = textSizeIndex

    override fun addView(settingView: LyricsStyle) {
        settingViews.add(settingView)
        // A newly attached view gets the full current state at once instead of waiting for the
        // next change.
        settingView.bindView()
    }

    override fun removeView(settingView: LyricsStyle) {
        settingViews.remove(settingView)
    }

    override fun onThemeChanged(themeIndex: Int) {
        // The equality check ends any echo: if a view reports the same index back, nothing
        // happens.
        if (backgroundIndex != themeIndex) {
            backgroundIndex = themeIndex
            App.pref.setSelectorIndex("background", themeIndex)
            // Example: choosing index 2 stores 2 and sends BubbleView_Lyrics_Sky to the lyrics
            // view.
            getLyricsMediator().setTheme(getThemeStyle())
            forEachView { setThemeSelector(themeIndex) }
        }
    }

    override fun onTextSizeChanged(textSizeIndex: Int) {
        if (getTextSizeIndex() != textSizeIndex) {
            saveTextSizeIndex(textSizeIndex)
            App.pref.setSelectorIndex("text_size", textSizeIndex)
            getLyricsMediator().setTextSize(textSizeIndex)
            forEachView { setTextSizeSelector(textSizeIndex) }
        }
    }

    override fun onSwitchEnableService(isBubbleServiceEnabled: Boolean) {
        if (isServiceEnabled() != isBubbleServiceEnabled) {
            saveServiceEnabled(isBubbleServiceEnabled)
            App.pref.setBubbleServiceEnabled(isBubbleServiceEnabled)
            forEachView {
                setActive(isBubbleServiceEnabled)
                // Auto-show is shown checked only when both the service and the stored auto-show
                // flag are on, and it is dimmed while the service is off; the stored auto-show
                // flag itself is left unchanged.
                setEnabled(isBubbleServiceEnabled && isAutoShowEnabled(), isBubbleServiceEnabled)
            }
        }
    }

    override fun onSwitchEnableAutoShow(isChecked: Boolean) {
        // Compared with what the switch shows: when the service goes off and unchecks it, the
        // stored choice is kept.
        if ((isServiceEnabled() && isAutoShowEnabled()) != isChecked) {
            // Checking auto-show while the service is off stores nothing and shows a toast; the
            // refresh below then puts the switch back to unchecked.
            if (!isServiceEnabled() && isChecked) {
                ToastHelper.showToast("Включите уведомление")
            } else {
                App.pref.setBubbleAutoShow(isChecked)
                saveAutoShowEnabled(isChecked)
            }
            // This runs in both branches so every view again shows service and auto-show combined;
            // the uncheck it may cause reports false, which matches the state and is ignored.
            forEachView { updateSettingView() }
        }
    }

    private fun getLyricsMediator() = LyricsViewPresenterMediator.asViewMediator()

    /**
     * updateSettingView derives the auto-show switch from both flags rather than from the stored
     * auto-show value alone.
     */
    private fun LyricsStyle.bindView() {
        setThemeSelector(backgroundIndex)
        setTextSizeSelector(getTextSizeIndex())
        setActive(isServiceEnabled())
        updateSettingView()
    }

    private fun LyricsStyle.updateSettingView() {
        setEnabled(isServiceEnabled() && isAutoShowEnabled(), isServiceEnabled())
    }

    fun isAutoShowEnabled(): Boolean = autoShowEnabled

    fun isServiceEnabled(): Boolean = serviceEnabled

    private fun forEachView(block: LyricsStyle.() -> Unit) {
        settingViews.forEach(block)
    }

    /**
     * These setters change only the in-memory value; callers write App.pref separately.
     */
    fun saveAutoShowEnabled(isChecked: Boolean) {
        autoShowEnabled = isChecked
    }

    fun saveServiceEnabled(isChecked: Boolean) {
        serviceEnabled = isChecked
    }

    fun saveTextSizeIndex(index: Int) {
        textSizeIndex = index
    }

    // Maps the stored background index to a bubble style resource
    private fun themeStyleFor(index: Int): Int = when (index) {
        // Index 0 and any value outside 1 to 5 fall back to the default BubbleView_Lyrics style.
        1 -> R.style.BubbleView_Lyrics_Water
        2 -> R.style.BubbleView_Lyrics_Sky
        3 -> R.style.BubbleView_Lyrics_Sunset
        4 -> R.style.BubbleView_Lyrics_Lollipop
        5 -> R.style.BubbleView_Lyrics_Bubble
        else -> R.style.BubbleView_Lyrics
    }
}
