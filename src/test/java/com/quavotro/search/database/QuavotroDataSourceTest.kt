/*
 * Tests App.database against the app database. It covers lyrics lists kept per query and type, the
 * chosen lyrics of a query, the history built from saved tracks, players and covers, and the saved
 * player queue. Each call returns an Rx type, and the get extensions subscribe it on the IO
 * scheduler and block, so database work runs off the test thread. emptyDatabase clears every table
 * before each test, so no test depends on another's rows.
 */
package com.quavotro.search.database

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import app.lyrics.json.LyricsCoverJson
import app.lyrics.json.LyricsDataJson
import app.player.LyricsData
import com.quavotro.App
import com.quavotro.data.model.Audio
import com.quavotro.data.model.database.LyricsType
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** quavotro.db through App.database, as the app's screens and the lyrics search use it. */
@RunWith(RobolectricTestRunner::class)
class QuavotroDataSourceTest {
    private val app = App.INSTANCE
    private val db = App.database

    private fun <T> Observable<T>.get(): T = subscribeOn(Schedulers.io()).blockingFirst()
    private fun Completable.get() = subscribeOn(Schedulers.io()).blockingAwait()

    private fun found(text: String, query: String) = LyricsData(lyrics = text, query = query, type = LyricsType.TYPE_QUAVOTRO)

    /**
     * Only the title and path vary. The artist, album, year and number are fixed, and the last two
     * fields are a content URI built from the title and a file URI of the path.
     */
    private fun audio(title: String, path: String) =
        Audio(path, title, "Cee", "Album", 2001, 200, Uri.parse("content://covers/$title"), Uri.fromFile(File(path)))

    /**
     * nonLocalizedLabel gives the package a label without any resources, and the history is
     * expected to show that label.
     */
    private fun installPlayer(pkg: String, label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })

    @Before
    fun emptyDatabase() = Completable.fromAction { QuavotroDataBase.getDatabase(app).clearAllTables() }.get()

    @Test
    fun lyricsFoundAreKeptPerQueryAndType() {
        val query = "Aa - One"
        db.saveLyricsList(query, listOf(found("la la", query), found("la la", query), found("li li", "Aa - Uno")), LyricsType.TYPE_QUAVOTRO).get()
        db.saveLyricsList(query, listOf(LyricsData(lyrics = "tag text", query = query, type = LyricsType.TYPE_TAG)), LyricsType.TYPE_TAG).get()

        assertEquals(listOf("la la" to query, "li li" to "Aa - Uno"),
            db.getLyricsItems(query, LyricsType.TYPE_QUAVOTRO).get().map { it.lyrics to it.description })
        assertEquals(listOf("tag text"), db.getLyricsItems(query, LyricsType.TYPE_TAG).get().map { it.lyrics })
        // Lists are kept per type, so a query with no VK save returns nothing for TYPE_VK.
        assertTrue(db.getLyricsItems(query, LyricsType.TYPE_VK).get().isEmpty())

        // A new list for a type replaces the old one; an empty one is kept as "nothing found".
        db.saveLyricsList(query, listOf(found("lo lo", query)), LyricsType.TYPE_QUAVOTRO).get()
        assertEquals(listOf("lo lo"), db.getLyricsItems(query, LyricsType.TYPE_QUAVOTRO).get().map { it.lyrics })
        db.saveLyricsList(query, emptyList(), LyricsType.TYPE_TAG).get()
        // Saving an empty list leaves a single sentinel item. That lets "nothing found" be told
        // apart from a query that was never saved.
        assertTrue(db.getLyricsItems(query, LyricsType.TYPE_TAG).get().single().isSentinel)
    }

    @Test
    fun chosenLyricsOfAQueryAreSavedAndEdited() {
        // The later save is the one read back as current, and updateCurrentLyrics replaces only
        // its text. Its description and type stay as saved.
        db.saveLyrics("Bb - Two", "Bb - Two (live)", "first", LyricsType.TYPE_VK).get()
        db.saveLyrics("Bb - Two", "Bb - Two", "second", LyricsType.TYPE_QUAVOTRO).get()
        db.updateCurrentLyrics("Bb - Two", "edited").get()

        val current = db.getCurrentLyrics("Bb - Two").get()!!
        assertEquals(Triple("Bb - Two", "edited", LyricsType.TYPE_QUAVOTRO), Triple(current.description, current.lyrics, current.type))
    }

    @Test
    fun historyListsTrackPlayerAndThumbnail() {
        // The same song found earlier by a typed query is listed once, with the newest query's track.
        db.saveLyricsList("cee song", listOf(found("words", "Cee - Song")), LyricsType.TYPE_QUAVOTRO).get()
        Thread.sleep(5) // the history lists the newest first
        installPlayer("com.example.player", "Example Player")
        // The track carries a bitmap cover and no cover URI, and the history is expected to keep
        // the bitmap.
        val track = audio("Song", "/music/song.mp3").apply { coverUri = null; cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) }
        db.saveTrackLyrics(app, "Cee - Song", "com.example.player", track).get()
        db.saveLyricsList("Cee - Song", listOf(found("words", "Cee - Song")), LyricsType.TYPE_QUAVOTRO).get()
        // An additional cache for the same lyrics, artist and title supplies the history item's
        // cover. The thumbnail URL is used, not the big one.
        db.saveAdditionalCaches(listOf(LyricsDataJson(lyrics = "words", artist = "Cee", title = "Song",
            trackCover = LyricsCoverJson("http://img/big", "http://img/thumb")))).get()
        db.saveLyrics("Eee - Third", "Eee - Third", "own text", LyricsType.TYPE_TAG).get()
        // The player's label and icon stay in the app's cache after it is gone.
        shadowOf(app.packageManager).removePackage("com.example.player")

        // The history holds one item per query. The typed query "cee song" does not appear on its
        // own.
        val items = db.getHistoryItemList(app).get()
        assertEquals(setOf("Cee - Song" to "words", "Eee - Third" to "own text"), items.map { it.query to it.lyrics }.toSet())
        val song = items.single { it.query == "Cee - Song" }
        assertEquals(listOf("Song", "Cee", "/music/song.mp3", "Example Player", "com.example.player", "http://img/thumb"),
            listOf(song.title, song.artist, song.audio?.path, song.providerName, song.providerId, song.coverUri.toString()))
        assertNotNull(song.audio?.cover)
        assertNotNull(song.providerIcon)
        // The filter "eee" matches "Eee - Third" regardless of case, and nothing else.
        assertEquals(listOf("Eee - Third"), db.getHistoryItemList(app, "eee").get().map { it.query })
    }

    @Test
    fun playerQueueAndItsUnshuffledCopyAreRestored() {
        val a = audio("A", "/music/a.mp3")
        val b = audio("B", "/music/b.mp3")
        val c = audio("C", "/music/c.mp3")
        db.saveQueue(listOf(a, b), listOf(b, a)).get()
        // The second save replaces the first. allAudios returns its first list as given, and
        // cachedAudios returns its second.
        db.saveQueue(listOf(c, b, a), listOf(a, b, c)).get()

        assertEquals(listOf(c, b, a), db.allAudios.get())
        assertEquals(listOf(a, b, c), db.cachedAudios.get())
    }
}
