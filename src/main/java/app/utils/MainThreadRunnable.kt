/*
 * Adapts a Kotlin lambda to Runnable, as runOnMainThread needs for Handler.post.
 */
package app.utils

class MainThreadRunnable(private val action: () -> Unit) : Runnable {
  override fun run() {
    action()
  }
}
