package app.core.di.inject

import com.quavotro.ui.main.MainActivity

object Injector {
    /**
     * Injects through the activity's own component, the one MainBaseActivity.onCreate uses.
     */
    fun inject(activity: MainActivity) {
        activity.injectMain()
    }
}
