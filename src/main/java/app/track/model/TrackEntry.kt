package app.track.model

/**
 * id defaults to 0L, so it may be omitted when constructing.
 */
class TrackEntry(
        val id: Long = 0L,
        val parentId: Long?,
        val packageName: String,
        val title: String?,
        val subtitle: String?,
        val iconUri: String?,
        val thumbnailUri: String?,
        val mediaUri: String?,
        val albumName: String?,
        val isPlayable: Boolean,
        val position: Int,
)
