/*
 * Decides what happens when a play-history entry is tapped. It either resumes the current player
 * or pauses what is playing, then tries, in order, an external media browser, a matching track
 * from the in-app queue or local library, or a stored player intent. The item's fields are read
 * once at construction. The state checks query PlayerController, PlayingService and BubbleService
 * again on every access. playElsePauseObservable wraps this so the caller gets a Boolean that is
 * true only when the player intent was launched.
 */
package com.quavotro.helper

import android.content.Context
import android.content.Intent
import app.util2.AudioRepository
import app.storage.toBrowserItem
import app.player2.PlayerController
import com.quavotro.App
import com.quavotro.BubbleService
import com.quavotro.PlayingService
import com.quavotro.data.model.Audio
import com.quavotro.data.model.HistoryItem
import com.evlato.metadata.data.model.MediaBrowserInfo
import com.evlato.metadata.utils.PackageUtils
import io.reactivex.Observable

/**
 * Helper for play-history item behaviour.
 * Independent of any Android View.
 */
class PlayHistoryHelper(private val context: Context, item: HistoryItem) {

    // ── Computed properties from item ─────────────────────────────────────────

    private val audio: Audio?          = item.audio
    private val browserPackage: String? = item.applicationInfo?.packageName
    private val query: String?         = item.query
    private val hasPlayerIntent: Boolean = item.hasPlayerIntent()
    private val playerIntent: Intent?  = item.buildPlayerIntent()

    // ── State checks ──────────────────────────────────────────────────────────

    val isActivePlayer: Boolean
        get() = (PlayerController.getCurrentPackage() == browserPackage)
            || (isOwnPackage && PlayingService.playlist.isPlaying)

    /**
     * A non-null audio decides the result alone; the query is checked only when audio is null.
     */
    val isBubbleShown: Boolean
        get() = audio?.let { BubbleService.isCurrentAudio(it) }
            ?: (query != null && BubbleService.isCurrentQuery(query))

    private val isOwnPackage: Boolean
        get() = browserPackage == App.INSTANCE.packageName

    // ── Actions ───────────────────────────────────────────────────────────────

    private fun launchPlayerIntent() {
        context.startActivity(playerIntent)
    }

    /**
     * The in-app playlist is checked first, so the external player gets a pause action only when
     * in-app playback is stopped; playPause toggles, so it is called only while playing.
     */
    private fun pauseCurrent() {
        when {
            PlayingService.playlist.isPlaying -> {
                PlayingService.playPause(context)
            }
            PlayerController.isPlaying() -> {
                sendIntent("com.evlato.metadata.ACTION_PAUSE")
            }
        }
    }

    /**
     * Only an own-package item with paused in-app playback toggles the service; every other case
     * falls through to the external controller, which gets a play action only if it reports not
     * playing.
     */
    private fun playCurrent() {
        when {
            isOwnPackage && !PlayingService.playlist.isPlaying -> {
                PlayingService.playPause(context)
            }
            !PlayerController.isPlaying() -> {
                sendIntent("com.evlato.metadata.ACTION_PLAY")
            }
        }
    }

    /**
     * If this item's package is not the active player, its media browser must be connected before
     * the click is sent; a null package or missing browser info ends in onFailure with nothing
     * sent.
     */
    private fun browseAudio(
        audio: Audio,
        onSuccess: () -> Unit,
        onFailure: () -> Unit,
    ) {
        if (!isActivePlayer) {
            val info: MediaBrowserInfo? =
                browserPackage?.let { PackageUtils.getMediaBrowserInfo(context, it) }
            if (info == null) {
                onFailure()
                return
            }
            App.bubbleServiceHolder.connectMediaBrowser(context, info.packageName!!)
        }
        sendIntent("com.evlato.metadata.ACTION_CLICK_BROWSER") { putExtra("browser_item", audio.toBrowserItem()) }
        onSuccess()
    }

    // ── Main scenario ─────────────────────────────────────────────────────────

    /**
     * Pause the active player, then either play the audio from another source
     * or open an external player according to priority rules.
     */
    private fun playElsePause(block: (returnToApp: Boolean) -> Unit) {
        // The bubble already shows this item and there is no player intent, so it is resumed
        // rather than paused.
        if (!hasPlayerIntent && isBubbleShown) {
            playCurrent()
            block(false)
            return
        }

        pauseCurrent()

        if (audio == null) {
            block(false)
            return
        }

        // Another app already owns playback, so the item is browsed there first; the local queue
        // or library is only the fallback.
        if (isActivePlayer && !isOwnPackage && !hasPlayerIntent) {
            browseAudio(
                audio,
                onSuccess = { block(false) },
                onFailure = {
                    playFromQueueOrLibrary(
                        audio,
                        onPlayed = { block(false) },
                        onFailed = { block(false) },
                    )
                },
            )
            return
        }

        // Fallback order after a failed local match: launch the player intent (returnToApp true),
        // else browse an external package, else give up.
        playFromQueueOrLibrary(
            audio,
            onPlayed = { block(false) },
            onFailed = {
                when {
                    hasPlayerIntent -> {
                        launchPlayerIntent()
                        block(true)
                    }
                    !isOwnPackage -> {
                        browseAudio(
                            audio,
                            onSuccess = { block(false) },
                            onFailure = { block(false) },
                        )
                    }
                    else -> {
                        block(false)
                    }
                }
            },
        )
    }

    /**
     * Any exception thrown synchronously by the scenario is routed to onError; the value and
     * completion are emitted from inside the callback.
     */
    fun playElsePauseObservable(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        try {
            playElsePause { returnToApp ->
                emitter.onNext(returnToApp)
                emitter.onComplete()
            }
        } catch (e: Exception) {
            emitter.onError(e)
        }
    }

    // ── Play from queue / external library ────────────────────────────────────

    private fun playFromQueueOrLibrary(
        audio: Audio,
        onPlayed: () -> Unit,
        onFailed: () -> Unit,
    ) {
        // A queue entry must match both title-with-artist and duration. The library is searched
        // only if artist and title are non-empty and duration is non-zero. For example, an item
        // with a duration of 0 that is not in the queue resolves to null and calls onFailed.
        val resolvedAudio: Audio? =
            PlayingService.playlist.queue
                .filter { it.getTitleWithArtist() == audio.getTitleWithArtist()
                    && it.durationSec == audio.durationSec }
                .getOrNull(0)
            ?: audio.takeIf { a ->
                !a.artist.isNullOrEmpty()
                    && !a.title.isNullOrEmpty()
                    && a.durationSec != 0L
            }?.let { a ->
                AudioRepository.findByArtistAndTitle(
                    context, a.artist!!, a.title!!, a.durationSec
                ).getOrNull(0)
            }

        if (resolvedAudio != null) {
            PlayingService.playPause(context, resolvedAudio)
            onPlayed()
        } else {
            onFailed()
        }
    }

    /** Sends [action] to the media player, letting [block] add extras to the intent. */
    private fun sendIntent(action: String, block: (Intent.() -> Any)? = null) {
        // Passes a null block when no extras are needed.
        PlayerController.sendIntent(context, action, block)
    }
}
