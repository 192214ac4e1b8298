package app.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * True only if getPackageInfo finds this package; otherwise false.
 */
fun Context.isAppInstalled(uri: String): Boolean {
  val pm = packageManager
  var app_installed = false
  if (pm != null) {
    try {
      pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
      app_installed = true
    } catch (e: PackageManager.NameNotFoundException) {
    }
  }
  return app_installed
}
