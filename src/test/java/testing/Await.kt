package testing

import android.os.Looper
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, its clock moved on by [stepMs] a turn, and gives the app's other threads
 * time until [condition] holds (1500 turns at most, for slow machines); a timeout names [what] and the [state].
 */
fun await(what: String, stepMs: Long = 20, state: () -> String = { "" }, condition: () -> Boolean) {
    repeat(1500) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what${state()}")
}
