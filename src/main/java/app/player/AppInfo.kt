/*
 * Pairs an app's package name and display name with an optional icon Bitmap.
 */
package app.player

import android.graphics.Bitmap

data class AppInfo(val packageName: String, val name: String, val icon: Bitmap?)
