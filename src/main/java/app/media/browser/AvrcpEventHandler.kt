/*
 * Accepts only one named event that carries a bundle, and forwards any integer shuffle and repeat
 * values in it to the listener, tagged with the package name.
 */
package app.media.browser

import android.os.Bundle

class AvrcpEventHandler(private val packageName: String, private val mCallback: PlaybackListener) {
    fun handleEvent(event: String, bundle: Bundle?) {
        if (bundle == null || event != "com.samsung.android.bt.AVRCP") {
            return
        }
        // A missing key or a non-Int value gives null, so that callback is skipped.
        val shuffleMode = bundle.get("shuffle") as? Int
        val repeatMode = bundle.get("repeat") as? Int
        shuffleMode?.let {
            mCallback.onShuffleChanged(packageName, it)
        }
        repeatMode?.let {
            mCallback.onRepeatChanged(packageName, it)
        }
    }
}
