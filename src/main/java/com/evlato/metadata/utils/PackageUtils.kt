/*
 * Finds media apps and sessions through the system package manager and media session service.
 * Session lookups all go through getActiveSessions, which returns an empty list unless
 * StringResources.isPackageListed allows the query. Browser lookups search MediaBrowserService
 * implementations and launcher activities, turning each ResolveInfo into a MediaBrowserInfo with
 * toMediaBrowserInfo. openPlayer and startServiceCompat start components, and openPlayer shows a
 * toast when nothing can be launched.
 */
package com.evlato.metadata.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Build
import android.service.media.MediaBrowserService
import android.widget.Toast
import app.media.connection.AppGlobals
import app.media.connection.ResourceIds
import app.media.browser2.toMediaBrowserInfo
import app.utils.StringResources
import com.evlato.metadata.data.model.MediaBrowserInfo

object PackageUtils {
    fun getSessionForPackage(context: Context, packageName: String): MediaController? {
        // Takes the first active session from the matching package; null when none matches or the
        // session list is empty.
        return getActiveSessions(context).find { it.packageName == packageName }
    }

    fun getActiveSessions(context: Context): List<MediaController> {
        // The platform hands out sessions only to a caller it accepts as an enabled notification
        // listener, named here by the AppGlobals.notificationClass component; isPackageListed
        // decides whether the call is tried at all.
        return if (StringResources.isPackageListed(context)) {
            val mediaSessionManager =
                context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
            mediaSessionManager.getActiveSessions(
                ComponentName(
                    context,
                    AppGlobals.notificationClass
                )
            )
        } else {
            emptyList()
        }
    }

    fun findLauncherActivity(
        context: Context,
        predicate: (ResolveInfo) -> Boolean
    ): MediaBrowserInfo? {
        val intent = Intent(Intent.ACTION_MAIN, null)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        val packageManager = context.packageManager
        val activities = packageManager.queryIntentActivities(intent, 0)
        // The sequence stops at the first matching activity; if that one converts to null, the
        // result is null and later matches are not tried.
        return activities.asSequence().filter(predicate).firstOrNull()?.let {
            it.toMediaBrowserInfo(packageManager)
        }
    }

    fun getLauncherActivities(context: Context): List<MediaBrowserInfo> {
        val intent = Intent(Intent.ACTION_MAIN, null)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        val packageManager = context.packageManager
        val activities = packageManager.queryIntentActivities(intent, 0)

        // Activities whose conversion yields null are dropped.
        return activities.mapNotNull {
            it.toMediaBrowserInfo(packageManager)
        }
    }

    fun getMediaBrowserInfo(
        context: Context = AppGlobals.application,
        packageName: String
    ): MediaBrowserInfo? {
        // A ResolveInfo from a service query carries serviceInfo and one from an activity query
        // carries activityInfo, so this one filter serves both searches.
        val filter = { info: ResolveInfo ->
            (info.serviceInfo ?: info.activityInfo)?.packageName == packageName
        }

        // A browser service wins; the launcher activity is used only when the package exposes no
        // MediaBrowserService.
        return findMediaBrowserService(context, filter) ?: findLauncherActivity(context, filter)
    }

    fun findMediaBrowserService(
        context: Context,
        predicate: (ResolveInfo) -> Boolean
    ): MediaBrowserInfo? {
        val intent = Intent(MediaBrowserService.SERVICE_INTERFACE)
        val packageManager = context.packageManager
        val services = packageManager.queryIntentServices(intent, 0)
        // Same first-match rule as findLauncherActivity: a null conversion of the first match
        // gives null.
        return services.asSequence().filter(predicate).firstOrNull()?.let {
            it.toMediaBrowserInfo(packageManager)
        }
    }

    fun getMediaBrowserServices(context: Context): List<MediaBrowserInfo> {
        return mutableListOf<MediaBrowserInfo>().apply {
            val intent = Intent(MediaBrowserService.SERVICE_INTERFACE)
            val packageManager = context.packageManager
            val services = packageManager.queryIntentServices(intent, 0)
            val mediaBrowserService = services.mapNotNull {
                it.toMediaBrowserInfo(packageManager)
            }
            addAll(mediaBrowserService)

            // Returns from the function with a new list keeping the first entry per appName, so
            // two services with the same display name collapse to one.
            return distinctBy { it.appName }
        }
    }

    fun getSessionToken(context: Context, packageName: String): MediaSession.Token? {
        return getSessionForPackage(context, packageName)?.sessionToken
    }

    fun openPlayer(packageName: String?, playerClass: Class<*>? = null, context: Context = AppGlobals.application) {
        fun showPlayerNotFound() {
            Toast.makeText(context, ResourceIds.player_not_found, Toast.LENGTH_LONG).show()
        }

        // packageName takes precedence: playerClass is used only when packageName is null, and
        // getLaunchIntentForPackage yields null for a package with no launch activity.
        val launchIntent =
            if (packageName != null) {
                context.packageManager.getLaunchIntentForPackage(packageName)
            } else if (playerClass != null) {
                Intent(context, playerClass)
            } else {
                null
            }

        if (launchIntent == null) {
            showPlayerNotFound()
        } else {
            try {
                // NEW_TASK is needed because the default context is the application, not an
                // activity.
                context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                showPlayerNotFound()
            }
        }
    }

    fun startServiceCompat(context: Context, intent: Intent) {
        // From Android O, a service started this way must call startForeground soon after it
        // starts, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
