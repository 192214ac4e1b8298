/*
 * Finds and launches a media player app. getPlayerActivityInfo lazily picks a launcher activity by
 * a fixed package preference, falling back to a random media browser service; openPlayer starts a
 * package's launch intent and shows a toast when it cannot.
 */
package com.quavotro.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.util2.randomItem
import com.quavotro.App
import com.evlato.metadata.data.model.MediaBrowserInfo
import io.quavotro.R
import io.reactivex.Observable

object PackageUtils {

    /**
     * Built once, at object initialization, from the application's own package name.
     */
    val ownPackageList: List<MediaBrowserInfo> = listOf(
        MediaBrowserInfo(packageName = App.INSTANCE.packageName)
    )

    private fun queryBrowserList(context: Context): List<MediaBrowserInfo> {
        return com.evlato.metadata.utils.PackageUtils.getMediaBrowserServices(context)
    }

    fun getPlayerActivityInfo(context: Context): Observable<MediaBrowserInfo?> {
        // fromCallable defers the package queries until subscription, so they run on the
        // subscriber's scheduler.
        return Observable.fromCallable {
            val activityList = com.evlato.metadata.utils.PackageUtils.getLauncherActivities(context)

            // Returns the first launcher activity, in activityList order, whose package equals any
            // given name.
            fun findMatchingInfo(vararg packageNameList: String?) =
                activityList.firstOrNull { info ->
                    packageNameList.any { packageName -> packageName == info.packageName }
                }

            // Tries the first two names, then the third, then a random media browser's package, so
            // results may differ between calls.
            findMatchingInfo("io.stellio.player", "air.stellio.player")
                ?: findMatchingInfo("com.google.android.youtube")
                ?: findMatchingInfo(queryBrowserList(context).randomItem()?.packageName)
        }
    }

    /**
     * As a () -> Unit, PlayerNotFound() shows the toast, using the application context.
     */
    private object PlayerNotFound : () -> Unit {
        override fun invoke() = showNotFoundToast()
        fun showNotFoundToast() = run {
            Toast.makeText(
                App.INSTANCE,
                R.string.player_not_found,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    fun openPlayer(context: Context, packageName: String) {
        val launchIntent =
            context.packageManager.getLaunchIntentForPackage(packageName) ?: run {
                PlayerNotFound()
                return
            }
        try {
            context.startActivity(
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            PlayerNotFound()
        }
    }
}
