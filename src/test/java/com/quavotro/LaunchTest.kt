package com.quavotro

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.os.Looper
import app.media.connection.AppGlobals
import app.navbar.AppLogger
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.soloader.SoLoader
import com.google.firebase.FirebaseApp
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.ui.PermissionActivity
import com.quavotro.views.bubble.LyricsViewPresenterMediator
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as the launcher does and prints what the first screen shows. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun appStartsAndOpensTheLauncherActivity() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.INSTANCE)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        var shown: Activity = Robolectric.buildActivity(type, launch).setup().get()
        // A screen that hands over to another one (and finishes) shows that one.
        val next = shadowOf(shown).nextStartedActivity
        if (shown.isFinishing && next != null) {
            @Suppress("UNCHECKED_CAST")
            shown = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
        println("First screen: ${shown.javaClass.name}")
        printTexts(shown.window.decorView, "  ")
        assertNotNull(shown.window.decorView)
    }

    @Test
    fun appOnCreateRunsEveryStep() {
        val app = RuntimeEnvironment.getApplication() as App
        // Logger: lines go to the log folder, and crashes pass through it first.
        AppLogger.d("start checked")
        assertTrue(File(app.externalCacheDir, "logs").listFiles()!!.any { it.readText().contains("start checked") })
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith(AppLogger::class.java.name))
        // Companion fields.
        assertSame(Looper.getMainLooper(), App.handler.looper)
        assertSame(app.getSharedPreferences("quavotro_pref", 0), App.pref.preferences)
        assertNotNull(App.database)
        assertSame(LyricsViewPresenterMediator.obtain(), App.lyrics)
        // Foreground tracker: App.isInForeground is "an activity is started".
        assertFalse(App.isInForeground)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        assertTrue(App.isInForeground)
        screen.pause().stop()
        assertFalse(App.isInForeground)
        // The native library is loaded (loadLibrary would have thrown), so a second load is a no-op.
        assertFalse(SoLoader.loadLibrary("quavotro"))
        // Rx errors that nobody receives are handled, not thrown.
        RxJavaPlugins.onError(IllegalStateException("undeliverable"))
        // Image pipeline and analytics.
        assertTrue(Fresco.hasBeenInitialized())
        assertNotNull(FirebaseApp.getInstance())
        // AppGlobals.
        assertSame(app, AppGlobals.application)
        assertSame(BubbleService::class.java, AppGlobals.serviceClass)
        assertSame(LyricsNotificationService::class.java, AppGlobals.notificationClass)
        assertNotNull(AppGlobals.browserInfos)
    }

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
