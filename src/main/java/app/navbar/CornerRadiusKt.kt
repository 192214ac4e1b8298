/*
 * Rounds a view by setting a CornerRadiusViewOutlineProvider as its outline and clipping drawing
 * to it.
 */
package app.navbar

import android.view.View
import com.quavotro.helper.CornerRadiusViewOutlineProvider

fun View.applyCornerRadiusOutlineProvider(roundedArea: CornerRadiusViewOutlineProvider.RoundedArea, radius: Int) {
    outlineProvider = CornerRadiusViewOutlineProvider(roundedArea, radius)
    clipToOutline = true
}
