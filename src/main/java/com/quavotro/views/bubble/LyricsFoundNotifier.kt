/*
 * Passes a lyrics result through unchanged, and posts a lyrics-found string event on the default
 * EventBus when the result holds at least one item.
 */
package com.quavotro.views.bubble

import app.player.LyricsData
import app.player.Result
import io.reactivex.functions.Function
import org.greenrobot.eventbus.EventBus

class LyricsFoundNotifier : Function<Result<List<LyricsData>>, Result<List<LyricsData>>> {
    override fun apply(data: Result<List<LyricsData>>): Result<List<LyricsData>> {
        if (data.data.isNotEmpty()) {
            EventBus.getDefault().post("com.quavotro.action.LYRICS_FOUND")
        }
        return data
    }

    companion object {
        val instance = LyricsFoundNotifier()
    }
}
