/*
 * Converts strings for display: underlines a whole text, checks that a string is a whole number of
 * seconds within one day, and formats a positive second count as a zero-padded clock string.
 */
package com.quavotro.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan

object StringUtils {

    private val unitSeconds = 60L
    private val unitMinutes = 60L
    private val unitHours = 24L

    fun underline(text: CharSequence): SpannableString =
        SpannableString(text).apply {
            setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_COMPOSING)
        }

    fun isValidSeconds(value: String): Boolean {
        val seconds = value.toIntOrNull()
        // Accepts 0 up to 86399, because the bound is 24 * 60 * 60; input that is not a number
        // gives false.
        return seconds != null && seconds >= 0 && seconds < unitHours * unitMinutes * unitSeconds
    }

    fun formatTime(second: Long): String? {
        // Zero or negative input yields null rather than "00:00".
        if (second <= 0L) return null
        var remaining = second
        val buf = StringBuilder()

        fun appendTimeUnit(value: Long, addColon: Boolean) {
            if (value < 10)
                buf.append("0")
            buf.append(value)
            if (addColon) buf.append(":")
        }

        var units = unitMinutes * unitSeconds
        val h = remaining / units
        remaining -= h * units
        units /= unitMinutes

        val min = remaining / units
        remaining -= min * units
        units /= unitSeconds

        val s = remaining / units

        // Hours appear only when nonzero: 3725 gives "01:02:05" and 125 gives "02:05".
        if (h != 0L) appendTimeUnit(h, true)
        appendTimeUnit(min, true)
        appendTimeUnit(s, false)

        return buf.toString()
    }

}
