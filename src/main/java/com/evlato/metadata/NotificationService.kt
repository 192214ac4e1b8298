/*
 * Forwards media session tokens from supported packages to a service through serviceLauncher,
 * along two paths. onNotificationPosted reads the token straight from a posted notification's
 * extras. The active-sessions listener pushes each controller list into a subject debounced by 250
 * ms, and the first playing controller is then connected. The listener is registered on create or
 * on a later posted notification; listenerRegistered prevents a second registration and decides
 * whether onDestroy removes it. Subclasses decide which packages are supported and what the policy
 * is, and they receive every posted notification and session list.
 */
package com.evlato.metadata

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import app.media.connection.AppGlobals
import app.utils.StringResources
import app.media.widget.MetadataLogger
import app.media.widget.ServiceLauncher
import com.evlato.metadata.control.MediaTokenWrapper
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

abstract class NotificationService : NotificationListenerService() {
    val serviceLauncher = ServiceLauncher(AppGlobals.serviceClass)

    /**
     * The subscription is made once, at construction. Only the last list of a burst is handled:
     * with three session changes 100 ms apart, only the third list reaches
     * connectToPlayingSession, on the debounce scheduler's thread rather than the caller's.
     */
    private val sessionsSubject =
        PublishSubject.create<List<MediaController>>().apply {
            debounce(250, TimeUnit.MILLISECONDS)
                .map {
                    it.connectToPlayingSession()
                }
                .subscribe()
        }
    private var listenerRegistered = false
    /**
     * The listener object is created on first use, which happens at registration, since onDestroy
     * touches it only after a registration.
     */
    private val sessionsListenerLazy = lazy {
        object : MediaSessionManager.OnActiveSessionsChangedListener {
            override fun onActiveSessionsChanged(controllers: MutableList<MediaController>?) {
                // The subclass sees every callback, null included, while only non-null lists reach
                // the debounced subject.
                onActiveSessions(controllers)
                if (controllers != null) {
                    sessionsSubject.onNext(controllers)
                }
            }
        }
    }
    private val sessionsChangedListener: MediaSessionManager.OnActiveSessionsChangedListener by sessionsListenerLazy

    private fun getMediaSessionManager(): MediaSessionManager {
        return getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    }

    private fun MediaController.connectController() {
        // Exceptions from the controller or the launcher are logged here so that they never reach
        // the debounced stream, where an error would end the subscription.
        try {
            val packageName = packageName
            MetadataLogger.debug(
                "notification",
                "Get media notification: packageName = $packageName"
            )
            if (packageName != null && isSupportedPackage(this@NotificationService, packageName)) {
                MetadataLogger.debug(
                    "notification",
                    "Get media notification connect: packageName = $packageName"
                )
                serviceLauncher.sendMediaToken(
                    this@NotificationService,
                    MediaTokenWrapper(frameworkToken = sessionToken),
                    packageName
                )
            }
        } catch (error: Exception) {
            // The log names this service's own package, not the controller's.
            MetadataLogger.reportError("Error during connect ${this@NotificationService.packageName}", error)
        }
    }

    private fun List<MediaController>.connectToPlayingSession() {
        // Only the first controller in STATE_PLAYING counts, in the order the session manager
        // supplied; an empty list or one with nothing playing sends no token.
        firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }?.connectController()
    }

    private fun registerSessionListener() {
        // If the package check fails, registration is simply tried again on the next posted
        // notification.
        if (!listenerRegistered && StringResources.isPackageListed(this)) {
            getMediaSessionManager().addOnActiveSessionsChangedListener(
                sessionsChangedListener,
                ComponentName(this, AppGlobals.notificationClass)
            )
            listenerRegistered = true
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerSessionListener()
    }

    abstract fun isSupportedPackage(
        context: Context,
        packageName: String
    ): Boolean

    abstract fun getPolicy():Int

    override fun onDestroy() {
        super.onDestroy()
        if (listenerRegistered)
            // Removal happens only after a registration, so an unregistered service never creates
            // the lazy listener just to remove it.
            getMediaSessionManager().removeOnActiveSessionsChangedListener(sessionsChangedListener)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) = Unit

    abstract fun onMediaNotification(sbn: StatusBarNotification)

    abstract fun onActiveSessions(sessions: List<MediaController>?)

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // Registration is attempted before the policy check, so session tracking can start even
        // while policy 0 disables notification handling.
        registerSessionListener()
        // A policy of 0 turns notification handling off
        if (getPolicy()==0) return
        val packageName = sbn.packageName
        MetadataLogger.debug(
            "notification",
            "onNotificationPosted: packageName = $packageName"
        )
        // The subclass gets every notification that passes the policy check, whether or not its
        // package is supported.
        onMediaNotification(sbn)
        if (isSupportedPackage(this, packageName)) {
            MetadataLogger.debug(
                "notification",
                "onNotificationPosted connect: packageName = $packageName"
            )
            val token =
                sbn.notification.extras[Notification.EXTRA_MEDIA_SESSION] as? MediaSession.Token ?: return
            serviceLauncher.sendMediaToken(
                this@NotificationService,
                MediaTokenWrapper(frameworkToken = token),
                packageName
            )
        }
    }
}
