/*
 * A notification service that reports a fixed policy of 1. Whether a package is supported depends
 * only on the bubble-service preference, for every package.
 */
package com.quavotro.metadata

import android.content.Context
import android.media.session.MediaController
import android.service.notification.StatusBarNotification
import app.navbar.AppLogger
import com.quavotro.App
import com.evlato.metadata.NotificationService

class LyricsNotificationService : NotificationService() {

    override fun getPolicy(): Int = NOTIFICATION_POLICY
    private val NOTIFICATION_POLICY = 1


    /**
     * packageName is ignored: every package gets the same answer.
     */
    override fun isSupportedPackage(context: Context, packageName: String): Boolean =
        App.pref.isBubbleServiceEnabled

    override fun onActiveSessions(sessions: List<MediaController>?) {
        AppLogger.instance
    }

    override fun onMediaNotification(sbn: StatusBarNotification) {
        AppLogger.instance
    }

}
