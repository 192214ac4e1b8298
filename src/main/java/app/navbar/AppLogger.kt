package app.navbar

import android.content.Context

object AppLogger {
    /**
     * Calling getFileLogger before init throws UninitializedPropertyAccessException.
     */
    private lateinit var fileLogger: FileLogger

    fun getFileLogger() = fileLogger

    fun init(context: Context) {
        fileLogger = FileLogger(context, 30)
        installCrashHandler()
    }

    private fun installCrashHandler() {
        // The previous handler is kept and chained, so the default crash handling still runs.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(CrashHandlerWrapper(handler))
    }

    private class CrashHandlerWrapper(private val handler: Thread.UncaughtExceptionHandler?) :
        Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            // The crash is written first, because the previous handler may terminate the process.
            fileLogger.log(e, "uncaught exception")
            handler?.uncaughtException(t, e)
        }
    }
}
