/*
 * Registers another package whose icon is a 200×130 bitmap and loads its app info, which keeps the
 * icon at full size and writes it as a PNG under the cache directory's app_icons folder. It then
 * reads the icon back through a new BitmapDiskCache as a smaller thumbnail.
 */
package app.navbar

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.quavotro.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BitmapDiskCacheTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun appIconIsKeptWholeInMemoryAndAsThumbnailOnDisk() {
        val icon = Bitmap.createBitmap(200, 130, Bitmap.Config.ARGB_8888)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.other.player"
            applicationInfo = ApplicationInfo().apply { packageName = "com.other.player" }
        })
        shadowOf(app.packageManager).setApplicationIcon("com.other.player", BitmapDrawable(app.resources, icon))

        val info = App.database.loadAppInfo(app, "com.other.player")!!
        assertEquals(200 to 130, info.icon!!.width to info.icon!!.height)
        assertTrue(File(app.cacheDir, "app_icons/com.other.player.png").isFile)

        // After a restart the icon comes from disk: scaled down by a whole factor to about 55 dp.
        val cache = BitmapDiskCache(app)
        val thumbnail = cache.loadBitmap("app_icons", "com.other.player")!!
        // A whole factor of 2 halves both sides: 200/2 = 100 and 130/2 = 65.
        assertEquals(100 to 65, thumbnail.width to thumbnail.height)
        // A second load returns the same instance, so the cache object keeps what it decoded.
        assertSame(thumbnail, cache.loadBitmap("app_icons", "com.other.player"))
    }
}
