package app.media.browser2

import com.evlato.metadata.data.model.TrackBrowserItem

/** Determine if a [TrackBrowserItem] matches the [PlayerSessionState.metadata]. */
fun PlayerSessionState.isCurrentTrack(
    item: TrackBrowserItem
): Boolean = item.matchesMetadata(this.metadata)
