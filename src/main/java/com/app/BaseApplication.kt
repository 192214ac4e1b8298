package com.app

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The application base in the form Hilt generates it: the activities' ActivityComponentManager
 * finds the app's component here. The component is built on first use, after onCreate.
 */
open class BaseApplication : Application(), GeneratedComponentManager<Any> {
    private val component by lazy { AppComponent(this) }

    override fun generatedComponent(): Any = component
}
