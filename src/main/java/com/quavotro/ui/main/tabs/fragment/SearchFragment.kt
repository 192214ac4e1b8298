/*
 * Searches device audio and history items for each query string the search bar delivers, merges
 * both results into one list with header strings, and shows it in a MixedTrackAdapter.
 * performSearch owns a single disposable, so only the latest query's results can reach the
 * adapter. Acting as a java.util.Observer of PlayingService.playlist, it pushes the current audio
 * and playing flag into the adapter. The search bar is shown on resume and hidden on pause. The
 * observer is added in onViewCreated and removed in onDestroy.
 */
package com.quavotro.ui.main.tabs.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.callback.StringCallback
import app.ui.fragment.BaseListFragment
import app.ui.adapter.MixedTrackAdapter
import app.util2.AudioRepository
import app.util2.ResourceHelper
import app.util2.io
import com.quavotro.App
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.data.model.HistoryItem
import io.quavotro.R
import java.util.Observable
import java.util.Observer

class SearchFragment : BaseListFragment<Any, MixedTrackAdapter>(), Observer, StringCallback {

    override val layoutResId = R.layout.fragment_search
    private var query: String? = null

    override fun onPause() {
        super.onPause()
        mainActivity.setSearchVisible(false)
    }

    override fun onResume() {
        super.onResume()
        mainActivity.setSearchVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PlayingService.playlist.addObserver(this)
    }

    override fun accept(query: String) {
        performSearch(query)
    }

    override fun createAdapter(context: Context): MixedTrackAdapter = MixedTrackAdapter(context, this)

    override fun loadData() {}

    /**
     * zip pairs the single value from fromCallable with the first emission of the history source,
     * so at most one combined list is produced.
     */
    fun searchAudioAndHistory(query: String): io.reactivex.Observable<List<Any>> {
        return io.reactivex.Observable.zip(
                io.reactivex.Observable.fromCallable { AudioRepository.searchAudio(context!!, query) },
            App.database.getHistoryItemList(context!!, query), ResultCombiner
        )
    }

    /**
     * Order: library header (only if there is audio), audio, lyrics header (only if there is
     * history), history. Example: two tracks and no history give [header, a1, a2]; if both are
     * empty the list is empty and the not-found text appears.
     */
    object ResultCombiner : io.reactivex.functions.BiFunction<List<Audio>, List<HistoryItem>, List<Any>> {
        override fun apply(t1: List<Audio>, t2: List<HistoryItem>): List<Any> =
            mutableListOf<Any>().apply {
                if (t1.isNotEmpty())
                    add(ResourceHelper.getString(R.string.your_library))
                addAll(t1)

                if (t2.isNotEmpty())
                    add(ResourceHelper.getString(R.string.lyrics))
                addAll(t2)
            }
    }

    fun performSearch(query: String) {
        // Repeating the same query does nothing. An empty query disposes any pending search, so a
        // late result cannot refill the cleared list.
        if (this.query == query) return
        this.query = query
        setNotFoundVisible(false)

        if (query.length < 1) {
            disposable?.dispose()
            adapter.updateData(emptyList())
            return
        }
        // The earlier search is disposed first, so its results cannot overwrite those of this
        // query.
        disposable?.dispose()
        disposable = searchAudioAndHistory(query).io().subscribe({
            adapter.updateData(it)
            setNotFoundVisible(it.isEmpty())
        }, ErrorLogger)
    }

    /**
     * requireView throws if the fragment has no view.
     */
    fun setNotFoundVisible(visible: Boolean) {
        requireView().findViewById<TextView>(R.id.textNotFound)
            .setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    fun update(currentAudio: Audio?) {
        adapter.updateData { audio = currentAudio }
    }

    fun update(isPlaying: Boolean) {
        adapter.updateData { playing = isPlaying }
    }

    /**
     * Audio clicks pass only the Audio rows as the play list, leaving out headers and history
     * items.
     */
    override fun onItemClick(item: Any) {
        super.onItemClick(item)
        when (item) {
            is HistoryItem -> mainActivity.subscribeHistoryItem(item)
            is Audio -> PlayingService.playPause(
                context!!, item,
                (adapter as MixedTrackAdapter).items.filterIsInstance<Audio>()
            )
        }
    }

    override fun update(observable: Observable?, data: Any?) {
        // Data that is not an Int, or an Int with no matching code, is ignored.
        when (data as? Int) {
            CURRENT_AUDIO_CHANGED -> {
                val playlist = PlayingService.playlist
                update(playlist.currentAudio)
            }
            SHUFFLE_STATE_CHANGED -> {
                val playlist = PlayingService.playlist
                update(playlist.isPlaying)
            }
            REPEAT_STATE_CHANGED -> adapter.updateData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the view is re-created, addObserver is called again; java.util.Observable does not
        // add an observer that is already registered.
        PlayingService.playlist.deleteObserver(this)
    }

    companion object {
        private const val CURRENT_AUDIO_CHANGED = 2
        private const val SHUFFLE_STATE_CHANGED = 3
        private const val REPEAT_STATE_CHANGED = 4

        fun create() = SearchFragment()
    }

    /**
     * Passed as onError: a failed search leaves the list and the not-found text as they were.
     */
    object ErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        // Search errors are ignored.
        override fun accept(e: Throwable) {
        }
    }

}
