package com.quavotro

import app.navbar.AppLogger

import io.reactivex.functions.Consumer

/**
 * Error consumer for notification updates; the error is logged.
 */
object ErrorHandler : Consumer<Throwable> {
    /**
     * Logs the error; it is dropped without crashing.
     */
    override fun accept(error: Throwable) {
        AppLogger.instance.logException("Error during creating notification", error)
    }
}
