/*
 * Saves another player's metadata twice, first with only a cover bitmap and then with a cover uri.
 * It checks that the cover is written to a JPEG in the cache directory only in the first case, and
 * that loading gives back either the bitmap or the uri.
 */
package app.utils

import android.graphics.Bitmap
import android.net.Uri
import app.media.browser2.TrackMetadata
import app.media.connection.AppGlobals
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun playerCoverIsCachedOnlyWithoutACoverUri() {
        // The trampoline runs io-scheduled work on the calling thread, so that work finishes
        // before the next line. The reset in @After restores the default handler.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val file = File(app.cacheDir, "com.other.player.jpeg")
        val cover = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)

        AppGlobals.database.saveMetadata("com.other.player", TrackMetadata("m1", "Song", cover = cover))
        assertTrue(file.isFile)
        val cached = AppGlobals.database.loadMetadata("com.other.player")!!.cover!!
        assertEquals(120 to 90, cached.width to cached.height)

        val uri = Uri.parse("content://com.other.player/cover/1")
        AppGlobals.database.saveMetadata("com.other.player", TrackMetadata("m1", "Song", cover = cover, coverUri = uri))
        assertFalse(file.exists())
        val loaded = AppGlobals.database.loadMetadata("com.other.player")!!
        assertNull(loaded.cover)
        assertEquals(uri, loaded.coverUri)
    }
}
