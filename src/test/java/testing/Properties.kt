package testing

/**
 * Sets the system property [name] to [value]; the function it returns gives the property back the
 * value it had before (the one surefire starts the tests with, or none).
 */
fun setProperty(name: String, value: String): () -> Unit {
    val before = System.getProperty(name)
    System.setProperty(name, value)
    return { if (before == null) System.clearProperty(name) else System.setProperty(name, before) }
}
