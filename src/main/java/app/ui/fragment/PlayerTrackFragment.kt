/*
 * Lists the audio found by AudioRepository and follows the shared PlayingService playlist as a
 * java.util.Observer. Registration happens in onViewCreated, after the adapter exists, and ends in
 * onDestroy. A click asks PlayingService to play or pause the item within the whole current list,
 * and playlist notifications refresh the current audio, the playing flag or the list.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import app.navbar.AppLogger
import app.util2.AudioRepository
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.ui.main.tabs.fragment.AbstractTrackFragment
import com.quavotro.ui.main.tabs.fragment.adapter.PlayerTrackAdapter
import io.reactivex.Observable
import java.util.Observer

class PlayerTrackFragment: AbstractTrackFragment<PlayerTrackAdapter<Audio>>(), Observer {

    override val dataObservable: Observable<List<Audio>>
        get() = Observable.fromCallable { AudioRepository.searchAudio(context!!) }

    override fun createAdapter(context: Context): PlayerTrackAdapter<Audio> {
        return PlayerTrackAdapter(context, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PlayingService.playlist.addObserver(this)
    }

    override fun onItemClick(item: Audio) {
        super.onItemClick(item)
        PlayingService.playPause(context!!, item, adapter.items)
    }

    override fun update(observable: java.util.Observable?, o: Any?) {
        // Only Int arguments are acted on; any other argument or null is ignored, and of the Int
        // values only 2, 3 and 4 select a refresh.
        val messageType = o as? Int

        messageType?.let {
            // the logger object is only touched, nothing is logged
            AppLogger
            val playlist = PlayingService.playlist
            when (it) {
                2 -> updateAudio(playlist.currentAudio)
                3 -> updatePlaying(playlist.isPlaying)
                4 -> adapter.updateData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayingService.playlist.deleteObserver(this)
    }

    companion object Factory {
        fun newInstance() = PlayerTrackFragment()
    }
}
