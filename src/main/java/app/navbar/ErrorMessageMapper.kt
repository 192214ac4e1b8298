/*
 * Picks a localized string for a Throwable by its type: check_internet, error_timeout for either
 * timeout type, or error_unknown otherwise.
 */
package app.navbar

import app.util2.ResourceHelper
import io.quavotro.R
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

object ErrorMessageMapper {
    fun toUserMessage(e: Throwable): String {
        // Matching uses is checks, so subclasses map like their parent types.
        return when (e) {
            is UnknownHostException -> ResourceHelper.getString(R.string.check_internet)
            is SocketTimeoutException, is TimeoutException -> ResourceHelper.getString(R.string.error_timeout)
            else -> ResourceHelper.getString(R.string.error_unknown)
        }
    }
}
