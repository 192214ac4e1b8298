package app.util

import f.d.d.r.g_2

/**
 * Keeps no state, so repeated calls leave nothing behind.
 */
fun setState(value: g_2) {
    // Accepts the value and does nothing with it.
}
