/*
 * Robolectric shadows that link MediaSession and MediaController inside one test process. A
 * session joins the shared sessions list once its token is read, and each MediaController built
 * under HostMediaController joins the all list. Playback state, metadata and queue set on a
 * session go to every controller on an equal token and to that controller's callbacks. In the
 * other direction, each controller's session binder is replaced by a proxy that turns a transport
 * call into a call on the session's callback stub.
 */
package testing

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The host's media session service in tests (Robolectric links no MediaSession to its controllers):
 * what a session publishes reaches the MediaControllers built on its token, and their transport
 * controls reach the session's callback, as the system's session records pass them.
 */
@Implements(MediaSession::class)
class HostMediaSession : ShadowMediaSession() {
    @field:RealObject
    private lateinit var session: MediaSession

    /** A session whose token has been handed out is one that controllers can reach. */
    @Implementation
    protected fun getSessionToken(): MediaSession.Token =
        (MediaSession::class.java.getDeclaredField("mSessionToken").apply { isAccessible = true }.get(session) as MediaSession.Token)
            .also { sessions.addIfAbsent(session) }

    /**
     * The controller's shadow stores the state before its callbacks run, so a callback that reads
     * getPlaybackState sees the new value.
     */
    @Implementation
    protected fun setPlaybackState(state: PlaybackState?) =
        controllers { it.setPlaybackState(state); it.callbacks.forEach { c -> c.onPlaybackStateChanged(state) } }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) =
        controllers { it.setMetadata(metadata); it.callbacks.forEach { c -> c.onMetadataChanged(metadata) } }

    /**
     * Unlike state and metadata, the queue only goes to controller callbacks through
     * onQueueChanged.
     */
    @Implementation
    protected fun setQueue(queue: List<MediaSession.QueueItem>?) =
        controllers { it.callbacks.forEach { c -> c.onQueueChanged(queue) } }

    /**
     * Controllers match by token equality, and each one is handed over as its
     * ShadowMediaController so its stored values and callbacks can be reached.
     */
    private fun controllers(block: (ShadowMediaController) -> Unit) =
        HostMediaController.all.filter { it.sessionToken == session.sessionToken }
            .forEach { block(Shadow.extract(it)) }

    companion object {
        /**
         * These are the sessions whose token has been read. addIfAbsent keeps each session once,
         * however often its token is read.
         */
        val sessions = CopyOnWriteArrayList<MediaSession>()
    }
}

@Implements(MediaController::class)
class HostMediaController : ShadowMediaController() {
    @field:RealObject
    private lateinit var controller: MediaController

    @Implementation
    override fun __constructor__(context: Context, token: MediaSession.Token) {
        super.__constructor__(context, token)
        all += controller
        // The controller's binder to the system session record is swapped for a proxy, and the
        // original binder still takes any call that no session stub answers.
        val binderField = MediaController::class.java.getDeclaredField("mSessionBinder").apply { isAccessible = true }
        val binder = binderField.get(controller)
        // play(pkg) reaches the session as onPlay(pkg, pid, uid), skipToQueueItem as onSkipToTrack ...
        val names = mapOf("skipToQueueItem" to "onSkipToTrack", "sendCustomAction" to "onCustomAction")
        binderField.set(controller, Proxy.newProxyInstance(binderField.type.classLoader, arrayOf(binderField.type)) { _, method, args ->
            val args = args ?: emptyArray()
            // For example, play becomes onPlay, pause becomes onPause, and skipToQueueItem becomes
            // onSkipToTrack through the map.
            val name = names[method.name] ?: ("on" + method.name.replaceFirstChar(Char::uppercase))
            // The session is looked up on each call, not at construction, so a session whose token
            // is read after the controller was built is still found.
            val stub = HostMediaSession.sessions.firstOrNull { it.sessionToken == token }?.let {
                MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(it)
            }
            // A stub method is picked by name and by taking exactly two more parameters than the
            // controller call, so skipToQueueItem(pkg, id) meets onSkipToTrack(pkg, pid, uid, id).
            val target = stub?.javaClass?.methods?.firstOrNull { it.name == name && it.parameterCount == args.size + 2 }
            // When no session or stub method matches, the call falls through to the binder the
            // real constructor set up.
            if (target != null) target.invoke(stub, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
            else method.invoke(binder, *args)
        })
    }

    companion object {
        val all = CopyOnWriteArrayList<MediaController>()
    }
}
