package app.ui

/**
 * Hooks take no arguments, so no playback details arrive through them.
 */
interface PlayerCallback {
    fun onPlaybackStarted()

    fun onPlaybackStopped()

    fun onPlaybackPaused()
}
