package com.quavotro

import app.navbar.AppLogger

import io.reactivex.functions.Consumer

/**
 * Error consumer for notification updates; the error itself is not processed.
 */
object ErrorHandler : Consumer<Throwable> {
    /**
     * Only reads the logger instance; the error is dropped without crashing.
     */
    override fun accept(error: Throwable) {
        AppLogger.instance
    }
}
