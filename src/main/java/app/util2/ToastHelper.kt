/*
 * Shows long toasts from a string resource or from text, using App.INSTANCE as the context.
 */
package app.util2

import android.widget.Toast
import androidx.annotation.StringRes
import com.quavotro.App

object ToastHelper {
	fun showToast(@StringRes message: Int) {
		Toast.makeText(App.INSTANCE, message, Toast.LENGTH_LONG).show()
	}
	
	fun showToast(message: String) {
		Toast.makeText(App.INSTANCE, message, Toast.LENGTH_LONG).show()
	}
}
