package com.quavotro.views.bubble

import app.player.LyricsData
import app.core.data.model.LyricsResult
import io.reactivex.functions.Function

/**
 * Any error maps to an empty, non-expanded result, so the view model replaces items rather than
 * appending.
 */
internal class EmptyLyricsOnError : Function<Throwable, LyricsResult<List<LyricsData>>> {
    override fun apply(t: Throwable): LyricsResult<List<LyricsData>> {
        return LyricsResult(emptyList(), false)
    }

    companion object {
        val instance = EmptyLyricsOnError()
    }

}
