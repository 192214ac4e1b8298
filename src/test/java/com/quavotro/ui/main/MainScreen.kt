package com.quavotro.ui.main

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.cache.BrowserCacheManager
import app.ui.fragment.BaseListFragment
import com.quavotro.PlayingService
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.search.database.QuavotroDataBase
import io.quavotro.R
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource
import testing.MediaStoreProvider

/** The main screen as the launcher opens it, with the host's grants that let it past the permission screen. */
object MainScreen {
    val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<() -> Unit>()

    /** Ends what the test opened (screens, services), last first; call it after each test. */
    fun closeAll() {
        opened.asReversed().forEach { runCatching(it) }
        opened.clear()
    }

    fun onClose(block: () -> Unit) = opened.add(block).let {}

    /** The app's lyrics database as a new install has it (Robolectric keeps it for the whole JVM). */
    fun emptyDatabase() =
        Completable.fromAction { QuavotroDataBase.getDatabase(app).clearAllTables() }.subscribeOn(Schedulers.io()).blockingAwait()

    /** Notification access for the app's listener, storage and drawing over other apps. */
    fun grantAccess() {
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, LyricsNotificationService::class.java).flattenToString())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowSettings.setCanDrawOverlays(true)
    }

    fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): ActivityController<MainActivity> {
        grantAccess()
        // The active player as a new process finds it (the host's sessions and the saved choice).
        BrowserCacheManager.refresh(app)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { onClose { it.destroy() }; settle() }
    }

    /** Runs the main looper, its animations and the work that the app hands to Rx's io threads. */
    fun settle(ms: Long = 1000) {
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10))
        }
    }

    fun await(what: String, condition: () -> Boolean) = testing.await(what, condition = condition)

    /** Taps the tab in the tab bar and returns the page that the pager then shows. */
    fun MainActivity.openTab(index: Int): BaseListFragment<*, *> {
        findViewById<View>(intArrayOf(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5)[index]).performClick()
        settle()
        return getCurrentTabFragment()!!
    }

    fun View.tap() {
        performClick()
        settle()
    }

    /** The shown row that holds this text. */
    fun RecyclerView.row(text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { text in texts(it) }

    fun BaseListFragment<*, *>.rows(): RecyclerView = requireView().findViewById(R.id.recyclerView)

    /** The visible texts under a view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** An audio row in the host's media store that the host's media player can play (3 minutes). */
    fun MediaStoreProvider.addTrack(path: String, title: String, artist: String): Uri =
        addAudio(path, title, artist).also { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, it), ShadowMediaPlayer.MediaInfo(180_000, 0)) }

    /** The main screen's tab at [index], opened over the local audio "One" by Band and "Two" by Trio. */
    fun openTabOverTwoTracks(index: Int): BaseListFragment<*, *> {
        MediaStoreProvider.install().run {
            addTrack("/music/one.mp3", "One", "Band")
            addTrack("/music/two.mp3", "Two", "Trio")
        }
        return launch().get().openTab(index)
    }

    /** The app's own player, started with the command that the app sent it. */
    fun runPlayer(): ServiceController<PlayingService> {
        var command: Intent? = null
        await("the player's command") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            command = startedServices().lastOrNull { it.component?.className == PlayingService::class.java.name } ?: command
            command != null
        }
        return Robolectric.buildService(PlayingService::class.java, command).create().startCommand(0, 1).also { onClose { it.destroy() }; settle() }
    }

    fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    /** A finger moved from (x, y) by dy in steps, as the host delivers it to the view. */
    fun View.drag(x: Float, y: Float, dy: Float) {
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, t: Long, yy: Float) =
            dispatchTouchEvent(MotionEvent.obtain(start, start + t, action, x, yy, 0))
        send(MotionEvent.ACTION_DOWN, 0, y)
        for (i in 1..10) send(MotionEvent.ACTION_MOVE, i * 16L, y + dy * i / 10)
        send(MotionEvent.ACTION_UP, 176, y + dy)
        settle()
    }
}
