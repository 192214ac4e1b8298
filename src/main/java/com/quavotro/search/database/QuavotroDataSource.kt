/*
 * Stores and reads back lyrics search state: one query entry per search string, the current lyrics
 * picked for it, lists of cached lyrics per query and type, the audio and source app tied to it,
 * and the player's two queues. Most writes run inside database.runInTransaction so a query entry
 * and the rows linking to it are saved together, with getOrCreateQueryEntry as the shared way to
 * reach a query's row. Public reads and writes are mostly wrapped in Completable or
 * Observable.fromCallable, so they run only when subscribed. Track covers and app icons go to a
 * BitmapDiskCache under "track_covers" and "app_icons", and rows keep only their file names.
 */
package com.quavotro.search.database

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import app.navbar.BitmapDiskCache
import app.player.AppInfo
import app.player.LyricsData
import app.lyrics.query.LyricsApplicationInfo
import app.lyrics.query.LyricsCache
import app.lyrics.query.LyricsCurrent
import app.lyrics.query.LyricsMediaProvider
import app.lyrics.query.LyricsQuery
import app.lyrics.query.LyricsQueryCache
import app.storage.toApplicationInfo
import app.storage.toAudio
import app.storage.toLyricsAdditionCache
import app.storage.toLyricsApplicationInfo
import app.storage.toLyricsAudio
import app.storage.toLyricsCache
import app.storage.toLyricsMediaProviders
import app.storage.toPlayerNoShuffleQueue
import app.storage.toPlayerQueue
import app.lyrics.json.LyricsDataJson
import app.util2.DeviceInfo
import com.quavotro.App
import com.quavotro.data.model.Audio
import com.quavotro.data.model.HistoryItem
import com.quavotro.data.model.database.LyricsType
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.UUID

class QuavotroDataSource private constructor(private val database: QuavotroDataBase) {
	private val store = database.lyricsDao
	private val queueStore = database.playerQueueDao
	private val imageCache = BitmapDiskCache(com.quavotro.App.INSTANCE)

	companion object {
		@Volatile
		private var instance: QuavotroDataSource? = null

		// Double-checked locking on the @Volatile field builds one instance per process, so the
		// context is used only on the first call and ignored afterwards.
		fun getInstance(context: Context): QuavotroDataSource {
			if (instance == null) {
				synchronized(this) {
					if (instance == null) {
						instance = QuavotroDataSource(QuavotroDataBase.getDatabase(context))
					}
				}
			}
			return instance!!
		}
	}

	/**
	 * The file name is a name-based UUID of title, artist and duration concatenated, e.g. "A" +
	 * "B" + 180 gives "AB180", so the same track always maps to the same file; with no cover
	 * nothing is written and null is returned.
	 */
	private fun saveCover(audio: Audio) = audio.cover?.let { bitmap ->
		val name = audio.title + audio.artist + audio.durationSec
		val uuid = UUID.nameUUIDFromBytes(name.toByteArray()).toString()
		imageCache.saveBitmap(bitmap, dir = "track_covers", uuid)
		uuid
	}

	/**
	 * An existing lyrics row found by its text is reused, otherwise one is inserted; the
	 * LinkedHashSet drops duplicate ids while keeping first-seen order.
	 */
	private fun resolveIds(list: List<LyricsData>) = list.mapTo(LinkedHashSet()) { data ->
		store.findLyricsByKey(data.lyrics)?.id ?: store.insertLyricsItem(data.toLyricsCache())
	}

	fun saveLyrics(query: String, description: String, lyrics: String, type: LyricsType) =
		Completable.fromCallable {
			database.runInTransaction {
				val existingCurrent = store.findCurrentByKey(query)
				// An existing entry is updated in place, and its query entry's orderTime is left
				// unchanged.
				if (existingCurrent != null) {
					existingCurrent.description = description
					existingCurrent.lyrics = lyrics
					existingCurrent.type = type
					store.updateCurrent(existingCurrent)
				} else {
					val newCurrent = LyricsCurrent(
						description = description,
						lyrics = lyrics,
						type = type
					)
					// Only a new current row links itself to the query entry, which also refreshes
					// that entry's orderTime.
					val currentId = store.insertCurrent(newCurrent)

					val cacheEntry = getOrCreateQueryEntry(query)

					cacheEntry.lyricsCurrentId = currentId
					saveQueryEntry(cacheEntry)
				}
			}
		}

	private fun saveQueryEntry(entry: LyricsQuery) {
		// Every save through this helper stamps the entry with the time of the call before
		// updating it.
		entry.orderTime = System.currentTimeMillis()
		store.updateQuery(entry)
	}

	fun saveLyricsList(query: String, lyricsDataList: List<LyricsData>, type: LyricsType) =
		Observable.fromCallable {
			database.runInTransaction {
				val queryId = getOrCreateQueryEntry(query).id

				// An empty result still stores one row from LyricsQueryCache.create, so a search
				// that found nothing is recorded rather than left absent.
				val caches = if (lyricsDataList.isEmpty()) listOf(LyricsQueryCache.create(queryId, type)) else {
					val lyricsIds = resolveIds(lyricsDataList)

					lyricsIds.map { lyricsId ->
						LyricsQueryCache(
							lyricsQueryId = queryId,
							lyricsCacheId = lyricsId,
							type = type
						)
					}
				}
				// The query id and type are passed along with the rows so the DAO can store them
				// as this query's cache set for that type.
				store.saveQueryCache(queryId, type, caches)
			}
		}

	fun saveTrackLyrics(context: Context, query: String, description: String?, audio: Audio?) =
		Observable.fromCallable {
			database.runInTransaction {
				val queryEntry = getOrCreateQueryEntry(query)

				// Without both an audio and a description, only the query entry is ensured and
				// nothing else is saved; the description is used as the package name of the source
				// app.
				if (audio != null && description != null) {
					val app = findOrCreateApp(context, description)
					if (app != null) {
						queryEntry.lyricsApplicationInfoId = app.id
					}

					val coverFile = saveCover(audio)
					// The query's existing audio id, or 0 when it has none, becomes the id of the
					// audio row being written.
					val lyricsAudio = audio.toLyricsAudio((queryEntry.lyricsAudioId ?: 0), coverFile)

					val audioId = store.insertAudio(lyricsAudio)
					queryEntry.lyricsAudioId = audioId

					saveQueryEntry(queryEntry)
				}
			}
		}

	/**
	 * Unlike the lyrics writes, this runs without a transaction and hands both mapped queues to
	 * saveQueues in one call.
	 */
	fun saveQueue(queue: List<Audio>, noShuffleQueue: List<Audio>) = Completable.fromCallable {
		val playerQueue = queue.map { it.toPlayerQueue() }
		val playerOrigQueue = noShuffleQueue.map { it.toPlayerNoShuffleQueue() }
		queueStore.saveQueues(playerQueue, playerOrigQueue)
	}

	/**
	 * The update goes straight to the store by query text and creates no query entry.
	 */
	fun updateCurrentLyrics(query: String, lyrics: String): Observable<Unit> = Observable.fromCallable {
		store.updateCurrentLyrics(query, lyrics)
	}

	private fun getIconUri(query: String): Uri? {
		val item = store.findAdditionalCache(query)
		// A track thumbnail is preferred over the album one, and a blank or missing value yields
		// no Uri.
		val thumbnail = item?.trackThumbnail ?: item?.albumThumbnail
		val iconUri = if (thumbnail.isNullOrBlank()) null else {
			Uri.parse(thumbnail)
		}
		return iconUri
	}

	fun getHistoryItemList(context: Context, filter: String? = null): Observable<List<HistoryItem>> {
		val storeItems: () -> List<HistoryItem> = {
			val latestList: MutableList<HistoryItem> = ArrayList()

			database.runInTransaction {

				val queries = store.getQueries()

				for (queryEntry in queries) {
					val audioId = queryEntry.lyricsAudioId
					val audio = audioId?.run {
						val item = store.findAudioById(this)
						val iconFileName = item?.cover
						val cover = imageCache.loadBitmap(dir = "track_covers", fileName = iconFileName)
						item?.toAudio(cover)
					}

					val applicationInfoId = queryEntry.lyricsApplicationInfoId
					var app: AppInfo? = null

					if (applicationInfoId != null) {
						val item = store.findApplicationInfoById(applicationInfoId)
						if (item != null) {
							val appIconName = item.icon
							val iconBmp = imageCache.loadBitmap(dir = "app_icons", fileName = appIconName)
							// When the cached icon file is missing, the app is reloaded from the
							// device, which also writes its icon back to the cache.
							app = if (iconBmp == null) loadAppInfo(context, item.packageName) else {
								item.toApplicationInfo(iconBmp)
							}
						}
					}

					// Adds an entry unless its lyrics are already listed or it does not match the filter
					fun addItem(query: String, lyrics: String?) {
						// Lyrics text already present anywhere in the list is skipped, not only
						// within this entry, as are blank queries and the literal "null"; the
						// filter is a case-insensitive substring match.
						if(lyrics != null &&
							!latestList.any {
								it.lyrics == lyrics
							} &&
							!query.isBlank() &&
							query != "null") {

							val addItem = if (filter == null) true else
								query.contains(filter, true)

							if (addItem) {
								val item = HistoryItem(query, audio, app, lyrics = lyrics)
								// Items without a cover from their audio fall back to a thumbnail
								// from the additional cache.
								if (item.coverUri == null) {
									item.coverUri = getIconUri(query)
								}
								latestList.add(item)
							}
						}
					}

					// The current lyrics are added before the entry's other items, so their text wins
					// the lyrics de-duplication in addItem.
					queryEntry.lyricsCurrentId?.run {
						val current = store.findCurrentById(this)
						if (current != null) addItem(current.description, current.lyrics)
					}

					val caches = store.findCachesByQueryId(queryEntry.id)
					for (item in caches) {
						// A cache item without its own description is listed under the query text.
						val description = item.description ?: queryEntry.query
						addItem(description, item.lyrics)
					}
				}
			}

			latestList
		}
		return Observable.fromCallable(storeItems)
	}

	fun getLyricsItems(query: String, type: LyricsType): Observable<List<LyricsCache>> = Observable.fromCallable {
		val items: MutableList<LyricsCache> = ArrayList()

		val idList = store.findQueryCacheListByType(query, type)
		val keys = ArrayList<Long>()

		for (item in idList) {
			when {
				// An empty-request row adds one LyricsCache.empty() placeholder while unexpired
				// and nothing once expired; other rows contribute their lyrics id, and all
				// placeholders end up before the fetched lyrics.
				item.isEmptyRequest -> if (!item.isExpired)
					items.add(LyricsCache.empty())
				else -> item.lyricsCacheId?.also {
					keys.add(it)
				}
			}
		}
		items.addAll(store.findLyricsByIds(keys))
		items
	}

	fun getCurrentLyrics(query: String): Observable<LyricsCurrent?> {
		return Observable.fromCallable { store.findCurrentByKey(query) }
	}

	/**
	 * Unlike the other reads, this queries the store directly on the caller's thread.
	 */
	fun getLyricsSources(query: String): List<LyricsMediaProvider> {
		return store.findMediaProvidersByKey(query)
	}

	/**
	 * Returns the stored row for the package, or loads the app from the device, inserts it and
	 * keeps the new id; null when the device has no such app.
	 */
	private fun findOrCreateApp(context: Context, packageName: String): LyricsApplicationInfo? {
		var item: LyricsApplicationInfo? = store.findApplicationInfoByKey(packageName)
		if (item == null) {
			val applicationInfo = loadAppInfo(context, packageName)
			if (applicationInfo != null) {
				item = applicationInfo.toLyricsApplicationInfo(packageName)
				item.id = store.insertApplicationInfo(item)
			}
		}
		return item
	}

	private fun getOrCreateQueryEntry(query: String): LyricsQuery {
		var queryEntry = store.findQueryByKey(query)
		if (queryEntry == null) {
			queryEntry = LyricsQuery(query = query)
			queryEntry.also { it.id = store.insertQuery(it) }
		}
		return queryEntry
	}

	/**
	 * cachedAudios reads the unshuffled queue, while allAudios reads the playing queue.
	 */
	val cachedAudios: Observable<List<Audio>>
		get() = Observable.fromCallable { queueStore.noShuffleQueue.map { it.toAudio() } }

	val allAudios: Observable<List<Audio>>
		get() = Observable.fromCallable { queueStore.queue.map { it.toAudio() } }

	fun saveAdditionalCaches(list: List<LyricsDataJson>) = Observable.fromCallable {
		database.runInTransaction {
			for (item in list) {
				saveAdditionalCache(item)
			}
		}
	}

	private fun saveAdditionalCache(json: LyricsDataJson) {
		val additionalCache = json.toLyricsAdditionCache()
		store.saveAdditionalCache(additionalCache)
		// Media providers are built with the id of the addition cache just saved, and an empty or
		// null list inserts nothing.
		val mediaProviders = json.toLyricsMediaProviders(additionalCache.id)
		if (!mediaProviders.isNullOrEmpty()) {
			store.insertMediaProviders(mediaProviders)
		}
	}

	/**
	 * The app icon is cached as PNG under its package name, and onLoaded runs only when the app
	 * was found.
	 */
	fun loadAppInfo(context: Context, packageName: String, onLoaded: ((AppInfo) -> Unit)? = null): AppInfo? {
		val applicationInfo = DeviceInfo.findAppInfo(context, packageName)
		if (applicationInfo != null) {
			imageCache.saveBitmap(
				applicationInfo.icon,
				"app_icons",
				packageName,
				bitmapCompressFormat = Bitmap.CompressFormat.PNG
			)
			onLoaded?.invoke(applicationInfo)
		}
		return applicationInfo
	}
}
