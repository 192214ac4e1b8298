/*
 * Shows a Google Mobile Ads banner through the BaseBanner contract, with a locally built fallback
 * banner beside it. The first load builds one AdView with its listener and wraps it in a frame;
 * each load then asks for an ad. The listener reports a loaded ad as notifyRefreshed carrying the
 * frame, and a failed load as notifyError. The fallback path, showDefault followed by refresh,
 * fills an inflated layout from DefaultAdViewDataFactory and reports it as notifySuccess. Pause,
 * resume and destroy reach the AdView only once it exists.
 */
package com.quavotro.ads.banners

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.banner.BannerEventListener
import app.banner.model.BannerAction
import app.banner.model.BannerAd
import app.banner.view.BaseBanner
import com.facebook.drawee.view.SimpleDraweeView
import com.quavotro.ads.DefaultAdViewDataFactory
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import io.quavotro.R

/**
 * adHeight becomes the height of the AdSize given to the AdView.
 */
class AdmobBannerController(
    bannerResId: Int,
    bannerId: Int,
    context: Context,
    listener: BannerEventListener,
    adHeight: Int
) : BaseBanner<AdView, AdmobBannerController.AdViewHolder>(bannerResId, bannerId, context, listener) {

    // width -1 stretches the banner to the full available width
    private val adSize = AdSize(-1, adHeight)

    /**
     * Non-null once load has built the AdView, so it also marks that the view and its listener
     * exist; later loads skip creation and only call requestAd.
     */
    private var container: FrameLayout? = null
    private var defaultViewHolder: DefaultViewHolder? = null

    override fun destroy() {
        bannerView?.run {
            // The listener is detached before destroy, so the destroyed view no longer holds the
            // controller's callbacks.
            adListener = null
            destroy()
        }
    }

    /**
     * Before the first load there is no AdView, so this is false.
     */
    override fun isLoading() = bannerView?.isLoading() ?: false

    override fun load() {
        if (container == null) {
            bannerView = AdView(context).apply {
                // The banner's title is passed to the AdView as its ad unit id.
                adUnitId = title
                setAdSize(adSize)
                adListener = object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        notifyError(IllegalArgumentException("Error during load ad: errorCode = $errorCode"))
                    }

                    // The success callback reports the wrapping frame, not the bare AdView;
                    // container is assigned below before requestAd issues any request.
                    override fun onAdLoaded() {
                        notifyRefreshed(AdViewHolder(container!!))
                    }
                }
            }
            // bannerView cannot be null here because it was assigned just above.
            container = wrapInFrameLayout(bannerView!!)
        }
        requestAd()
    }

    override fun showDefault() {
        // The holder is built once and reused, and every showDefault call rebinds it through
        // refresh.
        if (defaultViewHolder == null) {
            defaultViewHolder = DefaultViewHolder()
        }
        refresh()
    }

    override fun pause() {
        bannerView?.pause()
    }

    override fun requestAd() {
        if (!isLoading()) {
            try {
                // Each request uses a fresh AdRequest. Any exception from loadAd is printed and
                // not rethrown, so load and requestAd return normally.
                bannerView?.loadAd(AdRequest.Builder().build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun refresh() {
        val viewData = DefaultAdViewDataFactory.pickViewData(nextRequestIndex())
        // Does nothing until showDefault has created the fallback holder; each call still advances
        // the request index.
        defaultViewHolder?.apply {
            bind(viewData)
            // Fallback content is reported through notifySuccess, while a loaded ad goes through
            // notifyRefreshed.
            notifySuccess(AdViewHolder(view))
        }
    }

    override fun resume() {
        bannerView?.resume()
    }

    class AdViewHolder(adView: View, value: Int? = null) : BannerAd(adView)

    inner class DefaultViewHolder {

        /**
         * The layout is inflated without a parent and is not attached here.
         */
        val view = layoutInflater.inflate(R.layout.admob_default_banner, null, false) as FrameLayout

        private val titleView = view.findViewById<TextView>(R.id.textTitle)
        private val subtitleView = view.findViewById<TextView>(R.id.textSubtitle)
        private val actionView = view.findViewById<TextView>(R.id.textAction)
        private val iconView = view.findViewById<SimpleDraweeView>(R.id.imageIcon)

        init {
            // The close image is added once, when the holder is built, not on each bind.
            addCloseImage(view)
        }

        fun bind(data: BannerAction) {
            bindText(data.title, data.description)

            iconView.run {
                setActualImageResource(data.resId)
                visibility = View.VISIBLE
            }
            actionView.text = data.action
            // A tap anywhere on the fallback frame opens toPurchaseActivity.
            view.setOnClickListener(::toPurchaseActivity)
        }

        private fun bindText(title: String, details: String?) {
            titleView.text = title
            subtitleView.run {
                // For null or "" the subtitle is hidden and the title may wrap. For "Save 20%" the
                // subtitle shows that text and the title stays on one line.
                if (details.isNullOrEmpty()) {
                    titleView.isSingleLine = false
                    visibility = View.GONE
                } else {
                    titleView.isSingleLine = true
                    text = details
                    visibility = View.VISIBLE
                }
            }
        }

    }

}
