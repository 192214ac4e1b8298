/*
 * Converts dp values to pixels through ScreenUtils, as plain functions and as Float and Int
 * extensions.
 */
package app.util2

import com.quavotro.utils.ScreenUtils

fun scaleFloat(dp: Float): Float = ScreenUtils.dpToPxFloat(dp)

fun scaleInt(dp: Int): Int = ScreenUtils.dpToPx(dp)

@JvmName("scaleFloatExt")
fun Float.scaleFloat(): Float = scaleFloat(this)

@JvmName("scaleIntExt")
fun Int.scaleInt(): Int = scaleInt(this)
