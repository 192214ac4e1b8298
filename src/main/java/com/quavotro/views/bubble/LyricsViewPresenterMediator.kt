/*
 * Keeps one shared lyrics state and mirrors it to every registered LyricsPanel, acting as both the
 * controller the panels call and the callback target of LyricsViewModel. A search or title change
 * sends a query to the view model, which reports back through setItems, showError or
 * addExpandLyricsItem; each call updates the item list, expanded flag and lyrics text here, then
 * is broadcast through handleViews. A panel registered later through setCallback is brought up to
 * date from that stored state by bindView. The player hint is loaded once at construction and
 * shown only until the first clearView.
 */
package com.quavotro.views.bubble

import android.annotation.SuppressLint
import android.content.Intent
import com.quavotro.App
import app.util2.consumeError
import app.util2.io
import app.lyrics.panel.LyricsController
import app.lyrics.panel.LyricsPanel
import app.lyrics.panel.PlayerCallback
import app.lyrics.vk.VkLyricsClient
import app.player.LyricsData
import com.quavotro.utils.PackageUtils
import com.evlato.metadata.data.model.MediaBrowserInfo

/**
 * The private constructor limits creation to obtain(), so the presenter and view roles always
 * share one instance.
 */
class LyricsViewPresenterMediator private constructor() : LyricsController, PlayerCallback {

    private val lyricsViews = mutableListOf<LyricsPanel>()
    private val viewModel = LyricsViewModel(this)
    private var items = mutableListOf<LyricsData>()
    /**
     * Empty is checked before expanded, so an expanded flag with no items still reads as
     * LIST_STATE_EMPTY.
     */
    private val listState: Int
        get() = when {
            items.isEmpty() -> LIST_STATE_EMPTY
            expanded -> LIST_STATE_EXPANDED
            else -> LIST_STATE_DEFAULT
        }
    private val settings get() = SettingViewPresenterMediator.getMediator()
    private var query: String? = null
    private var queryTitle: String? = null
    private var hintEnabled: Boolean = true
    private var hintInfo: MediaBrowserInfo? = null
    private var lyrics: String? = null
    private var expanded: Boolean = false

    init {
        loadHintInfo()
    }

    override fun searchQuery(query: String) {
        setQueryTitle(query)
        viewModel.loadLyrics(query, true)
    }

    /**
     * Does nothing while no query is set; otherwise the pending load is cancelled before saving,
     * so a late result cannot refill the list that clearView is about to empty.
     */
    override fun onExpandCurrentClicked(item: LyricsData, view: LyricsPanel?, isNeedShowKeyboard: Boolean) {
        query?.let { currentQuery ->
            viewModel.cancelLoading()
            viewModel.saveCurrentLyrics(currentQuery, item)
            clearView()
            addExpandLyricsItem(item, view, isNeedShowKeyboard)
        }
    }

    override fun bindItem(item: LyricsData, query: String?) {
        // A null query keeps the previous one, so the title can come from item.query while the
        // saved key stays unchanged.
        query?.let { newQuery ->
            this.query = newQuery
        }
        this.viewModel.cancelLoading()
        clearView()
        setQueryTitle(item.query)
        addExpandLyricsItem(item, isCurrent = false)
    }

    override fun show() {
        clearView()
        searchLyrics(false)
    }

    override fun setCallback(lyricsView: LyricsPanel) {
        lyricsViews.add(lyricsView)
        bindView(lyricsView)
    }

    override fun updateLyrics(lyrics: String) {
        query?.let { queryKey ->
            viewModel.updateCurrentLyrics(queryKey, lyrics)
            setLyrics(lyrics)
            handleViews { view ->
                view.setLyrics(lyrics)
            }
        }
    }

    /**
     * Returns true only when VkLyricsClient recognises the intent, leaving other intents to the
     * caller.
     */
    override fun handleIntent(intent: Intent): Boolean {
        VkLyricsClient.parseResponse(intent)?.let { result ->
            viewModel.handleStellioResult(result)
            return true
        }
        return false
    }

    override fun collapse() {
        getLyrics()?.let { lyrics ->
            handleViews { view ->
                view.setLyrics(lyrics)
            }
        }
    }

    override fun setTheme(themeStyle: Int) {
        handleViews { view ->
            view.setTheme(themeStyle)
        }
    }

    override fun setTextSize(textSizeIndex: Int) {
        handleViews { view ->
            view.setTextSize(textSizeIndex)
        }
    }

    override fun getThemeStyle(): Int {
        return settings.getThemeStyle()
    }

    override fun showTitle(query: String) {
        // Skips a title equal to the current query, and any title while a panel is expanded, so
        // the shown lyrics are not replaced during use.
        if (query != this.query && lyricsViews.none { view -> view.getIsExpanded() }) {
            this.query = query
            searchQuery(query)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun showError(query: String) {
        setProgressVisibility(false)
        // With no items every panel is hidden; otherwise a single unexpanded result may be saved
        // for the query.
        if (listState == LIST_STATE_EMPTY) handleViews { view -> view.hide() } else saveActiveSingleItem(query)
    }

    override fun getTextSizeIndex(): Int {
        return settings.getTextSizeIndex()
    }

    /**
     * Goes through addLyricsBelow, so results repeating text already listed are dropped.
     */
    override fun setItems(list: List<LyricsData>) {
        list.forEach { item ->
            addLyricsBelow(item)
        }
    }

    override fun getLyrics(): String? {
        return lyrics
    }

    override fun reset() {
        setProgressVisibility(true)
        clearView()
    }

    override fun removeCallback(lyricsView: LyricsPanel) {
        lyricsViews.remove(lyricsView)
    }

    /*Private*/

    private fun bindView(view: LyricsPanel) {
        // Inside with(view) an unqualified call resolves to the panel first, so the title,
        // collapse and items are replayed to this panel only.
        with(view) {
            queryTitle?.let { title -> setQueryTitle(title) }
            collapse()
            if (items.isNotEmpty()) {
                if (expanded) {
                    addExpandLyricsItem(items[0])
                } else {
                    items.forEach { item ->
                        addItem(item)
                    }
                }
            }
        }
        // The hint is re-sent to all panels, not just the new one.
        showHint()
    }

    private fun hasItem(item: LyricsData): Boolean {
        // Items count as duplicates by lyrics text alone, whatever their query.
        return items.any { i -> i.lyrics == item.lyrics }
    }

    @SuppressLint("CheckResult")
    private fun loadHintInfo() {
        // Runs asynchronously; showHint stores the result even after the hint is disabled, but
        // panels only get it while hintEnabled holds.
        PackageUtils.getPlayerActivityInfo(App.INSTANCE).io()
            .consumeError().subscribe { info ->
                showHint(info)
            }
    }

    private fun searchLyrics(cache: Boolean) {
        // With no query yet, the load is made with an empty key.
        val key = query ?: ""
        setQueryTitle(key)
        viewModel.loadLyrics(key, cache)
    }

    private fun handleViews(handler: (LyricsPanel) -> Unit) {
        lyricsViews.forEach { view ->
            handler(view)
        }
    }

    private fun clearView() {
        // Nothing in this class sets hintEnabled back to true, so the hint stays hidden after the
        // first clear; the stored lyrics text is kept.
        hintEnabled = false
        expanded = false
        items.clear()
        handleViews { view ->
            view.show()
            view.collapse()
        }
    }

    private fun setProgressVisibility(show: Boolean) {
        handleViews { view ->
            view.setProgressVisibility(show)
        }
    }

    private fun setQueryTitle(query: String) {
        // Repeated titles are not re-sent to the panels.
        if (queryTitle != query) {
            queryTitle = query
            handleViews { view ->
                view.setQueryTitle(query)
            }
        }
    }

    fun setLyrics(lyrics: String?) {
        this.lyrics = lyrics
    }

    private fun showHint(hintData: MediaBrowserInfo? = hintInfo) {
        hintData?.let {
            hintInfo = hintData
            if (hintEnabled) {
                val packageName = hintData.packageName
                if (packageName != null) {
                    handleViews { view ->
                        view.setAppInfo(hintData.icon, hintData.appName ?: packageName, packageName)
                    }
                }
            }
        }
    }

    /**
     * Appends without clearing, so callers run clearView first to keep the expanded item at index
     * 0, which bindView relies on.
     */
    override fun addExpandLyricsItem(
        item: LyricsData, lyricsView: LyricsPanel?, isNeedShowKeyboard: Boolean, isCurrent: Boolean,
    ) {
        items.add(item)
        expanded = true
        setLyrics(item.lyrics)
        handleViews { view ->
            when (view) {
                // Only the panel that asked receives the keyboard flag; others scroll only when
                // isCurrent is true. A null lyricsView matches no panel, so every panel takes the
                // second branch.
                lyricsView -> view.addExpandLyricsItem(item, isNeedShowKeyboard, isCurrent)
                else -> view.addExpandLyricsItem(item, scroll = isCurrent)
            }
        }
    }

    // Saves the only shown item again when the search for the same query ends without expanding it.
    private fun saveActiveSingleItem(query: String) {
        when {
            // Example: one result, not expanded, and this.query equals the failed query, so
            // items[0] is saved under it; two results or a different query save nothing.
            listState == LIST_STATE_DEFAULT && getItemCount() == 1 && this.query == query -> {
                items[0].also { item ->
                    viewModel.saveCurrentLyrics(this.query!!, item)
                }
            }
        }
    }

    private fun addLyricsBelow(item: LyricsData) {
        when {
            hasItem(item) -> Unit
            else -> {
                // Panels get the item before the list does.
                handleViews { view -> view.addItem(item) }
                items.add(item)
            }
        }
    }

    companion object {
        const val LIST_STATE_EMPTY = 1
        const val LIST_STATE_DEFAULT = 0
        const val LIST_STATE_EXPANDED = 2

        @SuppressLint("StaticFieldLeak")
        private var instance: LyricsViewPresenterMediator? = null

        fun obtain(): LyricsViewPresenterMediator {
            // Double-checked locking: the second null check inside synchronized stops two threads
            // from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: LyricsViewPresenterMediator().also { instance = it }
            }
        }

        /**Viev Layer*/
        fun asViewMediator(): PlayerCallback {
            return obtain()
        }

        /**Presentation layer*/
        fun asPresenter(): LyricsController {
            return obtain()
        }
    }
}
