package com.quavotro

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertNotNull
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

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("$indent${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), indent)
    }
}
