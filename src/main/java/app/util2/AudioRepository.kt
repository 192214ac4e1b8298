/*
 * Reads audio rows from the device media store and turns them into Audio objects, which are then
 * filtered, matched or grouped into folders. Both queries fetch the same column list, and
 * readAudio reads cells by position. buildTree loads every track through searchAudio and files
 * each one under its folder path.
 */
package app.util2

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import app.player.Folder
import com.quavotro.data.model.Audio
import java.io.File

object AudioRepository {
	
	/**
	 * The order is fixed because readAudio reads by index: 0 is the path, 3 is the duration, 7 is
	 * the row id, and so on.
	 */
	private val columns = arrayOf(
		MediaStore.Audio.AudioColumns.DATA,
		MediaStore.Audio.AudioColumns.ALBUM,
		MediaStore.Audio.AudioColumns.YEAR,
		MediaStore.Audio.AudioColumns.DURATION,
		MediaStore.Audio.AudioColumns.TITLE,
		MediaStore.Audio.AudioColumns.ARTIST,
		MediaStore.Audio.AudioColumns.ALBUM_ID,
		MediaStore.Audio.AudioColumns._ID
	)
	
	@SuppressLint("Recycle")
	fun searchAudio(context: Context, query: String? = null): MutableList<Audio> {
		val result: MutableList<Audio> = mutableListOf()
		context.contentResolver.query(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			columns,
			null,
			null,
			null
		)?.use { cursor ->
			while (cursor.moveToNext()) {
				val data = readAudio(cursor)
				// Filtering happens in memory after all rows are read. The match is a
				// case-insensitive substring on artist or title, and a null query keeps every row.
				if (query == null || (data.artist?.contains(query, true) == true) || (data.title?.contains(query, true) == true)) {
					result.add(data)
				}
			}
		}
		return result
	}
	
	@SuppressLint("Recycle")
	fun findByArtistAndTitle(context: Context, artist: String, title: String, durationSec: Long): MutableList<Audio> {
		val result: MutableList<Audio> = mutableListOf()
		context.contentResolver.query(
			MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
			columns,
			"artist == ? AND title == ?",
			arrayOf(artist, title),
			null
		)?.use { cursor ->
			while (cursor.moveToNext()) {
				val data = readAudio(cursor)
				// Compares whole seconds, because readAudio truncates durations; 185999 ms and
				// 185000 ms both count as 185.
				if (data.durationSec == durationSec) {
					result.add(data)
				}
			}
		}
		return result
	}
	
	fun buildTree(context: Context): Folder {
		val files = searchAudio(context)
		val root = Folder("")
		// For example, "/storage/music/a.mp3" splits into ["", "storage", "music", "a.mp3"] and is
		// filed under ["storage", "music"].
		files.forEach { i ->
			// Folder path without the leading empty segment and the file name
			i.path?.split(File.separatorChar)?.let { folder ->
				root.addAudio(i, folder.subList(1, folder.size - 1))
			}
		}
		// This runs only after every track has been added.
		Folder.flatten(root)
		return root
	}
	
	/**
	 * Adds the separator only when both parts are non-empty: ("A", "B") gives "A - B", and ("A",
	 * "") gives "A".
	 */
	fun joinArtistTitle(artist: String?, title: String?) = StringBuilder().apply {
		append(artist)
		if (!artist.isNullOrEmpty() && !title.isNullOrEmpty()) append(" - ")
		append(title)
	}.toString()
	
	/**
	 * Splits at the first hyphen: "Queen - Bohemian Rhapsody" gives ("Queen", "Bohemian
	 * Rhapsody"). With no hyphen, the whole query is returned untrimmed with null.
	 */
	fun splitQuery(query: String): Pair<String, String?> {
		val indexDefis = query.indexOf('-')
		return if (indexDefis != -1) {
			val artist = query.substring(0, indexDefis).trim()
			val text = query.substring(indexDefis + 1).trim()
			artist to text
		} else {
			query to null
		}
	}
	
	/**
	 * A null cell becomes null, or 0 for year and duration. Duration goes from milliseconds to
	 * whole seconds, and the album id and row id become content Uris.
	 */
	private fun readAudio(cursor: Cursor): Audio {
		val path = if (cursor.isNull(0)) null else cursor.getString(0)
		val album = if (cursor.isNull(1)) null else cursor.getString(1)
		val year = if (cursor.isNull(2)) 0 else cursor.getInt(2)
		val durationSec = (if (cursor.isNull(3)) 0L else cursor.getLong(3)) / 1000L
		val title = if (cursor.isNull(4)) null else cursor.getString(4)
		val artist = if (cursor.isNull(5)) null else cursor.getString(5)
		val cover = if (cursor.isNull(6)) null else ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(6))
		val uri = if (cursor.isNull(7)) null else ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(7))
		return Audio(path, title, artist, album, year, durationSec, cover, uri)
	}
}
