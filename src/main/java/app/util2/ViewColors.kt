/*
 * One helper swaps a ProgressBar's indeterminate drawable colour filter for one that ImageUtils
 * builds from the colour int.
 */
package app.util2

import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.quavotro.utils.ImageUtils

object ViewColors {
	/**
	 * Tints the spinning (indeterminate) drawable.
	 */
	fun tintProgressBar(progressBar: ProgressBar, @ColorInt color: Int) {
		progressBar.indeterminateDrawable.colorFilter = ImageUtils.createColorFilter(color)
	}
}
