/*
 * Track row state that adds a selection flag to the base audio and playing values. Equality and
 * hashing include the flag, so diffs see selection changes.
 */
package app.ui.tabs.adapter

import com.quavotro.data.model.Audio

class PlayerTrackAdapterData(
        audio: Audio? = null,
        playing: Boolean = false,
        var selected: Boolean = false
) : TrackAdapterData(audio, playing) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as PlayerTrackAdapterData
        if (selected != other.selected) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the flag into the base hash the same way the base folds its own fields, so equal
        // objects hash equally.
        return 31 * super.hashCode() + selected.hashCode()
    }

    public override fun clone() = PlayerTrackAdapterData(audio, playing, selected)
}
