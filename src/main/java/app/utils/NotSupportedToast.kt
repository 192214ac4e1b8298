/*
 * Shows a long toast with the action-not-supported string, using the application context.
 */
package app.utils

import android.widget.Toast
import io.quavotro.R
import app.media.connection.AppGlobals

object NotSupportedToast {

  fun show() {
    Toast.makeText(AppGlobals.application, R.string.action_not_supported, Toast.LENGTH_LONG).show()
  }
}
