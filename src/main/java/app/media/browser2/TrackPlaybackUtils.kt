package app.media.browser2

import com.evlato.metadata.data.model.TrackBrowserItem

/** Determine if a [TrackBrowserItem] matches the [PlaybackState2.metadata]. */
fun PlaybackState2.isCurrentTrack(
    item: TrackBrowserItem
): Boolean = item.matchesMetadata(this.metadata)
