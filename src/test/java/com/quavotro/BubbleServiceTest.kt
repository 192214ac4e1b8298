/*
 * Drives BubbleService under Robolectric and checks which overlay windows it shows, naming each
 * window by the class of its first child as held by the shadow window manager. The helpers start
 * the service with an action, creating it on the first call and sending further commands
 * afterwards. They also advance the main looper by set times and dispatch synthetic touches. The
 * player tests go through withPlayer, which wires another player, the notification listener and a
 * local lyrics server, then waits for a connection event before acting. Other tests cover settings
 * stored in App.pref and the ad container's fallback banner and reloads.
 */
package com.quavotro

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.banner.BannerEventListener
import app.banner.model.BannerRequest
import app.banner.model.BannerResult
import app.media.browser2.ConnectionState
import app.player2.PlayerController
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.quavotro.ads.AdController
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.purchase.model.License
import com.quavotro.search.remote.workers.LyricsServer
import com.quavotro.views.bubble.SettingViewPresenterMediator
import io.quavotro.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import testing.HostMediaController
import testing.HostMediaSession
import testing.OtherPlayer
import testing.await
import testing.setProperty

/** The floating bubble: its four overlay windows, the search on a track change, settings and ads. */
@RunWith(RobolectricTestRunner::class)
class BubbleServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by the first start; the ad reload test never starts the service, so tearDown checks
     * isInitialized.
     */
    private lateinit var service: ServiceController<BubbleService>

    @Before
    fun setUp() {
        // Grants draw-over-other-apps in the shadow settings so the service may add overlay
        // windows.
        ShadowSettings.setCanDrawOverlays(true)
        // The settings presenter reads the prefs once per process; each test is a fresh start.
        SettingViewPresenterMediator::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        if (::service.isInitialized) service.destroy()
    }

    /**
     * idleFor advances the paused main looper's clock by ms and runs every task due by then; with
     * the default 0 it runs only what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /** What the overlay windows show, by their content view's class. */
    private fun shown() = windows().map { (it as ViewGroup).getChildAt(0).javaClass.simpleName }

    /**
     * Throws NoSuchElementException when no window shows that view, which fails the test.
     */
    private fun window(name: String) = windows().first { (it as ViewGroup).getChildAt(0).javaClass.simpleName == name }

    private fun start(action: String) = start(Intent(app, BubbleService::class.java).setAction(action))

    private fun start(intent: Intent): ServiceController<BubbleService> {
        // The first call builds and creates the service with start id 1; later calls reuse the
        // same controller, so each test has one service instance.
        if (::service.isInitialized) service.withIntent(intent).startCommand(0, 2)
        else service = Robolectric.buildService(BubbleService::class.java, intent).create().startCommand(0, 1)
        // The 500 ms idle lets delayed show and collapse work finish before the caller looks at
        // the windows.
        idle(500)
        return service
    }

    /**
     * downTime is always 0, so only eventTime tells the service how far apart the events of a
     * gesture are.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float, time: Long) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))

    @Test
    fun showAndCollapseSwapThePanelAndTheCircleAndTheNotificationShowsTheBubble() {
        // Show puts up only the panel, and the foreground notification's tap re-sends this same
        // action to this service.
        start("com.quavotro.action.SHOW_BUBBLE_VIEW")
        assertEquals(listOf("LyricsView"), shown())
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals(app.getString(R.string.floating_window), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.press_show_bubble), notification.extras.getString(Notification.EXTRA_TEXT))
        // The PendingIntent's shadow exposes the intent it wraps.
        val tap = shadowOf(notification.contentIntent)
        assertEquals("com.quavotro.action.SHOW_BUBBLE_VIEW", tap.savedIntent.action)
        assertEquals(ComponentName(app, BubbleService::class.java), tap.savedIntent.component)

        // Collapsing replaces the panel with the circle rather than adding a window.
        window("LyricsView").findViewById<View>(R.id.buttonCollapsed).performClick()
        idle(500)
        assertEquals(listOf("CircleView"), shown())
        val circle = window("CircleView").findViewById<View>(R.id.buttonMove)
        // Down and up at the same point 50 ms apart count as a tap, which brings the panel back.
        touch(circle, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        touch(circle, MotionEvent.ACTION_UP, 10f, 10f, 50)
        idle(500)
        assertEquals(listOf("LyricsView"), shown())

        start("com.quavotro.action.COLLAPSE_BUBBLE_VIEW")
        assertEquals(listOf("CircleView"), shown())
    }

    @Test
    fun twoShowRequestsBeforeALayoutPassAddThePanelOnce() {
        start("com.quavotro.action.SHOW_BUBBLE_VIEW")
        // Collapses first, so each later show has a panel to add.
        start("com.quavotro.action.COLLAPSE_BUBBLE_VIEW")
        val show = Intent(app, BubbleService::class.java).setAction("com.quavotro.action.SHOW_BUBBLE_VIEW")
        // Both delivered in one turn of the main looper, as two quick notification taps can be.
        service.get().onStartCommand(show, 0, 3)
        // The second call comes before any idle, yet exactly one LyricsView must result.
        service.get().onStartCommand(show, 0, 4)
        idle(500)
        assertEquals(listOf("LyricsView"), shown())
    }

    @Test
    fun theKeyboardStaysWhileTheSearchFieldHasFocusAndGoesWithIt() {
        start("com.quavotro.action.SHOW_BUBBLE_VIEW")
        val search = window("LyricsView").findViewById<EditText>(R.id.editSearh)
        val keyboard = shadowOf(app.getSystemService(InputMethodManager::class.java))
        val t = SystemClock.uptimeMillis()
        touch(search, MotionEvent.ACTION_DOWN, 5f, 5f, t)
        touch(search, MotionEvent.ACTION_UP, 5f, 5f, t + 50)
        // Runs the focus and keyboard work that the tap posted.
        idle()
        assertTrue(search.isFocused)
        assertTrue(keyboard.isSoftInputVisible)

        // The search action alone must both clear the field's focus and hide the keyboard.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertFalse(search.isFocused)
        assertFalse(keyboard.isSoftInputVisible)
    }

    @Test
    fun dragOfTheCircleShowsTheCloseTargetAndADropOnItRemovesTheCircle() {
        start("com.quavotro.action.SHOW_BUBBLE_VIEW")
        start("com.quavotro.action.COLLAPSE_BUBBLE_VIEW")
        val circle = window("CircleView").findViewById<View>(R.id.buttonMove)
        val screen = app.resources.displayMetrics
        val t = SystemClock.uptimeMillis()
        touch(circle, MotionEvent.ACTION_DOWN, 10f, 10f, t)
        // A 50 px move after 500 ms counts as a drag, and after 300 ms the close target is added
        // beside the circle.
        touch(circle, MotionEvent.ACTION_MOVE, 60f, 60f, t + 500)
        idle(300)
        assertEquals(listOf("CircleView", "CloseBottomView"), shown())

        // Dropped slowly at the bottom centre, where the close target is.
        touch(circle, MotionEvent.ACTION_MOVE, screen.widthPixels / 2f, screen.heightPixels.toFloat(), t + 1000)
        touch(circle, MotionEvent.ACTION_UP, screen.widthPixels / 2f, screen.heightPixels.toFloat(), t + 2000)
        idle(1000)
        // After the drop even the close target is gone, leaving no window at all.
        assertEquals(emptyList<String>(), shown())
    }

    /**
     * Collects broadcast messages and connection states in one list. onConnection uses the default
     * posting mode and runs on whichever thread posts, so the list is copy-on-write and await can
     * read it while other threads add to it.
     */
    class Events {
        val all = CopyOnWriteArrayList<Any>()
        /** On the main thread, where the service gets the same message (queued before it). */
        @Subscribe(threadMode = ThreadMode.MAIN) fun onMessage(message: String) { all += message }
        @Subscribe fun onConnection(state: ConnectionState) { all += state }
    }

    /**
     * Another player with a media session, whose notification reaches the listener, connected to
     * the service (started by [firstAction] if given), with a lyrics server that knows [songs].
     */
    private fun withPlayer(packageName: String, songs: String, firstAction: String?, block: (OtherPlayer, LyricsServer, Events) -> Unit) {
        // The JSON of songs that the local lyrics server answers from.
        val lyrics = File.createTempFile("lyrics", ".json").apply { deleteOnExit() }
        lyrics.writeText(songs)
        val server = LyricsServer(lyrics)
        // Points the app at the local server and returns a function that the finally block calls
        // to undo the change.
        val restoreLyricsUrl = setProperty("quavotro.lyrics.url", server.url())
        val events = Events()
        PlayerController.registerListener(app, events)
        try {
            val player = OtherPlayer(packageName)
            // Makes LyricsNotificationService the only enabled listener, so the player's
            // notification reaches it.
            Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
                ComponentName(app, LyricsNotificationService::class.java).flattenToString())
            // When firstAction is null, the service is first created by the player's connect
            // command below.
            firstAction?.let(::start)
            player.post()
            // The player's connect command is delivered through start, creating the service if no
            // earlier start did.
            start(player.nextCommand("com.evlato.metadata.ACTION_CONNECT_MEDIA_TOKEN"))
            await("the player's connection") { ConnectionState(player.packageName, true) in events.all }
            // The block runs only after this player's connected state has been seen, so its track
            // changes reach a bound service.
            block(player, server, events)
        } finally {
            PlayerController.unregisterListener(app, events)
            server.close()
            restoreLyricsUrl()
        }
    }

    @Test
    @Config(shadows = [HostMediaSession::class, HostMediaController::class])
    fun trackChangeSearchesFillsThePanelAndPostsLyricsFound() =
        withPlayer("com.example.aria", """[{"lyrics":"First verse\nSecond verse","artist":"Quartet","title":"Aria"}]""", "com.quavotro.action.SHOW_BUBBLE_VIEW") { player, server, events ->
            player.play()
            // The track change triggers the search; the query takes the form "artist - title",
            // here "Quartet - Aria".
            player.track("Aria", "Quartet", 0)

            val panel = window("LyricsView")
            // The result arrives asynchronously, so await polls rather than idling a fixed time.
            await("the lyrics in the panel") {
                panel.findViewById<TextView>(R.id.editLyrics)?.text?.toString() == "First verse\nSecond verse"
            }
            // Exactly one query is expected, so the track change searched once.
            assertEquals(listOf("Quartet - Aria"), server.queries())
            assertEquals("Quartet - Aria", panel.findViewById<TextView>(R.id.editSearh).text.toString())
            assertTrue("com.quavotro.action.LYRICS_FOUND" in events.all)
            // A history item's query is the current track when it reads "artist - title".
            assertTrue(BubbleService.isCurrentQuery("Quartet - Aria"))
            assertFalse(BubbleService.isCurrentQuery("Aria - Quartet"))
            // The foreground notification's title becomes the current query too.
            await("the notification's title") {
                shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE) == "Quartet - Aria"
            }
        }

    @Test
    @Config(shadows = [HostMediaSession::class, HostMediaController::class])
    fun lyricsShorterThanFourLinesShowWholeInTheList() =
        withPlayer("com.example.lull", """[{"lyrics":"Hush","artist":"Duo","title":"Lull"},{"lyrics":"Hush now","artist":"Duo","title":"Lull (live)"}]""", "com.quavotro.action.SHOW_BUBBLE_VIEW") { player, _, _ ->
            player.play()
            player.track("Lull", "Duo", 0)
            val items = window("LyricsView").findViewById<ViewGroup>(R.id.lyricsContainer)
            // The two server results give two rows, and each row becomes visible only after it is
            // measured.
            await("both results measured") { items.childCount == 2 && (0 until 2).all { items.getChildAt(it).visibility == View.VISIBLE } }
            // "Hush" and "Hush now" are each one line, fewer than four, so neither row shows the
            // arrow for more text.
            assertEquals(listOf(View.GONE, View.GONE), (0 until 2).map { items.getChildAt(it).findViewById<View>(R.id.imageArrow).visibility })
        }

    @Test
    @Config(shadows = [HostMediaSession::class, HostMediaController::class])
    fun aTrackStartBringsTheBubbleUpOnlyWithAutoShow() {
        // With auto-show off and a panel stored as open, the first track must still show nothing.
        App.pref.setBubbleAutoShow(false)
        // The panel was left open when the service last ran.
        App.pref.setCurrentExpanded(true)
        withPlayer("com.example.rondo", """[{"lyrics":"Verse","artist":"Trio","title":"Gigue"},{"lyrics":"Chorus","artist":"Trio","title":"Rondo"}]""", null) { player, server, events ->
            player.play()
            player.track("Gigue", "Trio", 0)
            await("the first track's lyrics") { "com.quavotro.action.LYRICS_FOUND" in events.all }
            // The extra 500 ms lets any delayed show run before asserting that no window appeared.
            idle(500)
            assertEquals(emptyList<String>(), shown())

            // Turned on mid-test, so the next track alone must bring the panel up.
            App.pref.setBubbleAutoShow(true)
            player.track("Rondo", "Trio", 0)
            await("the second track's lyrics") { events.all.count { it == "com.quavotro.action.LYRICS_FOUND" } == 2 }
            idle(500)
            // Both tracks were searched, in play order.
            assertEquals(listOf("Trio - Gigue", "Trio - Rondo"), server.queries())
            assertEquals(listOf("LyricsView"), shown())
        }
    }

    @Test
    fun settingsWindowSwitchesPersistAndAutoShowNeedsTheService() {
        start("com.quavotro.action.SHOW_BUBBLE_VIEW")
        // Asserting isShown first proves the button is visible, since performClick works on hidden
        // views too.
        window("LyricsView").findViewById<View>(R.id.buttonSettings).apply { assertTrue(isShown) }.performClick()
        idle(300)
        assertEquals(listOf("LyricsView", "SettingView"), shown())
        val settings = window("SettingView")
        val serviceSwitch = settings.findViewById<CheckBox>(R.id.switchEnableService)
        val autoShow = settings.findViewById<CheckBox>(R.id.switchEnableAutoShow)

        // Picks child 3 of the background selector and child 2 of the text size selector, stored
        // under "background" and "text_size".
        settings.findViewById<ViewGroup>(R.id.selectorBackgroundView).getChildAt(3).performClick()
        settings.findViewById<ViewGroup>(R.id.selectorTextSizeView).getChildAt(2).performClick()
        serviceSwitch.performClick()
        // Clicked after the service switch was turned off, so this is the refused case.
        autoShow.performClick()
        assertEquals(3, App.pref.getSelectorIndex("background"))
        assertEquals(2, App.pref.getSelectorIndex("text_size"))
        assertFalse(App.pref.isBubbleServiceEnabled)
        // Refused while the service is off; the stored choice stays.
        assertEquals("Включите уведомление", ShadowToast.getTextOfLatestToast())
        assertFalse(autoShow.isChecked)
        assertTrue(App.pref.isBubbleAutoShow)

        // Back on, the service brings the auto-show choice back.
        serviceSwitch.performClick()
        assertTrue(App.pref.isBubbleServiceEnabled)
        // Turning the service back on re-checks the box from the stored auto-show value.
        assertTrue(autoShow.isChecked)
        assertTrue(App.pref.isBubbleAutoShow)

        // Close removes only the settings window; the panel stays.
        settings.findViewById<View>(R.id.buttonClose).performClick()
        idle()
        assertEquals(listOf("LyricsView"), shown())
    }

    @Test
    fun freeLicenceShowsTheFallbackBannerAndPremiumReleasesIt() {
        start("com.quavotro.action.SHOW_BUBBLE_VIEW")
        val ads = window("LyricsView").findViewById<ViewGroup>(R.id.adsContainer)
        // The first fallback content shows at once; the ad request fails and the next one replaces it.
        await("the fallback banner after the failed ad request") { App.pref.getDefaultBannerIndex(2) == 2 }
        // The fallback content is laid out in the same native ad view that a real ad would use.
        assertTrue(ads.getChildAt(0) is UnifiedNativeAdView)
        assertEquals(View.VISIBLE, ads.visibility)

        // Premium arrives as an EventBus event; the container turns invisible and its height drops
        // to 0, so it takes no space.
        EventBus.getDefault().post(License.PREMIUM)
        idle()
        assertEquals(View.INVISIBLE, ads.visibility)
        assertEquals(0, ads.layoutParams.height)
    }

    @Test
    fun aBannerWithAnIdAbove127KeepsOneReloadPending() {
        // AdController is used on its own, without the service, with a reload period of 1000 ms.
        val request = BannerRequest(R.string.admob_native_dialog_id, AdController.BannerKind.NativeBanner,
            object : BannerEventListener { override fun onBannerEvent(bannerId: Int, bannerResult: BannerResult) = Unit },
            autoReloadDefaultTimeMs = 1000L)
        val ads = AdController(app).apply { createBanner(200, request); resume() }
        // The ad request fails, and the fallback content shown again schedules its reload anew.
        idle()
        val index = App.pref.getDefaultBannerIndex(200)
        // One reload period passes. If the index read just before was 5, it must be exactly 6, so
        // only one reload was pending and not two.
        idle(1000)
        assertEquals(index + 1, App.pref.getDefaultBannerIndex(200))
        // Destroyed here because tearDown handles only the service.
        ads.destroy()
    }
}
