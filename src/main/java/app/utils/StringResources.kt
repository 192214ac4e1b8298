package app.utils

import android.content.Context
import app.media.connection.TrackMetadataApp
import d.h.h.k_2

object StringResources {
  fun getResourceString(resId: Int): String = TrackMetadataApp.resources.getString(resId)
  /**
   * Checks this app's own package name against the list k_2.c returns.
   */
  fun isPackageListed(context: Context) = k_2.c(context).contains(context.packageName)
}
