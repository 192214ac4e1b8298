/*
 * Wraps a playback action bitmask and derives four capability booleans from it once, at
 * construction. Equality and hashing use only these booleans.
 */
package app.media.browser2

import android.support.v4.media.session.PlaybackStateCompat

class ServiceConfig(
    val flags: Long
) {

    /**
     * True if any bit of flag is set in flags, so a mask combining several actions needs only one
     * match.
     */
    fun hasFlag(flag: Long): Boolean =
        (flags and flag) != 0L

    val hasRepeat = hasFlag(PlaybackStateCompat.ACTION_SET_REPEAT_MODE)
    val hasShuffle = hasFlag(PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE)
    /**
     * True when either skip direction is supported, for example when flags contain only
     * ACTION_SKIP_TO_NEXT.
     */
    val hasSkip = hasFlag(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) || hasFlag(PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
    val hasPlayFromMediaId = hasFlag(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)


    /**
     * Configs with different raw flags are equal when their four derived capabilities match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ServiceConfig

        if (hasShuffle != other.hasShuffle) return false
        if (hasRepeat != other.hasRepeat) return false
        if (hasSkip != other.hasSkip) return false
        if (hasPlayFromMediaId != other.hasPlayFromMediaId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hasShuffle.hashCode()
        result = 31 * result + hasRepeat.hashCode()
        result = 31 * result + hasSkip.hashCode()
        result = 31 * result + hasPlayFromMediaId.hashCode()
        return result
    }
}
