/*
 * Exercises the database behind AppGlobals.database: track metadata and widget lists are saved
 * under package names and read back. Writes are scheduled on the Rx io scheduler, which setUp
 * swaps for the trampoline; the main looper is then idled so posted work finishes before any load.
 * The metadata test shows that a later save for a package replaces the earlier one. The list test
 * shows that rows are keyed by package and list type together, and that a save replaces the whole
 * list for that pair.
 */
package com.evlato.metadata.data.db

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.media.browser2.TrackMetadata
import app.media.connection.AppGlobals
import com.evlato.metadata.data.model.BrowserItem
import com.evlato.metadata.data.model.FolderBrowserItem
import com.evlato.metadata.data.model.QueueBrowserItem
import com.evlato.metadata.data.model.TrackBrowserItem
import com.quavotro.App
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** track_metadata.db through AppGlobals.database, as the metadata service writes and reads it. */
@RunWith(RobolectricTestRunner::class)
class AppDbDataSourceTest {
    private val db = AppGlobals.database

    @Before
    fun setUp() {
        // The writes run on the io scheduler; here they run at once.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Empties every table, so rows saved by an earlier test in the same process cannot satisfy
        // this test's assertions.
        AppDataBase.getInstance(App.INSTANCE).clearAllTables()
    }

    @After
    fun tearDown() = RxJavaPlugins.setIoSchedulerHandler(null)

    @Test
    fun playerMetadataAndCoverAreKeptPerPlayer() {
        val cover = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        db.saveMetadata("com.example.player", TrackMetadata("id1", "Song", "Cee", "Album", "Pop", 2001, 3, 12, 215, cover))
        db.saveMetadata("com.example.web", TrackMetadata("id2", "Web", "Dee", durationSec = 100, coverUri = Uri.parse("http://img/web")))
        // A second save for the same package; only id3 is expected back, so a save replaces rather
        // than appends.
        db.saveMetadata("com.example.web", TrackMetadata("id3", "Next", "Dee", durationSec = 90, coverUri = Uri.parse("http://img/next")))
        // Runs anything the saves posted to the main looper before reading.
        shadowOf(Looper.getMainLooper()).idle()

        val player = db.loadMetadata("com.example.player")!!
        // The loaded bitmap need not be the object that was saved, so it is checked only for
        // presence and the rest of the record is compared with the cover set to null.
        assertEquals(TrackMetadata("id1", "Song", "Cee", "Album", "Pop", 2001, 3, 12, 215), player.copy(cover = null))
        assertNotNull(player.cover)
        val web = db.loadMetadata("com.example.web")!!
        assertEquals(TrackMetadata("id3", "Next", "Dee", durationSec = 90, coverUri = Uri.parse("http://img/next")), web)
        // A package that was never saved reads back as null, not as an empty record.
        assertNull(db.loadMetadata("com.example.none"))
    }

    @Test
    fun listsAreKeptPerPlayerAndListType() {
        val queue = listOf<BrowserItem>(
            QueueBrowserItem(Uri.parse("content://media/1"), 7, "m1", Uri.parse("content://art/1"), null, "One", "Cee", "215"),
            QueueBrowserItem(Uri.parse("content://media/2"), 8, "m2", null, null, "Two", "Cee", "180"))
        // Mixes a folder, a track and a plain item, so all three kinds and their null fields must
        // round-trip.
        val browse = listOf(
            FolderBrowserItem("albums", Uri.parse("content://art/albums"), null, "Albums", null, null),
            TrackBrowserItem(Uri.parse("content://media/3"), "m3", null, null, "Three", "Dee", null),
            BrowserItem(null, null, "Header", null, null))
        db.saveWidgetList("com.example.player", 0, queue)
        db.saveWidgetList("com.example.player", 1, browse)
        // The same type 0 under another package must not clash with the player's type-0 queue.
        db.saveWidgetList("com.example.other", 0, browse)
        // Overwrites the two-item (player, 0) queue with one item; only that item is expected
        // back, so the old list is replaced whole.
        db.saveWidgetList("com.example.player", 0, queue.take(1))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(queue.take(1), db.loadBrowserItems("com.example.player", 0))
        assertEquals(browse, db.loadBrowserItems("com.example.player", 1))
        assertEquals(browse, db.loadBrowserItems("com.example.other", 0))
        // A list type that was never saved reads back as an empty list rather than null.
        assertEquals(emptyList<BrowserItem>(), db.loadBrowserItems("com.example.player", 2))
    }
}
