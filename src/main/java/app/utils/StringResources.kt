package app.utils

import android.content.Context
import app.media.connection.AppGlobals
import androidx.core.app.NotificationManagerCompat

object StringResources {
  fun getResourceString(resId: Int): String = AppGlobals.resources.getString(resId)
  /**
   * Checks this app's own package name against the enabled notification listener packages.
   */
  fun isPackageListed(context: Context) = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
}
