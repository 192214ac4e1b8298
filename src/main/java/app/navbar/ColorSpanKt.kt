/*
 * Wraps a string in a SpannableString whose full length is colored with the value resolved from a
 * color resource id.
 */
package app.navbar

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import app.util2.ResourceHelper

fun String.setColor(colorRes: Int): CharSequence {
    val color = ResourceHelper.getColor(colorRes)

    val spannable = SpannableString(this)
    spannable.setSpan(ForegroundColorSpan(color),
        0, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return spannable
}
