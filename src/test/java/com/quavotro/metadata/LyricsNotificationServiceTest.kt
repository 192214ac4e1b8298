/*
 * Tests how LyricsNotificationService hands another player's media session on to BubbleService. In
 * the first test the session comes from a posted notification. In the second, the listener finds
 * the active sessions itself after it is created. setUp grants notification access and creates the
 * session whose token each test expects to see forwarded. assertTokenSent checks the forwarded
 * intent's target, action and package, and that its wrapped token unwraps to that same session
 * token.
 */
package com.quavotro.metadata

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import com.evlato.metadata.control.MediaTokenWrapper
import com.quavotro.App
import com.quavotro.BubbleService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another player's media session reaches the metadata service through the notification listener. */
@RunWith(RobolectricTestRunner::class)
class LyricsNotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val player = "com.example.player"
    private lateinit var session: MediaSession

    @Before
    fun setUp() {
        // The user has granted notification access to the listener.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, LyricsNotificationService::class.java).flattenToString())
        session = MediaSession(app, "player")
    }

    /**
     * Builds a notification as posted by pkg. The session token goes into its extras only when one
     * is given, so a null token yields a notification with no media session.
     */
    private fun posted(pkg: String, token: MediaSession.Token?) = StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
        Notification.Builder(app, "media").build().apply { token?.let { extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, it) } },
        Process.myUserHandle(), null, 0L)

    private fun assertTokenSent(intent: Intent?) {
        assertEquals(ComponentName(app, BubbleService::class.java), intent!!.component)
        assertEquals("com.evlato.metadata.ACTION_CONNECT_MEDIA_TOKEN", intent.action)
        assertEquals(player, intent.getStringExtra("player_package_name"))
        // The token travels wrapped in MediaTokenWrapper, so it is unwrapped before being compared
        // with the framework token.
        assertEquals(session.sessionToken, intent.getParcelableExtra<MediaTokenWrapper>("media_token")!!.getFrameworkToken())
    }

    @Test
    fun mediaNotificationHandsTheSessionOn() {
        val listener = Robolectric.buildService(LyricsNotificationService::class.java).create().get()
        // A notification without a session must start nothing.
        listener.onNotificationPosted(posted("com.example.other", null))
        assertNull(shadowOf(app).nextStartedService)

        listener.onNotificationPosted(posted(player, session.sessionToken))
        assertTokenSent(shadowOf(app).nextStartedService)

        // With the lyrics service switched off, players are not followed.
        App.pref.preferences.edit().putBoolean("is_bubble_service_enabled", false).commit()
        listener.onNotificationPosted(posted(player, session.sessionToken))
        assertNull(shadowOf(app).nextStartedService)
        // The key is removed rather than set back to true, so later tests get the preference's
        // default.
        App.pref.preferences.edit().remove("is_bubble_service_enabled").commit()
    }

    @Test
    fun playingActiveSessionIsHandedOn() {
        // The service is only created, and no notification is posted. Any forwarded token must
        // come from the listener querying the session manager.
        Robolectric.buildService(LyricsNotificationService::class.java).create()
        val manager = app.getSystemService(MediaSessionManager::class.java)
        // The paused controller is added before the playing one, so choosing the playing session
        // cannot be explained by taking the first in the list.
        val paused = MediaController(app, MediaSession(app, "paused").sessionToken).apply {
            shadowOf(this).setPackageName("com.example.paused")
            shadowOf(this).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 0, 0f).build())
        }
        val playing = MediaController(app, session.sessionToken).apply {
            shadowOf(this).setPackageName(player)
            shadowOf(this).setPlaybackState(PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build())
        }
        shadowOf(manager).addController(paused)
        shadowOf(manager).addController(playing)

        // The listener waits 250 ms for the list to settle, then hands on the playing session.
        var sent: Intent? = null
        // The loop polls up to 250 times, idling the main looper and sleeping 20 ms whenever
        // nothing was started. That allows about 5 s of real time for the listener's delay.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            sent = shadowOf(app).nextStartedService ?: run { Thread.sleep(20); null }
            if (sent != null) break
        }
        assertTokenSent(sent)
        // Only one intent is sent: the paused session is not handed on.
        assertNull(shadowOf(app).nextStartedService)
    }
}
