/*
 * Looks up lyrics for a query by combining up to three sources and caching what each returns.
 * search turns the query and the current playback into a SearchRequest, subscribes to
 * database.saveTrackLyrics first, then maps each of its emissions to the per-source tasks combined
 * by CountdownMerger.mergeWithLastFlag. One task checks the cache and then remoteLyricsGetter, one
 * searches by artist, title and duration, and one sends a request whose reply arrives later
 * through onStellioResponse. pendingSubjects is the state shared between getTaskVk and
 * onStellioResponse, keyed by the query string.
 */
package com.quavotro.search

import android.content.Context

import com.quavotro.App
import com.quavotro.data.model.Audio
import com.quavotro.data.model.database.LyricsType
import com.quavotro.search.database.QuavotroDataSource
import com.quavotro.search.remote.workers.WebSocketLyricsGetter

import app.util.QueryBuilder
import app.storage.toAudio
import app.storage.toLyricsData
import app.player.LyricsData
import app.player.Result
import app.navbar.AppLogger
import app.lyrics.search.LyricsFileSearcher
import lyrics.source.LyricsSourceApi
import app.lyrics.json.LyricsDataJson
import app.lyrics.vk.StellioResult
import app.lyrics.vk.VkLyricsClient
import app.player2.PlayerController
import app.util2.KnownPlayers
import app.util2.CountdownMerger
import app.util2.mergeBooleanObservable
import app.media.browser2.TrackMetadata

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class LyricsManager {
    private val remoteLyricsGetter: LyricsSourceApi = WebSocketLyricsGetter()
    /**
     * Holds the subject awaiting a reply for each query; getTaskVk adds it on subscribe and
     * removes it in doFinally, and onStellioResponse looks it up by the reply id.
     */
    private val pendingSubjects = ConcurrentHashMap<String, PublishSubject<List<LyricsData>>>()

    fun search(context: Context, query: String): Observable<Result<List<LyricsData>>> {
        return getSearchResults(context, buildRequest(context, query))
    }

    private fun getSearchResults(context: Context, request: SearchRequest): Observable<Result<List<LyricsData>>> {
        // The tasks are cold observables, so no source starts until the merged observable is
        // subscribed inside flatMap.
        val tasks = getTasks(request)
        val map = CountdownMerger.mergeWithLastFlag(tasks)
        return database.saveTrackLyrics(context, request.query, request.album, request.audio)
            .flatMap { map }
    }

    /**
     * Returns zero to three tasks; for example, a blank query from an unknown player with no track
     * info gives an empty list.
     */
    private fun getTasks(request: SearchRequest): List<Observable<List<LyricsData>>> {
        val newList = ArrayList<Observable<List<LyricsData>>>()

        if (!request.query.isBlank()) {
            val taskGenius = getTaskGenius(request.query)
            newList.add(taskGenius)
        }

        // tagsEnabled is only true when the player is known and the request carries track data, as
        // enforced in build.
        if (request.tagsEnabled) {
            val taskVk = getTaskVk(request.context, request.query)
            newList.add(taskVk)
        }

        val taskTag = getTaskTag(request.context, request.artist, request.title, request.durationSec, request.query)

        taskTag?.let {
            newList.add(it)
        }

        return newList
    }

    private fun getTaskTag(
        context: Context,
        artist: String?,
        title: String?,
        durationSec: Long,
        query: String
    ): Observable<List<LyricsData>>? {
        // Without artist, title and a nonzero duration there is nothing to search, so the caller
        // skips this task.
        if (artist.isNullOrEmpty() || title.isNullOrEmpty() || durationSec == 0L) return null

        // fromCallable defers the search until subscription; results are cached before being
        // emitted, and any failure falls back to the TYPE_TAG cache, which may complete without
        // emitting.
        return Observable
            .fromCallable {
                LyricsFileSearcher.searchLyrics(context, artist, title, durationSec)
            }
            .flatMap { result ->
                saveCache(query, result).map { result }
            }.onErrorResumeNext { throwable: Throwable ->
                AppLogger.error(throwable)
                getCache(query, LyricsType.TYPE_TAG)
            }.doOnSubscribe {
                logAction { "Reading from tag started" }
            }.doOnNext {
                logAction { "Reading from tag stopped: has lyrics = ${it.isNotEmpty()}" }
            }
    }

    private fun getTaskVk(context: Context, query: String): Observable<List<LyricsData>> {
        // A PublishSubject does not replay, so it is put in the map and the request is sent only
        // inside doOnSubscribe, before any reply can arrive.
        val subject = PublishSubject.create<List<LyricsData>>()

        return subject
            .doOnSubscribe {
                logAction { "Send request to Stellio" }
                pendingSubjects[query] = subject
                VkLyricsClient.sendRequest(context, query)
            }
            .subscribeOn(Schedulers.io())
            // The reply comes on the main thread (the service's onStartCommand); the database is not used there.
            .observeOn(Schedulers.io())
            .flatMap { result ->
                saveCache(query, result).map { result }
            }
            .timeout(10, TimeUnit.SECONDS)
            .onErrorResumeNext { throwable: Throwable ->
                logAction { "Error during executing stellio request: ${throwable.message}" }
                getCache(query, LyricsType.TYPE_VK)
            }
            .doFinally {
                logAction { "Delete request from map" }
                // The two-argument remove only deletes the entry if it is still this subject, so a
                // newer request for the same query keeps its entry.
                pendingSubjects.remove(query, subject)
            }
    }

    private fun getTaskGenius(query: String): Observable<List<LyricsData>> {
        // The remote search runs only when the cache has no rows at all; a sentinel row yields an
        // emitted empty list, so switchIfEmpty does not fire.
        return getCache(query, LyricsType.TYPE_QUAVOTRO)
            .switchIfEmpty(getTaskGeniusRemote(query))
    }

    private fun getCache(query: String, type: LyricsType): Observable<List<LyricsData>> {
        return database.getLyricsItems(query, type)
            .flatMap {
                if (it.isEmpty()) {
                    return@flatMap Observable.empty<List<LyricsData>>()
                }

                // a single marker entry means the source was already checked and had nothing
                if (it.first().isSentinel) {
                    return@flatMap Observable.just(emptyList<LyricsData>())
                }

                // Each stored row is converted with the requested type attached.
                val newList = it.map { item -> item.toLyricsData(type) }
                return@flatMap Observable.just(newList)
            }
            .doOnNext {
                logAction { "Load cache: size = ${it.size}, type = ${type.name}" }
            }
    }

    private fun getTaskGeniusRemote(query: String): Observable<List<LyricsData>> {
        return remoteLyricsGetter.search(query)
            .doOnNext {
                logAction { "Genius search stopped, size = ${it.size}" }
            }
            .doOnSubscribe {
                logAction { "Genius search started" }
            }
            .flatMap {
                // Entries whose conversion returns null are dropped, so a non-empty response can
                // still lead to the empty-marker branch.
                val item = it.mapNotNull { json -> json.toLyricsData() }
                // An empty remote result is still written for TYPE_QUAVOTRO. saveCache, by contrast,
                // writes nothing for an empty list.
                val save = if (item.isEmpty()) {
                    saveCacheEmpty(query, LyricsType.TYPE_QUAVOTRO)
                } else {
                    // The converted items are saved first, then the raw JSON list through
                    // saveAdditionalCaches.
                    chainSave(saveCache(query, item), it)
                }
                save.map { item }
            }.onErrorReturn {
                AppLogger.error(it)
                listOf()
            }
    }

    private fun chainSave(source: Observable<*>, items: List<LyricsDataJson>): Observable<Unit> {
        // saveAdditionalCaches runs once for each emission of source.
        return source.flatMap {
            database.saveAdditionalCaches(items)
        }
    }

    private fun saveCache(query: String, lyricsData: List<LyricsData>): Observable<Unit> {
        if (lyricsData.isEmpty()) return Observable.just(Unit)

        // One save runs per type; for example, two TYPE_TAG items and one TYPE_VK item lead to two
        // saveLyricsList calls merged into one Observable<Unit>.
        val map = lyricsData.groupBy { it.type }
        val list = map
            .map { (type, items) ->
                database.saveLyricsList(query, items, type)
                    .doOnNext {
                        logAction { "Saved cache: size = ${items.size}, type = $type" }
                    }
            }

        return list.mergeBooleanObservable()
    }

    private fun saveCacheEmpty(query: String, type: LyricsType): Observable<Unit> {
        return database.saveLyricsList(query, emptyList(), type)
            .doOnNext {
                logAction { "Saved cache empty: type = $type" }
            }
    }

    fun onStellioResponse(stellioResult: StellioResult) {
        logAction { "onStellioResponse: stellioResult = $stellioResult" }
        // The reply id must equal the query used in getTaskVk; a reply with no pending subject is
        // ignored.
        val subject = pendingSubjects[stellioResult.id]
        if (subject != null) {
            if (stellioResult.error != null) {
                // An error reaches getTaskVk's onErrorResumeNext, which then reads the TYPE_VK
                // cache.
                subject.onError(IllegalArgumentException(stellioResult.error))
            } else {
                if (stellioResult.data == null) {
                    subject.onError(IllegalArgumentException("Response with empty data"))
                    return
                }
                // Completing right after the single list ends the task, which runs doFinally and
                // removes the map entry.
                subject.onNext(stellioResult.data)
                subject.onComplete()
            }
        }
    }

    private fun logAction(block: () -> String) {
        // The message lambda is passed to AppLogger.debug as it is, not evaluated here.
        AppLogger.debug(block)
    }

    private val database: QuavotroDataSource
        get() = App.database

    companion object Companion {
        fun buildRequest(context: Context, query: String): SearchRequest {
            // Only spaces are trimmed; tabs and newlines stay.
            val trimmed = query.trim { it == ' ' }
            val track = PlayerController.getPlaybackInfo()

            val result = SearchRequest.SearchRequestBuilder(context)
                .setQuery(trimmed)

            // Track info is attached only when the query matches the query built from the current
            // track, so a search for a different song does not use its tags or duration.
            if (track != null && trimmed == getQueryFor(track)) {
                result.setTrackInfo(track.artist, track.title, track.durationSec)
            }

            if (KnownPlayers.isKnownPlayer(PlayerController.getCurrentPackage())) result.enableTags()

            return result.build()
        }

        fun getQueryFor(track: TrackMetadata?): String? {
            return track?.let { buildQuery(it.artist, it.title) }
        }

        /**
         * All query strings here come from QueryBuilder, so this comparison depends on it
         * producing the same output for the same artist and title.
         */
        fun buildQuery(artist: String?, title: String?): String {
            return QueryBuilder.buildQuery(artist, title)
        }

        fun getAudioQuery(audio: Audio?): String? {
            return audio?.let { buildQuery(it.artist, it.title) }
        }

        /**
         * Lets callers outside the instance reach the private logAction.
         */
        fun logMessage(manager: LyricsManager, block: () -> String) {
            manager.logAction(block)
        }
    }

    class SearchRequest private constructor(
        val context: Context,
        val artist: String?,
        val title: String?,
        val durationSec: Long,
        val query: String,
        val tagsEnabled: Boolean,
        val album: String?,
        val audio: Audio?
    ) {
        class SearchRequestBuilder(private val context: Context) {
            private var artist: String? = null
            private var title: String? = null
            private var durationSec: Long = 0
            private var query: String? = null
            private var tagsEnabled = false

            fun setQuery(query: String): SearchRequestBuilder {
                this.query = query
                return this
            }

            fun setTrackInfo(artist: String?, title: String?, durationSec: Long): SearchRequestBuilder {
                this.artist = artist
                this.title = title
                this.durationSec = durationSec
                return this
            }

            fun enableTags(): SearchRequestBuilder {
                tagsEnabled = true
                return this
            }

            fun build(): SearchRequest {
                // A null query, meaning setQuery was never called, is rebuilt from artist and
                // title.
                val searchQuery = query ?: QueryBuilder.buildQuery(artist, title)

                val hasTrackData = hasData()
                // Tags are turned off when no track info was set, even if enableTags was called.
                tagsEnabled = tagsEnabled && hasTrackData
                // With track data, album holds the current player's package name and audio holds
                // the current playback converted by toAudio; both are null otherwise.
                val album = if (hasTrackData) PlayerController.getCurrentPackage() else null
                val audioFromTrack = if (hasTrackData) {
                    PlayerController.getPlaybackInfo()?.let { it.toAudio() }
                } else {
                    null
                }

                return SearchRequest(context, artist, title, durationSec, searchQuery, tagsEnabled, album, audioFromTrack)
            }

            private fun hasData(): Boolean {
                // Any one of artist, title or a nonzero duration counts as track data.
                return artist != null || title != null || durationSec != 0L
            }

        }
    }
}
