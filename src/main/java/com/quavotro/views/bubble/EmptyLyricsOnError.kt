/*
 * Maps any error to an empty lyrics result with a false flag, so a failing source ends normally
 * instead of erroring.
 */
package com.quavotro.views.bubble

import app.player.LyricsData
import app.player.Result
import io.reactivex.functions.Function

internal class EmptyLyricsOnError : Function<Throwable, Result<List<LyricsData>>> {
    override fun apply(t: Throwable): Result<List<LyricsData>> {
        return Result(emptyList(), false)
    }

    companion object {
        val instance = EmptyLyricsOnError()
    }

}
