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

    var queue: MutableList<Audio> = mutableListOf()
        set(value) {
            // Compares contents, so an equal list sends no notification.
            if (field != value) {
                field.clear()
                field.addAll(value)
                notifyChanged(4)
            }
        }
    /**
     * Unlike queue, this never notifies observers.
     */
    var originalQueue: MutableList<Audio> = mutableListOf()
        set(value) {
            if (field != value) {
                field.clear()
                field.addAll(value)
            }
        }
    private var currentIndex: Int = 0

    val currentAudio get() = queue.getOrNull(index)

    /**
     * currentAudio is null if the index falls outside the queue.
     */
    var index: Int
        get() = currentIndex
        set(newIndex) {
            if (currentIndex != newIndex) {
                currentIndex = newIndex
                notifyChanged(2)
            }
        }

    var mode: Int = 0
        set(newMode) {
            if (field != newMode) {
                field = newMode
                notifyChanged(0)
            }
        }

    var state: Int = 0
        set(newState) {
            if (field != newState) {
                field = newState
                notifyChanged(1)
            }
        }

    val isShuffled get() = shuffled

    var shuffled: Boolean = false
        set(newShuffled) {
            if (field != newShuffled) {
                field = newShuffled
                notifyChanged(3)
            }
        }

    val isPlaying get() = state == 1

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
        val currentAudio = this.currentAudio
        currentIndex = (list ?: queue).indexOf(audio)
        var l = list
        if (currentIndex == -1) {
            l = listOf(audio)
            currentIndex = 0
        }
        // index is set first, so observers of change 4 already see it. While shuffled, the new list
        // is also the order that turning shuffle off brings back.
        if (l != null && isPlaying) originalQueue = l.toMutableList()
        if (l != null) queue = l.toMutableList()
        // Code 2 is sent only when the current audio actually differs.
        if (currentAudio != this.currentAudio) notifyChanged(2)
    }
}
