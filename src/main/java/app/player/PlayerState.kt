package app.player

import com.quavotro.data.model.Audio
import java.util.Observable

class PlayerState : Observable() {

    companion object {
        /**
         * Loop mode is 0 to 2 and shuffle mode is 0 or 1; isShuffled means shuffle mode 1.
         */
        fun isValidLoopMode(mode: Int) = mode == 0 || mode == 1 || mode == 2
        fun isValidShuffleMode(mode: Int) = mode == 0 || mode == 1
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

    var loopMode: Int = 0
        set(newMode) {
            if (field != newMode) {
                field = newMode
                notifyChanged(0)
            }
        }

    var shuffleMode: Int = 0
        set(newMode) {
            if (field != newMode) {
                field = newMode
                notifyChanged(1)
            }
        }

    val isPlaying get() = playing

    var playing: Boolean = false
        set(newPlaying) {
            if (field != newPlaying) {
                field = newPlaying
                notifyChanged(3)
            }
        }

    val isShuffled get() = shuffleMode == 1

    // change codes: 0 loop mode, 1 shuffle mode, 2 current audio, 3 playing, 4 queue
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
        var newQueue = list
        if (currentIndex == -1) {
            newQueue = listOf(audio)
            currentIndex = 0
        }
        // index is set first, so observers of change 4 already see it. While shuffled, the new list
        // is also the order that turning shuffle off brings back.
        if (newQueue != null && isShuffled) originalQueue = newQueue.toMutableList()
        if (newQueue != null) queue = newQueue.toMutableList()
        // Code 2 is sent only when the current audio actually differs.
        if (currentAudio != this.currentAudio) notifyChanged(2)
    }
}
