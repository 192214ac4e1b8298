package app.navbar

// Does nothing.
fun Throwable.printDebug() {
}
