/*
 * Mutable row state for a track: its audio, whether it plays, and an app state. It has field-wise
 * equality, and clone builds a new object that holds the same audio and state references.
 */
package app.ui.tabs.adapter

import app.player.AppInfo
import com.quavotro.data.model.Audio

open class TrackAdapterData(
        var audio: Audio? = null,
        var playing: Boolean = false,
        var state: AppInfo? = null
) : Cloneable {

    public override fun clone(): TrackAdapterData {
        return TrackAdapterData(audio, playing, state)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes keeps a base instance from ever equalling a subclass such as
        // PlayerTrackAdapterData.
        if (javaClass != other?.javaClass) return false

        other as TrackAdapterData
        if (audio != other.audio) return false
        if (playing != other.playing) return false
        if (state != other.state) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields hash as 0. For example, audio null, playing false and state null give 31 *
        // (31 * 0 + 1237) + 0 = 38347.
        return 31 * (31 * (audio?.hashCode() ?: 0) + playing.hashCode()) + (state?.hashCode() ?: 0)
    }
}
