/*
 * Single callback that receives the new Android Configuration after a change.
 */
package app.overlay.gesture

import android.content.res.Configuration

interface ConfigChangeListener {
    fun onConfigurationChanged(newConfig: Configuration)
}
