/*
 * A Fresco postprocessor that draws a cover image into a small bitmap and paints the folder icon
 * over it. process and release lock the same instance, so the icon cannot be recycled mid-draw.
 * After release, process still returns a blank bitmap of cover size.
 */
package app.navbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import app.util2.scaleFloat
import app.util2.scaleInt
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.common.internal.Predicate
import com.facebook.common.references.CloseableReference
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory
import com.facebook.imagepipeline.request.BasePostprocessor
import io.quavotro.R

class FolderCoverRenderer(context: Context)
    : BasePostprocessor() {

    private var recycled = false
    private val mFolderBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_folder)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    @Synchronized
    override fun process(
        coverBitmap: Bitmap,
        bitmapFactory: PlatformBitmapFactory
    ): CloseableReference<Bitmap>? {
        val bitmapRef = bitmapFactory.createBitmap(
            coverWidth,
            coverHeight,
            coverBitmap.config
        )
        try {
            if (!recycled) {
                val matrix = Matrix()
                // The translation is post and the scale is pre, so the cover is scaled to the
                // folder cover size first and then shifted right by coverInset output pixels.
                matrix.postTranslate(coverInset, 0f)
                matrix.preScale(
                    folderCoverWidth / coverBitmap.width.toFloat(),
                    folderCoverHeight / coverBitmap.height.toFloat()
                )
                val canvas = Canvas(bitmapRef.get())
                canvas.drawBitmap(coverBitmap, matrix, paint)
                // The icon is drawn at its own size from the top-left corner, on top of the cover.
                canvas.drawBitmap(mFolderBitmap, 0f, 0f, paint)
            }
            // The clone holds the bitmap for the caller, while finally closes this method's own
            // reference.
            return CloseableReference.cloneOrNull(bitmapRef)
        } finally {
            CloseableReference.closeSafely(bitmapRef)
        }
    }

    @Synchronized
    fun release() {
        if (!recycled) {
            recycled = true
            if (!mFolderBitmap.isRecycled) {
                mFolderBitmap.recycle()
            }
            val imagePipeline = Fresco.getImagePipeline()
            // Removes pipeline memory entries whose key contains the uid URI.
            imagePipeline.bitmapMemoryCache.removeAll(FolderCacheKeyMatcher)
        }
    }

    /**
     * Every instance returns this same key.
     */
    override fun getPostprocessorCacheKey() = SimpleCacheKey(uid)

    private object FolderCacheKeyMatcher : Predicate<CacheKey> {
        override fun apply(cacheKey: CacheKey): Boolean {
            return cacheKey.containsUri(
                Uri.parse(
                    uid
                )
            )
        }
    }

    companion object {
        private const val uid = "adapter_folder_cache"
        val folderCoverWidth = 27f.scaleFloat()
        val folderCoverHeight = 27f.scaleFloat()
        val coverInset = 7f.scaleFloat()
        val coverHeight = 36.scaleInt()
        val coverWidth = 35.scaleInt()
    }
}
