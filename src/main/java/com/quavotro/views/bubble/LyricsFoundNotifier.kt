package com.quavotro.views.bubble

import app.player.LyricsData
import app.core.data.model.LyricsResult
import io.reactivex.functions.Function
import n.a.a.c_2

class LyricsFoundNotifier : Function<LyricsResult<List<LyricsData>>, LyricsResult<List<LyricsData>>> {
    override fun apply(data: LyricsResult<List<LyricsData>>): LyricsResult<List<LyricsData>> {
        // The result passes through unchanged; the action is sent only when at least one lyric was
        // found.
        if (data.data.isNotEmpty()) {
            c_2.c().k("com.quavotro.action.LYRICS_FOUND")
        }
        return data
    }

    companion object {
        val instance = LyricsFoundNotifier()
    }
}
