/*
 * Reports whether a package is installed by asking the package manager for its info; a
 * NameNotFoundException, or a null package manager, yields false.
 */
package app.utils

import android.content.Context
import android.content.pm.PackageManager

fun Context.isAppInstalled(packageName: String): Boolean {
  val pm = packageManager
  var installed = false
  if (pm != null) {
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
      installed = true
    } catch (e: PackageManager.NameNotFoundException) {
    }
  }
  return installed
}
