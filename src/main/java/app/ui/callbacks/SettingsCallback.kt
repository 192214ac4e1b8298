package app.ui.callbacks

/**
 * The clicks on the player panel's controls: previous, play/pause, shuffle, loop and next.
 */
interface SettingsCallback {
    fun onPreviousClick()
    fun onPlayPauseClick()
    fun onShuffleClick()
    fun onLoopClick()
    fun onNextClick()
}
