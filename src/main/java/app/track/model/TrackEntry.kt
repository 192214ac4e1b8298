/*
 * Immutable record of one stored browser entry for a player; id defaults to 0 and listType is
 * required.
 */
package app.track.model

class TrackEntry(
        val id: Long = 0L,
        val queueId: Long?,
        val packageName: String,
        val mediaUri: String?,
        val coverUri: String?,
        val mediaId: String?,
        val title: String?,
        val subtitle: String?,
        val description: String?,
        val isTrack: Boolean,
        val listType: Int,
)
