/*
 * Feeds values, keyed by an action id plus an index string, into one delayed subject per pair,
 * created on first use and kept in debounceSubjects; each subject calls the action registered for
 * its id with the index string and the delivered value. registerAction must run before the first
 * emit for that id.
 */
package com.evlato.metadata.helper

import app.utils.DelayedSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

class ActionDebounce {
    val actions = mutableMapOf<Int, (String, Any?) -> Unit>()
    val debounceTimes = mutableMapOf<Int, Long>()

    val debounceSubjects = ConcurrentHashMap<String, Subject<Any>>()

    fun emit(id: Int, indexId: String, data: Any? = null) {
        // RxJava subjects reject null, so missing data is sent as Unit.
        getOrCreateDebounceSubject(id, indexId).onNext(data ?: Unit)
    }

    fun makeKey(indexId: String, id: Int) = "${indexId}_$id"

    fun getOrCreateDebounceSubject(id: Int, indexId: String): Subject<Any> {
        val hashKey = makeKey(indexId, id)

        // Checks the map without the lock, then again inside it, so concurrent first emits for one
        // key create only one subject.
        return debounceSubjects[hashKey] ?: synchronized(this) {
            debounceSubjects[hashKey] ?: run {
                val action = actions[id] ?: throw IllegalArgumentException("Need register action")
                val debounce = debounceTimes[id] ?: 300L
                DelayedSubject.createDelayedSubject<Any>(debounce) {
                    action(indexId, it)
                }.also { s ->
                    debounceSubjects[hashKey] = s
                }
            }
        }
    }

    fun registerAction(id: Int, delay: Long = 300, block: (indexId: String, data: Any?) -> Unit) {
        actions[id] = block
        debounceTimes[id] = delay
    }
}
