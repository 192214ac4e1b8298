/*
 * Gives one shared Room database, stored as quavotro.db, that exposes the lyrics cache and play
 * queue DAOs. Callers reach it only through getDatabase, which builds it on first use and returns
 * the same instance afterwards.
 */
package com.quavotro.search.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.queue.LyricsCacheDao
import app.data.queue.PlayQueueStore

abstract class QuavotroDataBase : RoomDatabase() {

    abstract val lyricsDao: LyricsCacheDao
    abstract val playerQueueDao: PlayQueueStore

    companion object {
        @Volatile
        private var INSTANCE: QuavotroDataBase? = null

        fun getDatabase(context: Context): QuavotroDataBase {
            if (INSTANCE == null) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a database; @Volatile makes the stored instance
                // visible to other threads.
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(context,
                                QuavotroDataBase::class.java,
                                "quavotro.db").build()
                    }
                }
            }
            return INSTANCE!!
        }
    }
}
