/*
 * Keeps the play queue, current index, shuffle state and loop state in a shared PlayerState and
 * drives a MusicPlayer from them. Shuffling saves the unshuffled order in originalQueue, and
 * unshuffling restores it from there. Play requests from outside go through whenRestored, so they
 * run only once restoreCompletedSubject has completed or emitted. When a track ends, the player's
 * completion listener calls advanceAfterCompletion, which applies the loop mode to choose the next
 * track or pause.
 */
package com.quavotro.media

import android.content.Context
import android.net.Uri
import app.player.PlayerState
import app.playback.MusicPlayer
import com.quavotro.data.model.Audio
import io.reactivex.functions.Consumer
import io.reactivex.subjects.Subject

class MediaQueueHelper(
    private val context: Context,
    private val data: PlayerState,
    private val restoreCompletedSubject: Subject<Unit>,

    ) {

    /**
     * The listeners copy the player's playing flag into data and send every finished track into
     * the queue-advance logic.
     */
    private val player = MusicPlayer(context).apply {
        setOnPlayingChangedListener { data.playing = it }
        setOnCompletionListener { onPlaybackCompleted() }
    }

    /**
     * Adapts a no-argument lambda to Consumer<Unit>. The Unit passed to accept is ignored.
     */
    class ActionConsumer(private val action: () -> Unit) : Consumer<Unit> {
        override fun accept(ignored: Unit) = action()
    }

    fun setShuffleMode(shuffleMode: Int) {
        if (data.shuffleMode == shuffleMode) return
        data.shuffleMode = shuffleMode
        // The index follows the playing track into the reordered queue.
        val playingAudio = data.currentAudio
        if (data.isShuffled)
            shuffleQueue()
        else unshuffleQueue()
        // indexOf matches by equality, so if the same audio appears twice the index lands on its
        // first copy in the new order.
        playingAudio?.let { data.index = data.queue.indexOf(it) }
    }

    private fun unshuffleQueue() {
        data.queue = data.originalQueue.toMutableList()
        // The saved copy is emptied so that originalQueue only holds entries while the queue is
        // shuffled.
        data.originalQueue.clear()
    }

    fun shuffleQueue(queue: List<Audio> = data.queue) {
        // The unshuffled order is copied before shuffling so that unshuffleQueue can restore it
        // later.
        data.originalQueue = queue.toMutableList()
        data.queue = queue.toMutableList().apply { shuffle() }
    }

    fun stopPlayer() {
        player.stop()
    }

    /**
     * If the subject has already completed, the action runs at once; otherwise it runs from the
     * subscription when the subject emits.
     */
    private fun whenRestored(action: () -> Unit) {
        if (restoreCompletedSubject.hasComplete()) {
            action()
        } else {
            restoreCompletedSubject.subscribe(ActionConsumer(action))
        }
    }

    fun getCurrentPosition(): Int {
        return player.position
    }

    /**
     * True when the player has nothing loaded, or when the current audio's URI differs from the
     * loaded one. It is also true when currentAudio is null but the player holds a URI.
     */
    fun isDifferentFromPlayer() =
        data.currentAudio?.musicUri != player.currentUri || player.currentUri == null

    fun skipToNext() {
        // Wraps to the start: with 3 tracks, index 2 becomes 3 and is then reset to 0. If the
        // player is paused, only the index moves, and the next playCurrent loads the new track.
        data.index++
        if (data.index >= data.queue.size) data.index = 0
        if (data.isPlaying) loadCurrent()
    }

    fun pausePlayer() = player.pause()
    fun playCurrent() {
        if (isDifferentFromPlayer()) loadCurrent() else player.play()
    }

    fun playAt(index: Int) = whenRestored {
        setIndex(index)
        playCurrent()
    }

    fun playUri(musicUri: Uri) = whenRestored {
        seekToUri(musicUri)
        playCurrent()
    }

    /**
     * Loop mode 1, or mode 0 with one track, replays the same track. Otherwise, at lastIndex, mode
     * 2 pauses and any other mode wraps to firstIndex. Before lastIndex, the index steps toward
     * lastIndex. Example: 4 tracks, index 3, mode 0 gives index 0, which is then loaded.
     */
    fun advanceAfterCompletion(lastIndex: Int, firstIndex: Int) {
        if (data.queue.isEmpty()) return
        if (data.loopMode == 0 && data.queue.size == 1 || data.loopMode == 1) {
            player.reload(context)
            return
        }
        if (data.index == lastIndex) {
            // Without a loop the queue ends here, and the player shows paused.
            if (data.loopMode == 2) return player.pause()
            data.index = firstIndex
        } else {
            if (lastIndex >  firstIndex) data.index++
            else data.index--
        }
        loadCurrent()
    }

    /**
     * Loads nothing if there is no current audio or it has no URI.
     */
    private fun loadCurrent() = data.currentAudio?.musicUri?.let { player.load(context, it) }

    /**
     * Passing the last index as lastIndex and 0 as firstIndex makes advancement run forward
     * through the queue.
     */
    fun onPlaybackCompleted() = advanceAfterCompletion(data.queue.size - 1, 0)



    private fun togglePlayPause() {
        if (isDifferentFromPlayer()) loadCurrent() else player.togglePlayback()
    }

    fun playInQueue(audio: Audio?, queue: List<Audio>?) = whenRestored {
        // A non-null audio replaces the current audio and playlist first. The toggle then loads
        // it, or pauses or resumes it if it is already loaded.
        if (audio != null) setPlaylist(audio, queue)
        togglePlayPause()
    }

    private fun setIndex(index: Int) {
        // An out-of-range index throws IllegalArgumentException inside the deferred action.
        require(index in 0 until data.queue.size)
        data.index = index
    }

    private fun seekToUri(mediaUri: Uri) {
        // Finds the first track with a matching URI, so with duplicate URIs the earliest one wins.
        // If no track matches, require throws.
        val index = data.queue.indexOfFirst { it.musicUri == mediaUri }
        require(index != -1)
        data.index = index
    }

    private fun setPlaylist(audio: Audio, queue: List<Audio>?) = data.setCurrentAudio(audio, queue)
    fun skipToPrevious() {
        data.index -= 1
        // Wraps to the end: index 0 becomes the last index. With an empty queue it becomes -1.
        if (data.index < 0) data.index = data.queue.size - 1
        if (data.isPlaying) loadCurrent()
    }
    fun releasePlayer() = player.release()
    fun seekTo(progress: Int) = player.seekTo(progress)
    fun setRepeatMode(repeatMode: Int) {
        data.loopMode = repeatMode
    }

}
