package app.utils

import android.widget.Toast
import app.media.connection.R
import app.media.connection.TrackMetadataApp

object NotSupportedToast {

  fun show() {
    // Uses the application context, so no Activity is needed.
    Toast.makeText(TrackMetadataApp.application, R.string.action_not_supported, Toast.LENGTH_LONG).show()
  }
}
