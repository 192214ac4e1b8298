/*
 * Caches bitmaps in memory and as files in subfolders of the app cache directory. loadBitmap
 * checks memory first, then decodes the file and remembers the result. saveBitmap keeps the full
 * bitmap in memory but writes a scaled-down copy to disk, or deletes the file when given null.
 * Memory entries are never removed.
 */
package app.navbar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.util2.scaleInt
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

class BitmapDiskCache(context: Context) {

    private val cacheDir = context.cacheDir

    /**
     * Keys are the folder and file names joined with no separator, and values may be null.
     */
    private val memoryCache = mutableMapOf<String, Bitmap?>()

    fun loadBitmap(dir: String, fileName: String?): Bitmap? {
        if (fileName == null) return null

        // A stored null looks the same as a miss, so it falls through to decoding the file again.
        var bitmap = getFromMemory(dir, fileName)
        if (bitmap != null) {
            return bitmap
        }
        bitmap = BitmapFactory.decodeFile(getImageFile(dir, fileName).path)
        putInMemory(bitmap, dir, fileName)

        return bitmap
    }

    fun saveBitmap(bitmap: Bitmap?, dir: String, fileName: String, bitmapCompressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): File? {
        val file = getImageFile(dir, fileName)

        putInMemory(bitmap, dir, fileName)

        if (bitmap != null) {
            // Returns the written file, or null if compressing or writing threw.
            return writeBitmap(scaleDown(bitmap, thumbnailSize), file, bitmapCompressFormat)
        } else {
            deleteFile(file)
        }

        return null
    }

    private fun putInMemory(bitmap: Bitmap?, folderName: String, imageName: String) {
        memoryCache[folderName + imageName] = bitmap
    }

    private fun getFromMemory(folderName: String, imageName: String) = memoryCache[folderName + imageName]

    private fun deleteFile(file: File) {
        try {
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            // Failure to delete is ignored.
        }
    }

    /**
     * The factor is an integer, so the short side ends between size and just under twice size. For
     * size 50, a 200x120 bitmap gives min(4, 2) = 2 and becomes 100x60. A short side already below
     * size keeps the bitmap as is.
     */
    private fun scaleDown(bitmap: Bitmap, size: Int): Bitmap {
        val smallest = min(bitmap.width, bitmap.height)
        if (smallest < size) {
            return bitmap
        }
        val scale = min(bitmap.width / size, bitmap.height / size)
        return Bitmap.createScaledBitmap(bitmap, bitmap.width / scale, bitmap.height / scale, true)
    }

    private fun writeBitmap(bitmap: Bitmap, file: File, compressFormat: Bitmap.CompressFormat): File? {
        var stream: FileOutputStream? = null
        return try {
            stream = FileOutputStream(file)
            bitmap.compress(compressFormat, 100, stream)
            file
        } catch (e: Exception) {
            null
        } finally {
            stream?.close()
        }
    }

    private fun getImageFile(folderName: String, imageName: String): File {
        val cacheDir = File(cacheDir, folderName)
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        // The name always ends in .png, whatever compression format the caller chose.
        return File(cacheDir, "$imageName.png")
    }

    companion object {
        private val thumbnailSize = 55.scaleInt()
    }
}
