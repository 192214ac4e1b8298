/*
 * Caches bitmaps as JPEG files in the application cache directory, naming each file after the
 * given string plus a .jpeg suffix. saveBitmap writes a bitmap at full quality or, when given
 * null, deletes the file. loadCachedBitmap decodes the same path back, so both calls must use the
 * same name.
 */
package app.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.media.connection.AppGlobals
import app.media.widget.MetadataLogger
import java.io.File
import java.io.FileOutputStream

object ImageCache {

  private fun cacheFile(imageUrl: String): File = File(AppGlobals.application.cacheDir, "$imageUrl.jpeg")

  fun deleteCacheFile(file: File) {
    try {
      file.delete()
    } catch (e: Exception) {
      MetadataLogger.reportError("Error during delete cachedFile: ${file.path}", e)
    }
  }
  fun loadCachedBitmap(fileName: String): Bitmap? {
    val cachedFile = cacheFile(fileName)
    // Yields null when the file is missing or cannot be decoded.
    return BitmapFactory.decodeFile(cachedFile.path)
  }

  fun saveBitmap(bitmap: Bitmap?, fileName: String): File? {
    val cachedFile = cacheFile(fileName)
    return if (bitmap != null) compressToFile(bitmap, cachedFile) else { deleteCacheFile(cachedFile); null }
  }

  private fun compressToFile(bitmap: Bitmap, fi: File): File? {
    var fos: FileOutputStream? = null
    try {
      fos = FileOutputStream(fi)
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
      return fi
    } catch (e: Exception) {
      MetadataLogger.reportError("Error during saving image to cachedFile: ${fi.name}", e)
    } finally {
      fos?.close()
    }
    return null
  }
}
