package app.playback.session

import app.track.model.TrackEntry

interface SessionNotifier {

    fun setSessionInfo(packageName: String?, key: Int)

    fun setQueue(tracks: List<TrackEntry?>?)

    fun getQueue(caller: String?, trackIndex: Int): List<TrackEntry>?

    /**
     * Passes [packageName] and [state] to [setSessionInfo], then [queue] to [setQueue] when it is not null.
     */
    fun publishSession(packageName: String, state: Int, queue: List<TrackEntry?>?) {
        // Session info is always set first; a null queue skips setQueue, leaving any earlier queue
        // in place.
        setSessionInfo(packageName, state)
        if (queue != null) {
            setQueue(queue)
        }
    }
}
