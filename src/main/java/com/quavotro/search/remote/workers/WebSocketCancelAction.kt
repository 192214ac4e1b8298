package com.quavotro.search.remote.workers

import app.navbar.AppLogger
import io.reactivex.functions.Action
import okhttp3.WebSocket

class WebSocketCancelAction(
    private val webSocket: WebSocket,
    query: String,
) : Action {

    /**
     * Runs when the search stream ends or is disposed. The socket is dropped at once, without a
     * close handshake.
     */
    override fun run() {
        webSocket.cancel()
        AppLogger.d { "Cancelled" }
    }
}
