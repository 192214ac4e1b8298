package app.player

import com.quavotro.data.model.Audio
import java.util.Observable

class PlayerState : Observable() {

    companion object {
        /**
         * Mode is 0 to 2 and state is 0 or 1; isPlaying means state 1.
         */
        fun isValidMode(i: Int) = i == 0 || i == 1 || i == 2
        fun isValidState(i: Int) = i == 0 || i == 1
    }

    private val queue: MutableList<Audio> = mutableListOf()
    private val originalQueue: MutableList<Audio> = mutableListOf()
    private var index: Int = 0

    fun getCurrentAudio() = queue.getOrNull(getIndex())

    fun getIndex() = index

    fun getQueue(): List<Audio> = queue

    fun getOriginalQueue(): List<Audio> = originalQueue

    private var mode: Int = 0

    fun getMode() = mode

    private var state: Int = 0

    fun getState() = state

    fun isShuffled() = shuffled

    private var shuffled: Boolean = false

    fun isPlaying() = state == 1

    // change codes: 0 mode, 1 state, 2 current audio, 3 shuffle, 4 queue
    fun notifyChanged(change: Int) {
        // Without setChanged, Observable.notifyObservers sends nothing.
        setChanged()
        notifyObservers(change)
    }

    /**
     * Searches list, or the queue when list is null. If audio is absent, it becomes a single-item
     * queue.
     */
    fun setCurrentAudio(audio: Audio, list: List<Audio>?) {
        val currentAudio = getCurrentAudio()
        index = (list ?: queue).indexOf(audio)
        var l = list
        if (index == -1) {
            l = listOf(audio)
            index = 0
        }
        // index is set first, so observers of change 4 already see it.
        if (l != null) setQueue(l.toList())
        // Code 2 is sent only when the current audio actually differs.
        if (currentAudio != getCurrentAudio()) notifyChanged(2)
    }


    /**
     * getCurrentAudio returns null if newIndex falls outside the queue.
     */
    fun setIndex(newIndex: Int) {
        if (index != newIndex) {
            index = newIndex
            notifyChanged(2)
        }
    }

    fun setQueue(value: List<Audio>) {
        // Compares contents, so an equal list sends no notification.
        if (queue != value) {
            queue.clear()
            queue.addAll(value)
            notifyChanged(4)
        }
    }

    fun setMode(newMode: Int) {
        if (mode != newMode) {
            mode = newMode
            notifyChanged(0)
        }
    }

    /**
     * Unlike setQueue, this never notifies observers.
     */
    fun setOriginalQueue(value: List<Audio>) {
        if (originalQueue != value) {
            originalQueue.clear()
            originalQueue.addAll(value)
        }
    }

    fun setShuffled(newShuffled: Boolean) {
        if (shuffled != newShuffled) {
            shuffled = newShuffled
            notifyChanged(3)
        }
    }

    fun setState(newState: Int) {
        if (state != newState) {
            state = newState
            notifyChanged(1)
        }
    }
}
