/*
 * Tests how the main screen plays a history item. Each test sets up the library, the player queue,
 * the last-used player or another player's media browser. It then clicks an item through
 * main.playHistoryItem and reads the services and activities that the click started from
 * Robolectric's shadow application. setUp first empties both of those lists, so each test sees
 * only what its own click started. The queue and the playing flag are static state on
 * PlayingService, so reset puts them back after every test.
 */
package com.quavotro.helper

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.service.media.MediaBrowserService
import app.lyrics.query.LyricsMediaProvider
import app.media.cache.BrowserCacheManager
import app.media.connection.AppGlobals
import app.navbar.getAndRemoveExternalData
import app.player.AppInfo
import com.quavotro.BubbleService
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.data.model.HistoryItem
import com.quavotro.ui.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.MediaStoreProvider

/** A click on a history item, as the history tab hands it to the main screen. */
@RunWith(RobolectricTestRunner::class)
class PlayHistoryHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    /**
     * Every item shares this track. Tests that need another path, or none, take a copy, so this
     * value itself is never changed.
     */
    private val audio = Audio("/sdcard/Download/one.mp3", "Bohemian Rhapsody", "Queen", null, 0, 354, null, null)

    @Before
    fun start() {
        // The activity is only brought to the created state. The tests call playHistoryItem on it
        // directly instead of going through the history tab.
        main = Robolectric.buildActivity(MainActivity::class.java).create().get()
        // The trampoline runs IO work on the calling thread. A click's lookups therefore finish
        // before click() reads the started services.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // A null item skips the click and only drains, which removes the services that creating
        // the activity started.
        click(null)
        // count() forces the sequence to pull started activities until none is left. Later
        // assertNull checks then see only activities that a click started.
        generateSequence { shadowOf(app).nextStartedActivity }.count()
    }

    @After
    fun reset() {
        // The RxJava hook and the static playlist outlive a test. A leftover queue or playing flag
        // would change which path the next test's click takes.
        RxJavaPlugins.reset()
        PlayingService.playlist.queue = mutableListOf()
        PlayingService.playlist.playing = false
    }

    /** Clicks the item and returns the services that the click started. */
    private fun click(item: HistoryItem?): List<Intent> {
        item?.let { main.playHistoryItem(it) }
        // The own player's intents are throttled and may leave after a delay.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        // nextStartedService removes each intent it returns, so the sequence stops at null. The
        // list holds every service started since the last drain, in start order.
        return generateSequence { shadowOf(app).nextStartedService }.toList()
    }

    private fun item(packageName: String, query: String = "Queen - Bohemian Rhapsody", audio: Audio = this.audio) =
        HistoryItem(query, audio, AppInfo(packageName, "Player", null), lyrics = "Is this the real life?")

    @Test
    fun ownItemPlaysFromTheQueueElseFromTheLibrary() {
        // With an empty queue, the own player's item is expected to be resolved from the media
        // store. The store entry's path differs from the item's own path, so the asserted path
        // shows which source was used.
        MediaStoreProvider.install().addAudio("/storage/Music/one.mp3", "Bohemian Rhapsody", "Queen", 354_900L)
        val fromLibrary = click(item(app.packageName)).single()
        assertEquals(ComponentName(app, PlayingService::class.java), fromLibrary.component)
        assertEquals(PlayingService.ACTION_PLAY_PAUSE, fromLibrary.action)
        assertEquals("/storage/Music/one.mp3", fromLibrary.getAndRemoveExternalData<Audio>("current_audio")!!.path)

        // Once the queue holds a copy of the track under a third path, that copy wins over the
        // library entry.
        PlayingService.playlist.queue = mutableListOf(audio.copy(path = "/storage/Queue/one.mp3"))
        val fromQueue = click(item(app.packageName)).single()
        assertEquals("/storage/Queue/one.mp3", fromQueue.getAndRemoveExternalData<Audio>("current_audio")!!.path)
        // The own player is played through its service alone; no activity is opened.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun otherPlayersItemWithoutAPathIsNotTakenForTheIdleOwnPlayersTrack() {
        MediaStoreProvider.install().addAudio("/storage/Music/one.mp3", "Bohemian Rhapsody", "Queen", 354_900L)
        // The own player was the last one used and has nothing loaded.
        AppGlobals.pref.saveMediaBrowserPackageName(app.packageName)
        // The cache is refreshed after the package name is saved, so it is rebuilt with the own
        // player as the last one used.
        BrowserCacheManager.refresh(app)
        // The item belongs to another package and has no path. The test still expects the own
        // player's service, loaded from the library entry.
        val started = click(item("com.other.player", audio = audio.copy(path = null))).single()
        assertEquals(PlayingService.ACTION_PLAY_PAUSE, started.action)
        assertEquals("/storage/Music/one.mp3", started.getAndRemoveExternalData<Audio>("current_audio")!!.path)
    }

    @Test
    fun otherPlayerGetsTheItemThroughItsBrowser() {
        // Registering a service that answers MediaBrowserService's interface makes the other
        // package appear to offer a media browser.
        val service = ComponentName("com.other.player", "com.other.player.MusicService")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(MediaBrowserService.SERVICE_INTERFACE))
        val started = click(item("com.other.player"))
        // There are exactly two intents, both to BubbleService, in this order: first the
        // connection to the player's browser, then the click on the item.
        assertEquals(listOf("com.evlato.metadata.ACTION_CONNECT_MEDIA_BROWSER", "com.evlato.metadata.ACTION_CLICK_BROWSER"), started.map { it.action })
        assertTrue(started.all { it.component == ComponentName(app, BubbleService::class.java) })
        assertEquals("com.other.player", started[0].getStringExtra("player_package_name"))
        assertTrue(started[1].hasExtra("browser_item"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun searchPlayerOpensItsSearchAndTheBubbleAfterPausingTheOwnPlayer() {
        // Because the own player is marked as playing, the click is also expected to send it a
        // play/pause toggle.
        PlayingService.playlist.playing = true
        val started = click(item("com.google.android.youtube", "Queen & Bowie - Under Pressure"))
        val search = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, search.action)
        assertEquals("www.youtube.com", search.data!!.host)
        assertEquals("Queen & Bowie - Under Pressure", search.data!!.getQueryParameter("search_query"))
        // The actions are compared as a set, so the pause intent and the bubble intent may come in
        // either order.
        assertEquals(setOf(PlayingService.ACTION_PLAY_PAUSE, "com.quavotro.action.SHOW_BUBBLE_VIEW"), started.map { it.action }.toSet())
    }

    @Test
    fun searchPlayerTakesTheQueryIntoItsProvidersTemplate() {
        val spotify = item("com.spotify.music").apply {
            // The provider's URL template holds a %s where the query goes.
            providers = listOf(LyricsMediaProvider(name = "spotify", url = "https://open.spotify.com/search/%s", start = 0, lyricsAdditionalCacheId = 0))
        }
        click(spotify)
        // The query replaces %s with each space written as %20, so "A - B" would become
        // "A%20-%20B".
        assertEquals("https://open.spotify.com/search/Queen%20-%20Bohemian%20Rhapsody", shadowOf(app).nextStartedActivity.dataString)
    }
}
