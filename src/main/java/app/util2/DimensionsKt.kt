package app.util2

import com.quavotro.utils.ScreenUtils

/**
 * Converts dp to pixels and keeps the fractional part.
 */
fun scaleFloat(dp: Float): Float = ScreenUtils.instance.dpToPxFloat(dp)

fun scaleInt(dp: Int): Int = ScreenUtils.instance.dpToPx(dp)
