/*
 * Coordinates a set of banner controllers keyed by caller-chosen ids, tying their loading and
 * refreshing to a lifecycle and to network availability. createBanner builds a controller through
 * createController, registers it and loads it once resumed. Each controller reports back through
 * onBannerEvent, which forwards the event to the request's own listener and then schedules
 * refreshes or retries on a main-thread Handler. Work arriving while paused waits in
 * pendingActions until resume, and offline retries wait in connectionActions until a connectivity
 * broadcast reports a connection; destroy cancels handler work and tears every banner down.
 */
package com.quavotro.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.LayoutRes
import androidx.core.os.HandlerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.banner.BannerEventListener
import app.banner.model.BannerRequest
import app.banner.model.BannerResult
import app.banner.view.BaseBanner
import app.navbar.AppLogger
import app.util2.DeviceInfo
import com.quavotro.ads.banners.AdmobBannerController
import com.quavotro.ads.banners.AdmobNativeBannerController

/**
 * With a Lifecycle the resume, pause and destroy handlers below run automatically; without one the
 * caller must invoke them, and deferred loads stay queued until resume is called.
 */
class AdController(
    private val context: Context,
    private val lifecycle: Lifecycle? = null
) : LifecycleObserver, BannerEventListener {

    /**
     * Both maps use the same id. createBanner fills both and destroy clears both, so onBannerEvent
     * needs the id present in each.
     */
    private val bannerControllers = mutableMapOf<Int, BaseBanner<*, *>>()
    private val bannerRequests = mutableMapOf<Int, BannerRequest>()

    /**
     * Filled by runWhenResumed while not resumed; resume runs them in insertion order and clears
     * the list.
     */
    private val pendingActions = mutableListOf<() -> Unit>()
    /**
     * Filled by doAfterConnection; all of them run on the first broadcast that finds a connection.
     */
    private val connectionActions = mutableListOf<() -> Unit>()

    /**
     * Starts false, so loads requested before the first resume are deferred.
     */
    private var resumed: Boolean = false
    /**
     * Bound to the main looper, so scheduled refresh and retry work runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Non-null while a connectivity receiver is registered, which keeps doAfterConnection to one
     * receiver at a time.
     */
    private var receiver: BroadcastReceiver? = null

    init {
        lifecycle?.let {
            it.addObserver(this@AdController)
        }
    }

    /**
     * A reused id is reported as FailureError to the new request's listener instead of throwing,
     * and the existing banner is left untouched.
     */
    fun createBanner(id: Int, bannerRequest: BannerRequest) {
        if (bannerRequests.containsKey(id)) {
            val error = IllegalArgumentException("Banner id should be unique")
            bannerRequest.onBannerEventListener.onBannerEvent(id, BannerResult.FailureError(error))
            return
        }

        val controller = createController(
            bannerResId = bannerRequest.bannerResId,
            bannerType = bannerRequest.bannerType,
            bannerId = id,
            listener = this,
            context = context
        )
        // Stored before load is called, because onBannerEvent drops events for ids missing from
        // either map.
        bannerRequests[id] = bannerRequest
        bannerControllers[id] = controller

        // The default content can appear right away even though the load below may wait for
        // resume.
        if (bannerRequest.isShowDefaultBeforeLoad) {
            controller.showDefault()
        }
        runWhenResumed(id) { controller.load() }
    }

    /**
     * Runs the action immediately when resumed, otherwise queues it; id only appears in the log
     * message.
     */
    private fun runWhenResumed(id: Int, action: () -> Unit) {
        if (resumed) {
            action()
        } else {
            AppLogger.log.log {
                "AD_CONTROLLER runWhenResumed: //id=${id} action is deferred"
            }
            pendingActions.add(action)
        }
    }

    /**
     * Always queues the action, even when already connected, so callers check connectivity first,
     * as the LoadError branch does.
     */
    fun doAfterConnection(id: Int, action: () -> Unit) {
        AppLogger.log.log {
            "AD_CONTROLLER queueUntilConnected: //id=${id} no connectivity, deferring action"
        }
        connectionActions.add(action)
        // Later calls while a receiver is registered only add to the queue.
        if (receiver != null) return
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Broadcasts that still report no connection are ignored and the receiver stays
                // registered.
                if (!DeviceInfo.connectivity.isConnected()) return
                // Unregistered before the actions run, so each registration fires at most once.
                receiver = null
                context.unregisterReceiver(this)
                for (action in connectionActions) {
                    action()
                }
                connectionActions.clear()
            }
        }
        context.registerReceiver(
            receiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * The banner doubles as the Handler token, which lets the removal below and destroy find this
     * work.
     */
    fun scheduleWork(
        banner: BaseBanner<*, *>,
        id: Int,
        delay: Long,
        action: (BaseBanner<*, *>) -> Unit
    ) {
        // Work is keyed by the banner, so newer work replaces pending work for the same banner
        handler.removeCallbacksAndMessages(banner)
        // BannerTask hands the banner back to the action after delay milliseconds.
        HandlerCompat.postDelayed(handler, BannerTask(banner, action), banner, delay)
    }

    override fun onBannerEvent(id: Int, event: BannerResult) {
        // Events for ids no longer registered, such as late callbacks after destroy, are dropped
        // here.
        val request = bannerRequests[id] ?: return
        val controller = bannerControllers[id] ?: return

        AppLogger.log.log {
            "AD_CONTROLLER onBannerEvent: //id=${id}, event=${event}"
        }
        request.onBannerEventListener.onBannerEvent(id, event)

        when (event) {
            is BannerResult.InitialSuccess<*>, is BannerResult.UpdatedSuccess<*> -> {
                // A null autoReloadDefaultTimeMs disables auto refresh; with 30000 the banner
                // refreshes 30 seconds after a successful load.
                val defaultTs = request.autoReloadDefaultTimeMs ?: return
                scheduleWork(controller, id, defaultTs) {
                    it.refresh()
                }
            }

            is BannerResult.InitialRefresh<*>, is BannerResult.UpdatedRefresh<*> -> {
                // A null autoReloadTimeMs ends the refresh cycle.
                val ts = request.autoReloadTimeMs ?: return
                scheduleWork(controller, id, ts) {
                    if (it.isLoading()) {
                        // Postpone again by handling the same event once more
                        onBannerEvent(id, event)
                    } else {
                        // Unlike refresh, the new request also waits for the resumed state.
                        runWhenResumed(id) {
                            it.requestAd()
                        }
                    }
                }
            }

            is BannerResult.LoadError -> {
                // Default content is shown on every load error, but a retry is scheduled only when
                // offline.
                controller.showDefault()
                if (!DeviceInfo.connectivity.isConnected()) {
                    doAfterConnection(id) {
                        runWhenResumed(id) { controller.requestAd() }
                    }
                }
            }
            else -> Unit
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        resumed = true
        for (controller in bannerControllers.values) {
            controller.resume()
        }

        for (action in pendingActions) {
            action()
        }
        pendingActions.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        resumed = false
        for (controller in bannerControllers.values) {
            controller.pause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        resumed = false
        // A null token removes every pending callback on this handler, including all BannerTask
        // work.
        handler.removeCallbacksAndMessages(null)

        // With the observer removed, no later resume can run queued actions.
        lifecycle?.removeObserver(this@AdController)

        for (controller in bannerControllers.values) {
            controller.destroy()
        }

        bannerControllers.clear()
        bannerRequests.clear()
        // Unregistering stops connectivity broadcasts from triggering queued retries for destroyed
        // banners.
        receiver?.let {
            context.unregisterReceiver(it)
        }
        pendingActions.clear()
    }



    sealed class BannerKind {

        object NativeBanner : BannerKind()

        /**
         * A class rather than an object, so each request carries its own adHeight, which defaults
         * to 0.
         */
        class AdmobBanner : BannerKind() {
            var adHeight: Int = 0
        }
    }

    fun createController(
        @LayoutRes bannerResId: Int,
        bannerType: BannerKind,
        context: Context,
        bannerId: Int,
        listener: BannerEventListener
    ): BaseBanner<*, *> {
        // The when is exhaustive over the sealed BannerKind, so a new kind needs a branch here.
        return when (bannerType) {
            is BannerKind.NativeBanner -> AdmobNativeBannerController(
                bannerResId = bannerResId,
                context = context,
                listener = listener,
                bannerId = bannerId
            )

            is BannerKind.AdmobBanner -> {
                AdmobBannerController(
                    bannerResId = bannerResId,
                    context = context,
                    listener = listener,
                    bannerId = bannerId,
                    adHeight = bannerType.adHeight
                )
            }
        }
    }
}
