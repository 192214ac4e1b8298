package app.ui.callbacks

/**
 * No method takes arguments; results and failure reasons aren't passed through them.
 */
interface SettingsCallback {
    fun onSearchStarted()
    fun onSearchCompleted()
    fun onSearchFailed()
    fun onResultsReady()
    fun onSearchCancelled()
}
