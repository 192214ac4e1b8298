package app.media.browser2

import com.evlato.metadata.data.model.TrackBrowserItem

/** Check if this TrackBrowserItem matches [metadata] by media id, or by its key containing the title and artist. */
fun TrackBrowserItem.matchesMetadata(metadata: TrackMetadata?): Boolean {

    return metadata?.let {
        // Null metadata never matches, but two null media ids count as equal.
        mediaId == metadata.mediaId ||
       key?.let { itemKey -> metadata.titleArtist?.let { itemKey.contains(it) } } == true
    }?:false
}
