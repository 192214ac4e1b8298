/*
 * Holds one lazily built Room database named track_metadata.db and hands out its two DAOs.
 * getInstance uses double-checked locking over a volatile field, so the database is built at most
 * once, with the context passed to the first call.
 */
package com.evlato.metadata.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.playback.session.PlaybackEventListener
import app.playback.session.SessionNotifier

abstract class AppDataBase :
    RoomDatabase() {

    abstract fun playerMetadataDao(): PlaybackEventListener
    abstract fun widgetListDataDao(): SessionNotifier

    companion object {
        @Volatile
        private var instance: AppDataBase? = null

        internal fun peekInstance() = instance

        private fun setInstance(db: AppDataBase) {
            instance = db
        }

        fun getInstance(context: Context): AppDataBase {
            return peekInstance() ?: synchronized(this) {
                peekInstance() ?: buildDatabase(context).also {
                    setInstance(it)
                }
            }
        }

        private fun buildDatabase(context: Context): AppDataBase {
            // allowMainThreadQueries lets Room run queries on the calling thread, the main thread
            // included, instead of throwing.
            return Room
                    .databaseBuilder(
                            context, AppDataBase::class.java, DB_NAME
                    )
                    .allowMainThreadQueries()
                    .build()

        }
    }
}

private const val DB_NAME = "track_metadata.db"
