/*
 * Shared base for banners: subclasses supply loading, refreshing and default display, while this
 * class wraps ad views in centred frames, adds a close icon that opens the purchase screen, and
 * reports results to the listener. notifySuccess and notifyRefreshed share lastResultSuccess to
 * choose Initial or Updated events, and nextRequestIndex keeps a per-banner counter saved in
 * App.pref.
 */
package app.banner.view

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import app.banner.BannerEventListener
import app.banner.model.BannerAd
import app.banner.model.BannerResult
import app.util2.IntentHelper
import app.util2.ResourceHelper
import app.util2.scaleInt
import com.quavotro.App
import io.quavotro.R

abstract class BaseBanner<VIEW_TYPE : View, SUCCESS_RESULT : BannerAd>(
    val bannerResId: Int,
    val bannerId: Int,
    val context: Context,
    val onBannerEventListener: BannerEventListener
) {
    /**
     * Looked up again on each access rather than cached.
     */
    protected val title: String
        get() = ResourceHelper.getString(bannerResId)

    protected val layoutInflater = LayoutInflater.from(context)
    protected var bannerView: VIEW_TYPE? = null

    private var closeImage: ImageView? = null

    /**
     * Starts from the stored value for this bannerId, and nextRequestIndex writes it back after
     * every advance.
     */
    private var requestIndex: Int = App.pref.getDefaultBannerIndex(bannerId)
    /**
     * Null before any result, true after a success, false after a refresh.
     */
    private var lastResultSuccess: Boolean? = null

    abstract fun load()

    abstract fun refresh()

    abstract fun requestAd()
    open fun resume() = Unit
    open fun pause() = Unit
    abstract fun isLoading(): Boolean

    open fun destroy() = Unit
    abstract fun showDefault()

    /**
     * Gives a full-width frame that is as tall as its content, with the view centred inside.
     */
    protected fun wrapInFrameLayout(view: View): FrameLayout {
        val newView = FrameLayout(context)
        newView.layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        addViewInCenter(newView, view)
        return newView
    }

    protected fun addViewInCenter(parent: FrameLayout, view: View) {
        parent.addView(view,FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
    }

    /**
     * Gravity RIGHT alone places the icon top-right; it is remembered for setCloseVisible, and the
     * same parent is returned for chaining.
     */
    protected fun addCloseImage(parent: FrameLayout): FrameLayout {
        val image = ImageView(parent.context).also {
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            it.setImageResource(R.drawable.ic_close_banner_premium)
            it.setPadding(closePadding,0,0, closePadding)
            it.setOnClickListener(CloseClickListener(it, this))
        }

        parent.addView(
            image,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
                .also { params -> params.gravity = Gravity.RIGHT }
        )

        closeImage = image
        return parent
    }

    /**
     * Does nothing until addCloseImage has run; GONE also removes the icon from layout.
     */
    protected fun setCloseVisible(visible: Boolean) {
        closeImage?.let { it.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    /**
     * NEW_TASK is needed because the context may not be an Activity.
     */
    protected fun toPurchaseActivity(view: View) {
        context.startActivity(
            IntentHelper.purchaseIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * Returns the current index, then advances it, wrapping past 1000 to 0, and saves the advanced
     * value; at 5 it returns 5 and stores 6, and at 1000 it returns 1000 and stores 0.
     */
    protected fun nextRequestIndex(): Int {
        return requestIndex.also {
            if (++requestIndex > 1_000) {
                requestIndex = 0
            }

            App.pref.setDefaultBannerIndex(bannerId, requestIndex)
        }
    }

    /**
     * Sends InitialSuccess when there was no result yet or the last one was a refresh, and
     * UpdatedSuccess after a success.
     */
    protected fun notifySuccess(successResult: SUCCESS_RESULT) {
        if (lastResultSuccess == true) {
            onBannerEventListener.onBannerEvent(
                bannerId,
                BannerResult.UpdatedSuccess(successResult)
            )
        } else {
            lastResultSuccess = true
            onBannerEventListener.onBannerEvent(
                bannerId,
                BannerResult.InitialSuccess(successResult)
            )
        }
    }

    /**
     * Leaves lastResultSuccess unchanged, so an error between two successes still leads to
     * UpdatedSuccess.
     */
    protected fun notifyError(throwable: Throwable) {
        onBannerEventListener.onBannerEvent(
            bannerId,
            BannerResult.LoadError(throwable)
        )
    }

    /**
     * Mirror of notifySuccess: InitialRefresh at start or after a success, and UpdatedRefresh
     * after another refresh.
     */
    protected fun notifyRefreshed(successResult: SUCCESS_RESULT) {
        if (lastResultSuccess == false) {
            onBannerEventListener.onBannerEvent(
                bannerId,
                BannerResult.UpdatedRefresh(successResult)
            )
        } else {
            lastResultSuccess = false
            onBannerEventListener.onBannerEvent(
                bannerId,
                BannerResult.InitialRefresh(successResult)
            )
        }
    }

    // Opens the purchase screen for the close icon it was created with.
    private class CloseClickListener(
        private val view: ImageView,
        private val banner: BaseBanner<*, *>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            banner.toPurchaseActivity(view)
        }
    }

    companion object {
        private val closePadding = scaleInt(15)
    }
}
