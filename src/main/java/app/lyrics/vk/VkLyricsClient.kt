/*
 * Exchanges lyrics requests with a known media player through explicit intents. sendRequest starts
 * the player's service with a request id. parseResponse turns a matching response intent into a
 * StellioResult carrying that id, so replies are matched to requests by id.
 */
package app.lyrics.vk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.player.LyricsData
import app.player2.PlayerController
import app.util2.KnownPlayers
import com.quavotro.data.model.database.LyricsType

object VkLyricsClient {

    /**
     * Null unless KnownPlayers accepts the current package, which turns sendRequest into a no-op.
     */
    fun findPlayerPackage(): String? =
        PlayerController.getCurrentPackage()
            .takeIf { KnownPlayers.isKnownPlayer(it) }

    fun sendRequest(context: Context, requestId: String) {
        // Any exception from startService is swallowed, so a failed send just yields no reply.
        try {
            findPlayerPackage()?.let { pkg ->
                context.startService(Intent("com.quavotro.lyrics.vk.action.REQUEST").apply {
                    component = ComponentName(pkg, "air.stellio.player.Services.PlayingService")
                    putExtra("REQUEST_ID", requestId)
                })
            }
        } catch (e: Exception) {
        }
    }

    fun parseResponse(intent: Intent): StellioResult? {
        if (intent.action != "com.quavotro.lyrics.vk.action.RESPONSE") return null
        val id = intent.getStringExtra("REQUEST_ID") ?: return null

        // An error message takes priority, and that result carries no data even if lyrics extras
        // exist.
        intent.getStringExtra("ERROR_MSG")?.let { msg ->
            return StellioResult(id = id, error = msg)
        }

        val vkText = intent.getStringExtra("VK_LYRICS")
        val vkQuery = intent.getStringExtra("VK_QUERY")
        val tagText = intent.getStringExtra("VK_TAG_LYRICS")
        val tagQuery = intent.getStringExtra("VK_TAG_QUERY")

        // A source is added only when both its text and query are non-blank, so data may be empty.
        val data = ArrayList<LyricsData>().apply {
            if (!vkText.isNullOrBlank() && !vkQuery.isNullOrBlank())
                add(LyricsData(lyrics = vkText, query = vkQuery, type = LyricsType.TYPE_VK))
            if (!tagText.isNullOrBlank() && !tagQuery.isNullOrBlank())
                add(LyricsData(lyrics = tagText, query = tagQuery, type = LyricsType.TYPE_TAG))
        }

        return StellioResult(id = id, data = data)
    }
}
