/*
 * Sets up process-wide services when the application starts and exposes them through companion
 * properties that the rest of the program reads. onCreate fills those lateinit properties
 * (instance, main-thread handler, preferences, database, lyrics callback), then runs native
 * library loading, the RxJava error hook, the image pipeline and remote config, in that order. Any
 * read of a companion property before onCreate has run throws
 * UninitializedPropertyAccessException. isInForeground answers from the lifecycle tracker
 * registered in onCreate.
 */
package com.quavotro

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import com.app.BaseApplication
import browser.merge.BrowserListMerger
import app.navbar.AppLogger
import app.navbar.ForegroundTracker
import app.navbar.printDebug
import app.lyrics.panel.PlayerCallback
import app.util.setState
import app.storage.PrefsStore
import app.license.LicenseChecker2
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader
import com.facebook.soloader.SoLoader
import com.quavotro.metadata.LyricsNotificationService
import com.quavotro.search.database.QuavotroDataSource
import com.quavotro.utils.PackageUtils
import com.quavotro.views.bubble.LyricsViewPresenterMediator
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.media.connection.AppGlobals
import app.media.widget.ServiceLauncher
import io.quavotro.R
import io.reactivex.plugins.RxJavaPlugins
import kotlin.math.max

open class App : BaseApplication() {
    companion object {
        /**
         * Built once with the companion, so every caller shares the same launcher for
         * BubbleService.
         */
        val bubbleServiceHolder = ServiceLauncher(BubbleService::class.java)

        lateinit var database: QuavotroDataSource
            private set

        lateinit var handler: Handler
            private set

        lateinit var INSTANCE: App
            private set

        lateinit var lyrics: PlayerCallback
            private set

        lateinit var pref: PrefsStore
            private set

        /**
         * Goes through INSTANCE, so it can be read only after onCreate has assigned it.
         */
        val isInForeground: Boolean get() = INSTANCE.activityCallbacks.isInForeground()
    }

    private val activityCallbacks = ForegroundTracker()

    /**
     * A quarter of the per-app heap limit, clamped to 4–20 MiB; a memoryClass of 128 gives 32 MiB,
     * cut to 20 MiB, while 16 gives exactly 4 MiB.
     */
    private fun calculateCacheSize(): Long {
        val actMan = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return (actMan.memoryClass * 1024L * 1024L / 4).coerceAtLeast(4_194_304L).coerceAtMost(20_971_520L)
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        FirebaseRemoteConfig.getInstance().apply {
            // Remote values are refetched from the server at most once per 3600 seconds, one hour.
            setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder().apply { setMinimumFetchIntervalInSeconds(3_600L) }.build())
            setDefaultsAsync(R.xml.remote_config_defaults)
            fetchAndActivate()
            setState(this)
        }
    }

    private fun initFresco() {
        // This heap-based figure also sets the disk cache limits below; at 20 MiB the low-disk
        // limit is max(5 MiB, 2 MiB) = 5 MiB.
        val maxHeapSize = calculateCacheSize()
        val pipelineBuilder = OkHttpImagePipelineConfigFactory.newBuilder(this, LicenseChecker2.createClientBuilder().apply {
            followRedirects(true)
        }.build()).apply {
            setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this@App).apply {
                setVersion(1)
                setMaxCacheSize(calculateCacheSize())
                setMaxCacheSizeOnLowDiskSpace(max(maxHeapSize / 4, 2_097_152L))
            }.build())
            setResizeAndRotateEnabledForNetwork(true)
            setDownsampleEnabled(true)
        }
        Fresco.initialize(this, pipelineBuilder.build())

        try {
            ImagePipelineNativeLoader.load()
        } catch (err: UnsatisfiedLinkError) {
            // Native code could not be loaded: restart Fresco with the fallback option set
            Fresco.shutDown()
            // Reuses the same builder, so the cache and downsampling settings survive the restart.
            Fresco.initialize(this, pipelineBuilder.experiment().setNativeCodeDisabled(true).build())
            AppLogger.printError(err)
        }
    }

    private fun initSoLoader() {
        SoLoader.init(this, 0)
        SoLoader.loadLibrary("quavotro", 2)
    }

    override fun onCreate() {
        // Runs before super.onCreate so the logger is ready before any other startup work.
        AppLogger.init(this)

        super.onCreate()

        registerActivityLifecycleCallbacks(activityCallbacks)

        // Companion properties are assigned before the init calls below.
        INSTANCE = this
        handler = Handler()
        pref = PrefsStore(this)
        database = QuavotroDataSource.getInstance(this)
        lyrics = LyricsViewPresenterMediator.obtain()

        initSoLoader()
        // Errors that RxJava cannot deliver to a subscriber are only logged here, instead of going
        // to the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler { it.printDebug() }
        initFresco()
        initFirebase()

        AppGlobals.run {
            // The package list is stored before init receives the service classes and the merger.
            browserInfos = PackageUtils.ownPackageList
            init(this@App,
                    BubbleService::class.java,
                    LyricsNotificationService::class.java,
                    BrowserListMerger()
            )
        }
    }
}
