package app.support

inline fun Throwable.addSuppressed(exception: Throwable) {
    // A throwable is never added as suppressed to itself.
    if (this !== exception) k.m.b.a.a(this, exception)
}
