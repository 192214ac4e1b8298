/*
 * Fetches lyrics search results over a WebSocket and exposes them as an Observable. search defers
 * connect until subscription. connect opens the socket and returns a ReplaySubject that the inner
 * listener feeds. The listener parses the first message whose method is lyrics3, emits it once and
 * completes, or errors the subject on a parse or socket failure. A 30-second timeout and a finally
 * action that cancels the socket bound the life of each search.
 */
package com.quavotro.search.remote.workers

import app.navbar.AppLogger
import lyrics.source.LyricsSourceApi
import app.lyrics.json.LyricsDataJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class WebSocketLyricsGetter : LyricsSourceApi {

    /**
     * Built on the first search and reused by every later socket, with 3-second connect and read
     * timeouts.
     */
    private val client by lazy { buildClient() }
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * The socket opens only when the search is subscribed, so a search answered from the cache
     * never reaches the server.
     */
    override fun search(query: String): Observable<List<LyricsDataJson>> =
        Observable.defer { connect(query) }

    private fun connect(query: String): Observable<List<LyricsDataJson>> {
        // The quavotro.lyrics.url system property can override the server address, and the
        // URL-encoded query goes in the q parameter.
        val request = Request.Builder()
            .url("${System.getProperty("quavotro.lyrics.url", "wss://lyrics-api.example:3000/api")}?method=lyrics3&q=${URLEncoder.encode(query)}")
            .build()

        // Holds a reply or failure that comes before the search subscribes to it.
        val responseSubject: ReplaySubject<List<LyricsDataJson>> = ReplaySubject.create()

        AppLogger.d { "Connecting" }

        val webSocket = client.newWebSocket(
            request,
            LyricsWebSocketListener(query, responseSubject)
        )

        // Errors with a TimeoutException if nothing arrives within 30 seconds. Ending or disposing
        // the subscription cancels the socket.
        return responseSubject
            .timeout(30000, TimeUnit.MILLISECONDS)
            .doFinally(WebSocketCancelAction(webSocket, query))
            .hide()
    }

    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    inner class LyricsWebSocketListener(
        query: String,
        private val responseSubject: ReplaySubject<List<LyricsDataJson>>
    ) : WebSocketListener() {

        override fun onMessage(webSocket: WebSocket, text: String) {
            AppLogger.d { "Response from server received: $text" }
            // Messages with another method are ignored, so the subject stays open until a matching
            // reply, a failure or the timeout.
            if (text.isNotEmpty()) {
                JSONObject(text).run {
                    if (isLyricsResponse(this)) {
                        try {
                            // A null parse result makes the !! throw, and the catch below turns
                            // that into an error on the subject.
                            val jsonLyrics = parseLyrics(this)!!

                            deliverLyrics(jsonLyrics)
                        } catch (e: Exception) {
                            reportError(e)
                        }
                    }
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            AppLogger.d { "Failure" }
            // A failure that comes after a reply has completed the subject, such as the cancel
            // from doFinally, is dropped rather than sent to a subject that has already
            // terminated.
            if (!responseSubject.hasComplete()) {
                reportError(t)
            }
        }

        private fun isLyricsResponse(it: JSONObject): Boolean {
            return "lyrics3" == it.optString("method")
        }

        /**
         * The string form of the response field is parsed by Moshi as a JSON array of
         * LyricsDataJson. getString throws if the field is absent, and onMessage's catch reports
         * that.
         */
        fun parseLyrics(json: JSONObject): List<LyricsDataJson>? {
            val type = Types.newParameterizedType(List::class.java, LyricsDataJson::class.java)
            return moshi.adapter<List<LyricsDataJson>>(type).fromJson(json.getString("response"))
        }

        private fun reportError(e: Throwable) {
            responseSubject.onError(e)
            AppLogger.d { "Failure" }
        }

        /**
         * Emits once and then completes, so each search gets at most one list. Completing also
         * ends the subscription, which triggers the socket cancel.
         */
        private fun deliverLyrics(jsonLyrics: List<LyricsDataJson>) {
            responseSubject.onNext(jsonLyrics)
            responseSubject.onComplete()
            AppLogger.d { "Success" }
        }
    }
}
