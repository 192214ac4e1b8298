/*
 * Reads and writes track metadata and widget list contents through the DAOs of AppDataBase,
 * converting between rows and the app's TrackMetadata and BrowserItem types. Cover art travels one
 * of two ways: as a uri string stored in the row or, when no uri exists, as a bitmap kept in
 * ImageCache under the package name. Loads run on the caller's thread. Saves wrap their work in
 * Observable.fromCallable, pass it through io() and start it with subscribeEmpty.
 */
package com.evlato.metadata.data.db

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.playback.session.PlaybackEventListener
import app.playback.session.SessionNotifier
import app.media.browser2.TrackMetadata
import app.media.browser2.toBrowserItems
import app.media.browser2.toPlayerMetadata
import app.media.browser2.toWidgetListData
import app.utils.ImageCache
import app.utils.io
import app.utils.subscribeEmpty
import com.evlato.metadata.data.model.BrowserItem
import io.reactivex.Observable

class AppDbDataSource(
    val database: AppDataBase
) {

    /**
     * Each DAO is fetched from the database on first use and then reused.
     */
    private val playerMetadataDaoLazy = lazy { database.playerMetadataDao() }
    val playerMetadataDao: PlaybackEventListener
        get() = playerMetadataDaoLazy.value

    private val widgetListDataDaoLazy = lazy { database.widgetListDataDao() }
    val widgetListDataDao: SessionNotifier
        get() = widgetListDataDaoLazy.value


    fun loadMetadata(packageName: String?): TrackMetadata? {
        if (packageName == null) {
            return null
        }
        // A null packageName and a missing row both give null.
        val metadata = playerMetadataDao.findByPackage(packageName) ?: return null

        // The result carries either a cover uri or a cached bitmap, never both.
        val coverUri = metadata.coverUri?.let { Uri.parse(it) }
        // Without a stored cover uri the cover comes from the bitmap cache
        val cover: Bitmap? = if (coverUri == null) ImageCache.loadCachedBitmap(packageName) else null
        return TrackMetadata(
                metadata.mediaId,
                metadata.title,
                metadata.artist,
                metadata.album,
                metadata.genre,
                metadata.year,
                metadata.index,
                metadata.count,
                metadata.duration,
                cover,
                coverUri
        )
    }

    /**
     * A null listId returns null without a query; otherwise the stored list for this listId and
     * contentType is converted to BrowserItems, or null if none is stored.
     */
    fun loadBrowserItems(listId: String?, contentType: Int): List<BrowserItem>? {
        return listId?.let { widgetListDataDao.getList(listId, contentType)?.toBrowserItems() }
    }

    fun saveMetadata(packageName: String?, metadata: TrackMetadata?) {
        // Both arguments must be non-null, otherwise nothing is saved.
        if (packageName != null && metadata != null) Observable
            .fromCallable {
                val coverUri = metadata.coverUri
                // The bitmap is cached only when there is no cover uri to load it from
                val cover = if (coverUri == null && metadata.cover != null) metadata.cover else null
                // saveBitmap is called even when cover is null, with null as the bitmap.
                ImageCache.saveBitmap(cover, packageName)
                playerMetadataDao.insert(
                        metadata.toPlayerMetadata(packageName, coverUri?.toString())
                )
            }
            .io().subscribeEmpty()
    }

    fun saveWidgetList(listId: String?, contentType: Int, browserItems: List<BrowserItem>?) {
        listId?.let {
            Observable
                    .fromCallable {
                        // A null browserItems passes null as the new list data to replaceList.
                        widgetListDataDao.replaceList(
                                listId, contentType, browserItems?.toWidgetListData(listId, contentType)
                        )
                    }
                    .io().subscribeEmpty()
        }
    }

    companion object {

        @Volatile
        private var instance: AppDbDataSource? = null

        private fun peekInstance() = instance

        private fun setInstance(dataSource: AppDbDataSource) {
            instance = dataSource
        }

        fun getInstance(context: Context): AppDbDataSource {
            // setInstance returns Unit, so the inner elvis only serves to create the source once;
            // the result is always read back through peekInstance.
            peekInstance() ?: run {
                synchronized(this) {
                    peekInstance() ?: setInstance(AppDbDataSource(AppDataBase.getInstance(context)))
                }
            }

            return peekInstance()!!
        }
    }
}
