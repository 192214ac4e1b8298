/*
 * Collects lyrics stored in the tags of local audio files that match a track. Candidate paths come
 * from AudioRepository.findByArtistAndTitle. Each path that exists on disk is read with
 * LyricsEncData and converted with the joined artist–title search key.
 */
package app.lyrics.search

import android.annotation.SuppressLint
import android.content.Context
import app.player.LyricsData
import app.storage.toLyricsData
import app.util2.AudioRepository
import com.quavotro.search.tag.LyricsEncData
import java.io.File

@SuppressLint("Recycle,InlinedApi")
object LyricsFileSearcher {
    /**
     * Читает тексты из тегов аудиофайлов, найденных по исполнителю, названию и длительности
     */
    fun searchLyrics(context: Context, artist: String, title: String, duration: Long): List<LyricsData> {
        val result = ArrayList<LyricsData>()
        val paths = AudioRepository.findByArtistAndTitle(context, artist, title, duration)
            .map { raw -> raw.path }

        for (path in paths) {
            if (path.isNullOrEmpty()) continue

            val file = File(path)
            if (!file.exists()) continue

            val searchKey = AudioRepository.joinArtistTitle(artist, title)

            result.add(
                 LyricsEncData
                    .readLyricsFromAudio(path)
                    ?.toLyricsData(searchKey) ?: continue
            )
        }
        return result
    }
}
