/*
 * Restores a saved play queue and its modes into the shared PlayerState, then keeps them saved as
 * the state reports changes. loadQueue zips two database reads and fills the state only when its
 * queue is empty. It registers as an observer only after that, so any events raised by the restore
 * are not saved back. Each later event writes one field to preferences or the whole queue to the
 * database. release detaches the observer and disposes pending work.
 */
package app.navbar

import app.player.PlayerState
import app.util2.subscribeEmpty
import app.util2.io
import com.quavotro.App
import com.quavotro.data.model.Audio
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.AsyncSubject
import io.reactivex.subjects.Subject
import java.util.Observable
import java.util.Observer

class QueueSyncObserver(private val queueData: PlayerState) : Observer {

    private val prefs = App.pref
    private val dataSource = App.database
    private var saveSubscription: Disposable? = null
    private var loadSubscription: Disposable? = null

    fun loadQueue(): Subject<Unit> {
        val subject = AsyncSubject.create<Unit>()
        val zip = io.reactivex.Observable.zip<List<Audio>, List<Audio>, Boolean>(
                dataSource.allAudios.io(),
                dataSource.cachedAudios.io(),
                BiFunction<List<Audio>, List<Audio>, Boolean> { trackList, noShuffle ->
                    queueData.run {
                        // Only an empty queue is replaced, so a queue the player built before the
                        // load finished is kept as it is.
                        if (queue.isEmpty()) {
                            queue = trackList.toMutableList()
                            originalQueue = noShuffle.toMutableList()
                            index = App.pref.playerCurrentIndex
                            loopMode = App.pref.playerLoopMode
                            shuffleMode = App.pref.playerShuffleMode
                        }
                    }
                    true
                })
        // A failed load restores nothing; the player goes on with the queue it holds.
        loadSubscription = zip.onErrorReturn {
            AppLogger.instance.logException("Error during loading queue", it)
            false
        }.subscribe(Consumer {
            // Registration happens after a failed load too, because onErrorReturn turns the error
            // into false and this consumer ignores the value.
            queueData.addObserver(this)
            // An AsyncSubject emits only its last value, on completion, so callers that subscribe
            // late still receive the Unit.
            subject.onNext(Unit)
            subject.onComplete()
        })
        return subject
    }

    override fun update(observable: Observable?, data: Any?) {
        // Payloads that are not Int are ignored; event 3 has no case here and saves nothing.
        val event = data as? Int ?: return
        when (event) {
            0 -> prefs.playerLoopMode = queueData.loopMode
            1 -> prefs.playerShuffleMode = queueData.shuffleMode
            2 -> prefs.playerCurrentIndex = queueData.index
            4 -> {
                // Any save still in flight is disposed before a new one starts with the current
                // queue and original queue.
                saveSubscription?.dispose()
                saveSubscription =
                        dataSource.saveQueue(queueData.queue, queueData.originalQueue)
                                .subscribeOn(Schedulers.io())
                                .subscribeEmpty("Error during saving queue")
            }
        }
    }

    fun release() {
        queueData.deleteObserver(this)
        saveSubscription?.dispose()
        loadSubscription?.dispose()
    }
}
