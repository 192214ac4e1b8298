/*
 * Shows a list of Audio rows for the current player, in one of two modes chosen each time
 * dataObservable is read. If PlayerController reports this app's own package and has no browser
 * items, the list is every track from AudioRepository. Otherwise it is PlayerController's browser
 * items turned into Audio, and browserItems maps each row back to its item for clicks and
 * playing-item lookups. EventBus UpdateEvents from the current package reload the list, scroll to
 * the playing row or refresh the play state. The player listener is registered in onViewCreated
 * and removed in onDestroyView.
 */
package com.quavotro.ui.main.tabs.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.player.AppInfo
import app.storage.toAudio
import app.player2.PlayerController
import app.ui.adapter.TrackListAdapter
import app.util2.AudioRepository
import app.util2.DeviceInfo
import app.media.browser2.UpdateEvent
import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem
import io.quavotro.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class QueueTrackFragment : AbstractTrackFragment<TrackListAdapter<Audio, *>>() {

    private val layoutRes = R.layout.fragment_list
    /**
     * Only loadQueueAudios fills this. While it is null, findPlayingAudio returns null and
     * playPauseQueue sends nothing. Items whose toAudio results are equal collapse into one entry,
     * because associate keeps the last pair for each key.
     */
    private var browserItems: Map<Audio, BrowserItem>? = null
    /**
     * Rewritten on every dataObservable read; onItemClick uses it to choose between playAudio and
     * playPauseQueue.
     */
    private var showAllAudio = false
    /**
     * -1 means no scroll has happened yet; scrollToAudio uses this to detect its first scroll and
     * to skip repeat scrolls.
     */
    private var lastScrolledIndex = -1

    override val layoutResId: Int
        get() = layoutRes

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updatePlaying(PlayerController.isPlaying())
        PlayerController.registerListener(requireContext(), this)
    }

    /**
     * This getter has a side effect: each read re-decides the mode. In all-audio mode,
     * browserItems keeps whatever an earlier queue load left in it.
     */
    override val dataObservable: Observable<List<Audio>> get() {
        showAllAudio = PlayerController.isOwnPackage() &&
            PlayerController.getBrowserItems().isEmpty()
        return if (showAllAudio) loadAllAudio() else loadQueueAudios()
    }

    override fun showData(data: List<Audio>) {
        adapter.updateData(data) {
            audio = findPlayingAudio()
            state = loadPlayingMetadata()
        }
        findPlayingAudio()?.let { scrollToAudio(it) }
    }

    fun loadAllAudio(): Observable<List<Audio>> = Observable.fromCallable {
        AudioRepository.searchAudio(context!!)
    }

    fun findPlayingAudio(): Audio? {
        val items = browserItems ?: return null
        // The map from associate keeps insertion order, so ties resolve to the earliest browser
        // item that is an active TrackBrowserItem.
        return items.entries.firstOrNull { (_, item) ->
            item is TrackBrowserItem && PlayerController.isBrowserItemActive(item)
        }?.key
    }

    // No app info is loaded while this app itself is the player.
    fun loadPlayingMetadata(): AppInfo? =
        PlayerController.getCurrentPackage()
            ?.takeIf { it != "io.quavotro" }
            ?.let { DeviceInfo.findAppInfo(App.INSTANCE, it) }

    /**
     * The map is stored before its keys are returned, so browserItems already matches the rows by
     * the time showData receives them.
     */
    fun loadQueueAudios(): Observable<List<Audio>> = Observable.fromCallable {
        PlayerController.getBrowserItems()
            .associate { item -> item.toAudio() to item }
            .also { browserItems = it }
            .keys.toList()
    }

    override fun onItemClick(audio: Audio) {
        super.onItemClick(audio)

        if (showAllAudio) playAudio(audio) else playPauseQueue(audio)
    }

    fun playAudio(audio: Audio) {
        PlayingService.playPause(context!!, audio, adapter.items)
    }

    fun playPauseQueue(audio: Audio) {
        // An Audio with no browser item, such as a row from an all-audio list, sends no intent.
        browserItems?.get(audio)?.apply {
            sendActionWithIntent(CLICK_BROWSER_ACTION) {
                // The extra holds the browser item itself, not the Audio that was clicked.
                putExtra(BROWSER_ITEM_EXTRA, this@apply)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceived(event: UpdateEvent) {
        // Events that come from any other package are dropped.
        if (!PlayerController.isCurrentPackage(event.packageName)) return

        PlayerController.getSession()

        when (event.type) {
            ON_META_CHANGED -> loadData()
            // updateAudio also runs with null, which clears the adapter's playing row when nothing
            // matches.
            ON_POS_CHANGED -> {
                val audio = findPlayingAudio()
                audio?.let { scrollToAudio(it) }
                updateAudio(audio)
            }
            ON_PLAYER_STATE_CHANGED -> {
                updatePlaying(PlayerController.isPlaying())
            }
        }
    }

    fun scrollToAudio(audio: Audio) {
        val recyclerView = mRecyclerView

        // No scroll happens while the list is being dragged or is settling.
        if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE)
            return

        val index = adapter.items.indexOf(audio)
        // Returns early when the row was already scrolled to or is not in the list.
        if (lastScrolledIndex == index || index == -1) return

        val isFirstScroll = lastScrolledIndex == -1
        lastScrolledIndex = index

        // On the first scroll two items above the playing one stay visible.
        val targetPosition = if (isFirstScroll) {
            (index - 2).coerceAtLeast(0)
        } else {
            // Example: a first scroll to index 1 targets 0 and one to index 5 targets 3, while a
            // later scroll to index 5 targets 5.
            index
        }

        mRecyclerView.scrollToPosition(targetPosition)
    }

    fun sendActionWithIntent(action: String, block: Intent.() -> Any) {
        PlayerController.sendIntent(requireContext(), action, block)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so no player callbacks arrive after the
        // view is gone.
        PlayerController.unregisterListener(requireContext(), this)
    }

    companion object {
        private const val CLICK_BROWSER_ACTION = "com.evlato.metadata.ACTION_CLICK_BROWSER"
        private const val BROWSER_ITEM_EXTRA = "browser_item"

        private const val ON_META_CHANGED = 10
        private const val ON_POS_CHANGED = 13
        private const val ON_PLAYER_STATE_CHANGED = 14

        fun create() = QueueTrackFragment()
    }
}
