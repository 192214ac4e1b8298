/*
 * A ContentProvider registered under the MediaStore authority that keeps audio rows in one
 * in-memory SQLite table. install registers and creates it through Robolectric, and addAudio
 * writes one row through insert. query, update and delete work on that same table, and every one
 * of them ignores the URI, so any URI under the authority reaches the audio rows.
 */
package testing

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric

/**
 * The host's media store in tests: it serves the audio rows that a test adds to the app's
 * queries on content://media (columns as MediaStore.Audio names them; selection and sort as SQL).
 */
class MediaStoreProvider : ContentProvider() {
    companion object {
        fun install(): MediaStoreProvider = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
    }

    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives an in-memory database, so each installed provider starts with an empty
        // table.
        db = SQLiteDatabase.create(null)
        // The column names are MediaStore's own names such as _id and _data, so the app's
        // projections, selections and sort orders apply to them unchanged.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, album TEXT, year INTEGER, duration INTEGER, title TEXT, artist TEXT, album_id INTEGER)")
        return true
    }

    /** Adds an audio row; the duration is in milliseconds, as MediaStore holds it. */
    fun addAudio(path: String, title: String?, artist: String?, durationMs: Long = 180_000L, album: String? = null, year: Int = 0, albumId: Long? = null): Uri =
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.AudioColumns.DATA, path)
            put(MediaStore.Audio.AudioColumns.TITLE, title)
            put(MediaStore.Audio.AudioColumns.ARTIST, artist)
            // The default 180000 ms is three minutes.
            put(MediaStore.Audio.AudioColumns.DURATION, durationMs)
            put(MediaStore.Audio.AudioColumns.ALBUM, album)
            put(MediaStore.Audio.AudioColumns.YEAR, year)
            put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId)
        })

    /**
     * Selection, its arguments and the sort order go to SQLite as given, with no grouping. A null
     * projection returns every column.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query("audio", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, values))

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        db.update("audio", values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = db.delete("audio", selection, selectionArgs)

    override fun getType(uri: Uri): String = "audio/*"
}
