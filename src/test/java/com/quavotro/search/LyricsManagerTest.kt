/*
 * Tests LyricsManager's search against three sources, each backed by a cache in the app database.
 * The sources are a local lyrics server that answers from a JSON file, an intent exchange with
 * another player's service, and lyrics in the tags of media-store files. setUp points the lyrics
 * URL property at the server, empties every table and attaches a recording Panel to the presenter;
 * tearDown undoes each of these and destroys any BubbleService a test started. playing installs a
 * player, records its track and starts BubbleService. Tests then drive the exchange with
 * awaitStellioRequest and stellioReplies and wait on the panel with await.
 */
package com.quavotro.search

import android.content.ComponentName
import android.content.Intent
import app.lyrics.panel.LyricsPanel
import app.media.browser2.TrackMetadata
import app.media.connection.AppGlobals
import app.player.LyricsData
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.data.model.database.LyricsType
import com.quavotro.search.database.QuavotroDataBase
import com.quavotro.search.remote.workers.LyricsServer
import com.quavotro.views.bubble.LyricsViewPresenterMediator
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import testing.MediaStoreProvider
import testing.OtherPlayer
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import testing.setProperty

/** The lyrics search: the lyrics server, Stellio's replies and the tags of local files, each behind its cache. */
@RunWith(RobolectricTestRunner::class)
class LyricsManagerTest {
    private val app = App.INSTANCE
    /**
     * The file starts as an empty JSON array. Each test writes the answer it wants into it before
     * searching.
     */
    private val lyricsFile = File.createTempFile("lyrics", ".json").apply { writeText("[]"); deleteOnExit() }
    private val server = LyricsServer(lyricsFile)
    /**
     * Holds the function returned by setProperty, which tearDown calls to put the property back.
     */
    private lateinit var restoreLyricsUrl: () -> Unit
    private val panel = Panel()
    private var service: ServiceController<BubbleService>? = null

    /** A lyrics panel on the presenter, as the bubble's and the player screen's panels are. */
    private class Panel : LyricsPanel {
        /**
         * Entries are added on search threads and read by await on the test thread, which a
         * copy-on-write list allows without locking.
         */
        val shown = CopyOnWriteArrayList<String>()
        override fun setProgressVisibility(visible: Boolean) = Unit
        override fun setQueryTitle(title: String) = Unit
        /**
         * show() clears the list, so shown holds only what the latest display added.
         */
        override fun show() = shown.clear()
        override fun addItem(item: LyricsData) { shown += item.lyrics }
        override fun addExpandLyricsItem(item: LyricsData, animate: Boolean, scroll: Boolean) { shown += item.lyrics }
    }

    @Before
    fun setUp() {
        restoreLyricsUrl = setProperty("quavotro.lyrics.url", server.url())
        // The tables are cleared on the IO scheduler, and the test blocks until that finishes, so
        // no test sees another test's cached lyrics.
        Completable.fromAction { QuavotroDataBase.getDatabase(app).clearAllTables() }.subscribeOn(Schedulers.io()).blockingAwait()
        LyricsViewPresenterMediator.asPresenter().setCallback(panel)
    }

    @After
    fun tearDown() {
        LyricsViewPresenterMediator.asPresenter().removeCallback(panel)
        service?.destroy()
        // Resets the computation scheduler, which one test replaces with a TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        server.close()
        restoreLyricsUrl()
    }

    /**
     * extra is inserted raw before the closing brace, so it must begin with a comma.
     */
    private fun song(artist: String, title: String, lyrics: String, extra: String = "") =
        """{"artist":"$artist","title":"$title","lyrics":"$lyrics"$extra}"""

    /** What the search gives, as the lyrics view model receives it. */
    private fun search(query: String): List<LyricsData> =
        LyricsManager().search(app, query).subscribeOn(Schedulers.io()).toList().blockingGet().flatMap { it.data }

    private fun cached(query: String, type: LyricsType) =
        App.database.getLyricsItems(query, type).subscribeOn(Schedulers.io()).blockingFirst()

    private fun await(what: String, condition: () -> Boolean) = testing.await(what, 0, { "; shown ${panel.shown}" }, condition)

    /** [player] plays [track], as the metadata service (BubbleService) has recorded it. */
    private fun playing(player: String, track: TrackMetadata) {
        OtherPlayer.install(player)
        // The IO handler is swapped for the trampoline only around saveMetadata. The track is
        // therefore stored before BubbleService is created.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        AppGlobals.database.saveMetadata(player, track)
        RxJavaPlugins.setIoSchedulerHandler(null)
        AppGlobals.pref.saveMediaBrowserPackageName(player)
        service = Robolectric.buildService(BubbleService::class.java).create()
    }

    /** Waits for the request that the search sends to Stellio's service. */
    private fun awaitStellioRequest(player: String, query: String) {
        var request: Intent? = null
        await("the request to Stellio") {
            // Started services are pulled until the request appears; any pulled before it are
            // dropped.
            request = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == "com.quavotro.lyrics.vk.action.REQUEST" }
            request != null
        }
        assertEquals(ComponentName(player, "air.stellio.player.Services.PlayingService"), request!!.component)
        // The query itself is the request id, and the reply in stellioReplies carries it back.
        assertEquals(query, request!!.getStringExtra("REQUEST_ID"))
    }

    /** Stellio's reply, sent to the app's service as Stellio sends it. */
    private fun stellioReplies(query: String, extras: Intent.() -> Unit) =
        service!!.withIntent(Intent("com.quavotro.lyrics.vk.action.RESPONSE").putExtra("REQUEST_ID", query).apply(extras)).startCommand(0, 2)

    @Test
    fun serverLyricsAreFoundKeptAndThenAnsweredFromTheCache() {
        // The first song has a cover and two providers: one with a URL and a start, the other with
        // only a name. Only the complete provider is expected among the stored sources.
        lyricsFile.writeText("[" + song("Adele", "Hello", "Hello from the other side",
            ""","album_cover":{"thumbnail":"http://img/a"},"media_providers":[{"provider":"youtube","url":"https://y/{q}","start":3},{"provider":"spotify"}]""") +
            "," + song("Adele", "Skyfall", "This is the end") + "]")

        // The typed query "adele hello" comes back as the matched song's "Artist - Title" query.
        // The second song in the file is not expected.
        val expected = listOf(LyricsData(lyrics = "Hello from the other side", query = "Adele - Hello", type = LyricsType.TYPE_QUAVOTRO))
        assertEquals(expected, search("adele hello"))
        assertEquals(listOf("youtube https://y/{q} 3"), Observable.fromCallable { App.database.getLyricsSources("Adele - Hello") }.subscribeOn(Schedulers.io()).blockingFirst().map { "${it.name} ${it.url} ${it.start}" })
        // The second search must be answered from the cache. Cached items carry a database id, so
        // id is zeroed before comparing, and the server must have recorded only one query.
        assertEquals(expected, search("adele hello").map { it.copy(id = 0) })
        assertEquals(listOf("adele hello"), server.queries())
    }

    @Test
    fun theSocketIsClosedWhenTheSearchEnds() {
        lyricsFile.writeText("[" + song("Adele", "Hello", "Hello from the other side") + "]")
        assertEquals(listOf("Hello from the other side"), search("adele hello").map { it.lyrics })
        // The server (MockWebServer) serves an open web socket on a thread named after its request.
        await("the socket to close") { Thread.getAllStackTraces().keys.none { it.name == "MockWebServer WebSocket /api?method=lyrics3&q=adele+hello" } }
    }

    @Test
    fun nothingFoundIsKeptForFiveDays() {
        val before = System.currentTimeMillis()
        assertEquals(emptyList<LyricsData>(), search("Nobody - Nothing"))
        assertEquals(emptyList<LyricsData>(), search("Nobody - Nothing"))
        assertEquals(1, server.queries().size)

        val db = QuavotroDataBase.getDatabase(app).openHelper.writableDatabase
        db.query("SELECT empty_request_next_time FROM lyrics_query_cache").use {
            assertTrue(it.moveToFirst())
            // Five days is 5 × 86 400 000 = 432 000 000 ms after the search. The 60 000 ms margin
            // covers the time the test itself takes.
            assertTrue(it.getLong(0) - before in 432_000_000L..432_060_000L)
        }
        // Five days later the server is asked again.
        db.execSQL("UPDATE lyrics_query_cache SET empty_request_next_time = ?", arrayOf(before - 1))
        search("Nobody - Nothing")
        assertEquals(2, server.queries().size)
    }

    @Test
    fun aServerErrorGivesNothingAndIsNotKept() {
        // An answer that is not JSON must give no results and leave no cache entry. The next
        // search therefore asks the server again, making two queries.
        lyricsFile.writeText("not json")
        assertEquals(emptyList<LyricsData>(), search("Adele - Rolling"))
        assertTrue(cached("Adele - Rolling", LyricsType.TYPE_QUAVOTRO).isEmpty())

        lyricsFile.writeText("[" + song("Adele", "Rolling", "There's a fire") + "]")
        assertEquals(listOf("There's a fire"), search("Adele - Rolling").map { it.lyrics })
        assertEquals(2, server.queries().size)
    }

    @Test
    fun stellioAnswersForItsCurrentTrack() {
        playing("air.stellio.player", TrackMetadata("1", "Hello", "Adele", durationSec = 215))
        // The bubble searches for the track that the player now plays.
        App.lyrics.showTitle("Adele - Hello")
        awaitStellioRequest("air.stellio.player", "Adele - Hello")
        // The reply carries two results, the player's own lyrics and its tag lyrics, each with its
        // own query. They are expected in the TYPE_VK and TYPE_TAG caches respectively.
        stellioReplies("Adele - Hello") {
            putExtra("VK_LYRICS", "Hello, it's me").putExtra("VK_QUERY", "Adele - Hello")
            putExtra("VK_TAG_LYRICS", "from the tag").putExtra("VK_TAG_QUERY", "Adele - Hello (tag)")
        }

        await("Stellio's lyrics") { panel.shown.containsAll(listOf("Hello, it's me", "from the tag")) }
        assertEquals(listOf("Hello, it's me"), cached("Adele - Hello", LyricsType.TYPE_VK).map { it.lyrics })
        // For tag lyrics, the stored description is the tag's own query, not the searched one.
        assertEquals(listOf("Adele - Hello (tag)"), cached("Adele - Hello", LyricsType.TYPE_TAG).map { it.description })
    }

    @Test
    fun stellioErrorOrSilenceFallsBackToTheCache() {
        val scheduler = TestScheduler()
        // With the computation scheduler replaced, the 10 s wait for the reply passes only as far
        // as the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        playing("io.stellio.music", TrackMetadata("2", "Skyfall", "Adele", durationSec = 286))
        // Lyrics are cached beforehand under TYPE_VK, so there is something to fall back to.
        App.database.saveLyricsList("Adele - Skyfall", listOf(LyricsData(lyrics = "kept words", query = "Adele - Skyfall", type = LyricsType.TYPE_VK)),
            LyricsType.TYPE_VK).subscribeOn(Schedulers.io()).blockingFirst()

        App.lyrics.showTitle("Adele - Skyfall")
        awaitStellioRequest("io.stellio.music", "Adele - Skyfall")
        // A reply carrying ERROR_MSG is expected to make the panel show the cached lyrics instead.
        stellioReplies("Adele - Skyfall") { putExtra("ERROR_MSG", "no lyrics") }
        await("the cached lyrics after the error") { panel.shown == listOf("kept words") }

        // Stellio does not answer within 10 s.
        val results = LyricsManager().search(app, "Adele - Skyfall").subscribeOn(Schedulers.io()).toList().test()
        awaitStellioRequest("io.stellio.music", "Adele - Skyfall")
        // Time is advanced on a separate thread that is joined. At 9 s the search must still be
        // waiting for the reply.
        thread { scheduler.advanceTimeBy(9, TimeUnit.SECONDS) }.join()
        assertTrue(results.await(200, TimeUnit.MILLISECONDS).not())
        // The tenth second reaches the 10 s wait, after which the search ends with the cached
        // lyrics.
        thread { scheduler.advanceTimeBy(1, TimeUnit.SECONDS) }.join()
        assertTrue(results.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("kept words"), results.values().single().flatMap { it.data }.map { it.lyrics })
    }

    /** An audio file whose ID3v2.3 tag holds [lyrics] as a tagger often writes them: UTF-8 bytes in a Latin-1 USLT frame. */
    private fun taggedFile(lyrics: String): File {
        // Encoding byte 0 declares Latin-1, followed by the language, an empty description ended
        // by a zero byte, and then the text as UTF-8 bytes.
        val body = byteArrayOf(0) + "eng".toByteArray() + byteArrayOf(0) + lyrics.toByteArray(Charsets.UTF_8)
        // The frame size is a four-byte big-endian count of the body, followed by two flag bytes.
        val frame = "USLT".toByteArray() + ByteBuffer.allocate(4).putInt(body.size).array() + byteArrayOf(0, 0) + body
        // The tag size is written seven bits per byte, high part first. A 200-byte frame, for
        // example, gives 0, 0, 1, 72, since 200 = 1 × 128 + 72.
        val size = (0..3).map { (frame.size shr (21 - 7 * it) and 0x7f).toByte() }.toByteArray()
        // The header gives version 3, revision 0 and no flags, then the size. The 64 zero bytes
        // after the frame are padding and are not counted in the size.
        return File.createTempFile("song", ".mp3").apply { writeBytes("ID3".toByteArray() + byteArrayOf(3, 0, 0) + size + frame + ByteArray(64)); deleteOnExit() }
    }

    @Test
    fun lyricsInTheTagOfTheCurrentTracksFileAreFound() {
        MediaStoreProvider.install().run {
            // Both files share the title and artist. Only the 215 000 ms file matches the playing
            // track's 215 s, so only its lyrics are expected.
            addAudio(taggedFile("Привет, мир").path, "Hello", "Adele", 215_000)
            addAudio(taggedFile("another take").path, "Hello", "Adele", 199_000)
        }
        playing("com.example.tags", TrackMetadata("3", "Hello", "Adele", durationSec = 215))

        val tag = LyricsData(lyrics = "Привет, мир", query = "Adele - Hello", type = LyricsType.TYPE_TAG)
        // The Cyrillic text checks that UTF-8 bytes stored in a Latin-1 frame are read back as
        // UTF-8.
        assertEquals(listOf(tag), search("Adele - Hello"))
        assertEquals(listOf("Привет, мир"), cached("Adele - Hello", LyricsType.TYPE_TAG).map { it.lyrics })
    }
}
