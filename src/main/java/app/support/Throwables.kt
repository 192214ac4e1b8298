/*
 * Adds a suppressed exception but skips self-suppression, which Java's addSuppressed rejects with
 * IllegalArgumentException.
 */
package app.support

inline fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) (this as java.lang.Throwable).addSuppressed(exception)
}
