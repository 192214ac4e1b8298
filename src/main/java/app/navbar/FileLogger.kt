/*
 * Appends timestamped entries to text files in a logs folder under the external cache directory,
 * with a new file for each time slot. log joins the message, the throwable's message and its stack
 * trace, and writeLine appends them to the file for the current date and slot. Creating a
 * FileLogger first deletes old files from that folder.
 */
package app.navbar

import android.annotation.SuppressLint
import android.content.Context
import java.io.File
import java.io.FilenameFilter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class FileLogger(context: Context, private val intervalMinutes: Int) {

    private val logDir = File(context.externalCacheDir, "logs")

    /**
     * Runs on construction, so old files are removed once per FileLogger.
     */
    init {
        deleteOldLogs()
    }

    fun log(tr: Throwable?, msg: String) {
        val sb = StringBuilder(msg)
        appendMessage(sb, tr)
        appendStackTrace(sb, tr)

        writeLine(sb.toString())
    }

    private fun appendMessage(sb: StringBuilder, tr: Throwable?): StringBuilder {
        if (tr != null && tr.message != null) {
            sb.append(", message = ${tr.message}")
        }
        return sb
    }

    /**
     * Each stack frame goes on its own line, so one entry can span many lines and only the first
     * line has a timestamp.
     */
    private fun appendStackTrace(sb: StringBuilder, tr: Throwable?): StringBuilder {
        if (tr != null && tr.stackTrace != null) {
            sb.append("\n")
            for (element in tr.stackTrace) {
                sb.append(element)
                sb.append("\n")
            }
        }
        return sb
    }

    private fun writeLine(msg: String) {
        // The name is worked out again on each write, so crossing a slot boundary simply starts a
        // new file. For example, 09:05 on 3 March with 30 minutes gives 03.03_09.00.txt.
        val file = File(logDir, newLogFileName())
        if (!file.exists()) {
            logDir.mkdirs()
            file.createNewFile()
        }

        file.appendText(timestamp() + ":" + msg + "\n")
    }

    @SuppressLint("SimpleDateFormat")
    private fun timestamp(): String {
        val sdf = SimpleDateFormat("HH:mm:ss.SSS")
        return sdf.format(System.currentTimeMillis())
    }

    private fun newLogFileName(): String {
        val calendar = GregorianCalendar.getInstance()
        val timeSlot = formatTimeSlot(calendar)
        val dateString = formatDate(calendar)
        return "${dateString}_$timeSlot.txt"
    }

    /**
     * Rounds the time of day down to a multiple of intervalMinutes. At 14:47 with 30, the 887
     * minutes become 29 * 30 = 870, written as 14.30.
     */
    private fun formatTimeSlot(calendar: Calendar): String {
        val totalMinutes = calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE]
        val slot = intervalMinutes * (totalMinutes / intervalMinutes)
        val hour = slot / 60
        val minute = slot % 60
        return String.format("%s.%s", pad2(hour), pad2(minute))
    }

    /**
     * Puts the day before the month and leaves out the year.
     */
    private fun formatDate(calendar: Calendar): String {
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        return String.format("%s.%s", pad2(day), pad2(month))
    }

    private fun pad2(value: Int): String {
        return if (value <= 9) "0$value" else value.toString()
    }

    private fun deleteOldLogs() {
        if (logDir.exists()) {
            val calendar = GregorianCalendar.getInstance()
            val dateString = formatDate(calendar)
            val filterLogs = OldLogFilter(dateString)
            val files = logDir.listFiles(filterLogs)
            if (files != null) {
                for (file in files) {
                    file.delete()
                }
            }
        }
    }

    /**
     * Accepts every name that does not start with today's day and month, including non-log files,
     * and those get deleted. Files from the same day of another year are kept.
     */
    private class OldLogFilter(private val startsWith: String) :
        FilenameFilter {
        override fun accept(dir: File, name: String) =
            !name.startsWith(startsWith)
    }
}
