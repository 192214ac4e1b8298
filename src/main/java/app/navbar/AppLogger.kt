/*
 * Sends every logging call to one FileLogger and also records uncaught exceptions. init must run
 * first: it creates the FileLogger with 30-minute files and installs a chained crash handler.
 * Until then, write drops every line. All the aliases end in write with an optional Throwable and
 * a message, and the lambda forms evaluate their block even when nothing is written.
 */
package app.navbar

import android.content.Context

object AppLogger {
    private lateinit var fileLogger: FileLogger

    /**
     * Throws if called before init, because the property is lateinit.
     */
    fun getFileLogger() = fileLogger

    val instance: AppLogger get() = this

    val log: AppLogger get() = this

    fun i(msg: String) = write(null, msg)

    fun d(msg: String) = write(null, msg)

    fun d(tr: Throwable) = write(tr, "debug")

    fun d(block: () -> String) = write(null, block())

    fun debug(block: () -> String) = write(null, block())

    fun log(block: () -> String) = write(null, block())

    fun error(tr: Throwable) = write(tr, "error")

    fun printError(tr: Throwable) = write(tr, "error")

    fun throwableM(tr: Throwable) = write(tr, "error")

    fun logException(msg: String, tr: Throwable) = write(tr, msg)

    // Lines logged before init are dropped.
    private fun write(tr: Throwable?, msg: String) {
        if (::fileLogger.isInitialized) fileLogger.log(tr, msg)
    }

    fun init(context: Context) {
        fileLogger = FileLogger(context, 30)
        installCrashHandler()
    }

    private fun installCrashHandler() {
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler may be null; when present, it still receives the crash after it is
        // logged.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandlerWrapper(handler))
    }

    private class CrashHandlerWrapper(private val handler: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            fileLogger.log(e, "uncaught exception")
            handler?.uncaughtException(t, e)
        }
    }
}
