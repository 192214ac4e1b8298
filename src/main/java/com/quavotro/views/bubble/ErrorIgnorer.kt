/*
 * Error handler that drops each throwable, giving subscriptions an error callback so stream
 * failures do not go unhandled.
 */
package com.quavotro.views.bubble

import app.navbar.AppLogger
import io.reactivex.functions.Consumer

internal class ErrorIgnorer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // The error is ignored.
        AppLogger
    }

    companion object {
        val instance = ErrorIgnorer()
    }
}
