package app.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Keeps no state, so repeated calls leave nothing behind.
 */
fun setState(value: FirebaseRemoteConfig) {
    // Accepts the value and does nothing with it.
}
