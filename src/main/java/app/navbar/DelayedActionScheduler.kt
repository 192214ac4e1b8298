package app.navbar

import android.os.Handler
import android.os.Looper
import android.os.Message
import kotlin.math.max

/**
 * Runs an action for a given id at most once per [delayMillis]; a call that comes too early
 * is postponed until the interval has passed.
 */
class DelayedActionScheduler(private val delayMillis: Long) {

    private val lastRunTimes = mutableMapOf<Int, Long>()
    /**
     * Delayed actions run on the main thread. A message whose obj is not a function returns false
     * and is left unhandled.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        (msg.obj as? (() -> Unit))?.let { action ->
            execute(msg.what, action)
            true
        } ?: false
    }

    fun schedule(what: Int, action: () -> Unit) {
        // Drops any pending action for this id, so a burst of calls runs only the latest action.
        handler.removeMessages(what)
        val remaining = remainingDelay(what)
        if (remaining == 0L) {
            execute(what, action)
        } else {
            val message = handler.obtainMessage(what, action)
            handler.sendMessageDelayed(message, remaining)
        }
    }

    private fun execute(what: Int, action: () -> Unit) {
        action()
        recordRun(what)
    }

    private fun remainingDelay(what: Int): Long {
        val now = System.currentTimeMillis()
        val last = lastRunTimes[what] ?: 0L
        // With no earlier run, last is 0 and the first call runs at once. With a delay of 500 and
        // the last run 200 ms ago, the action waits 300 ms.
        return max(delayMillis - (now - last), 0L)
    }

    private fun recordRun(what: Int) {
        lastRunTimes[what] = System.currentTimeMillis()
    }
}
