/*
 * Shows an AdMob unified native ad through BaseBanner, using one UnifiedNativeAdView for both real
 * ads and fallback content. The first load builds an AdLoader. Each ad it delivers creates the
 * view if needed, fills it from the ad and reports it with notifyRefreshed, and a failed load goes
 * to notifyError. showDefault and refresh fill the same view from DefaultAdViewDataFactory and
 * report it with notifySuccess. The two fill paths set a different background color resource and
 * close-image visibility, so the path that ran last decides the view's look.
 */
package com.quavotro.ads.banners

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import app.banner.BannerEventListener
import app.banner.model.BannerAction
import app.banner.model.BannerAd
import app.banner.view.BaseBanner
import com.facebook.drawee.view.SimpleDraweeView
import com.quavotro.ads.DefaultAdViewDataFactory
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import io.quavotro.R

class AdmobNativeBannerController(
    bannerResId: Int,
    bannerId: Int,
    context: Context,
    listener: BannerEventListener
) : BaseBanner<UnifiedNativeAdView, BannerAd>(bannerResId, bannerId, context, listener) {

    private val defaultBgColor = R.color.default_native_banner_color
    private val nativeBgColor = R.color.native_banner_color
    /**
     * This is the ad currently bound to the view. bindNativeAd swaps it out and destroy releases
     * it.
     */
    private var nativeAd: UnifiedNativeAd? = null
    /**
     * Built once on the first load; while null, isLoading reports false and requestAd makes no
     * request.
     */
    private var adLoader: AdLoader? = null

    override fun destroy() {
        bannerView?.destroy()
        nativeAd?.destroy()
    }

    override fun isLoading() = adLoader?.isLoading() ?: false

    override fun load() {
        if (adLoader == null) {
            // Video in native ads starts muted.
            val nativeOptions = VideoOptions.Builder().apply {
                setStartMuted(true)
            }.build()
            val adOptions = NativeAdOptions.Builder().apply {
                setVideoOptions(nativeOptions)
                setRequestCustomMuteThisAd(false)
                setRequestMultipleImages(true)
                setAdChoicesPlacement(0)
                setMediaAspectRatio(4)
            }.build()
            // The banner's title serves as the ad unit id for the loader.
            adLoader = AdLoader.Builder(context, title).apply {
                forUnifiedNativeAd { ad ->
                    if (bannerView == null) {
                        // The view may already exist from showDefault, in which case the loaded ad
                        // replaces the fallback content in the same view.
                        bannerView = inflateAdView()
                    }
                    bindNativeAd(bannerView!!, ad)
                    notifyRefreshed(BannerAd(bannerView!!))
                }
                withNativeAdOptions(adOptions)
                withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        notifyError(IllegalArgumentException("Error during load ad: errorCode = $errorCode"))
                    }
                })
            }.build()
        }
        // Each later load skips building the loader and only issues a new request.
        requestAd()
    }

    override fun showDefault() {
        // On the first call the view is inflated already filled with fallback data and then
        // reported. Later calls go through refresh, which moves on to the next data item.
        if (bannerView == null) {
            bannerView = inflateAdView()
            notifySuccess(BannerAd(bannerView!!))
        } else {
            refresh()
        }
    }

    override fun requestAd() {
        if (!isLoading()) {
            // Exceptions from loadAd are not caught here.
            adLoader?.loadAd(AdRequest.Builder().build())
        }
    }

    override fun refresh() {
        val viewData = DefaultAdViewDataFactory.pickViewData(nextRequestIndex())
        // Needs bannerView set; showDefault calls this only after the view exists.
        populateAdView(bannerView!!, viewData)
        notifySuccess(BannerAd(bannerView!!))
    }

    /**
     * Inflating also calls nextRequestIndex, so building the view uses up one data index.
     */
    private fun inflateAdView() = (layoutInflater.inflate(
        R.layout.native_banner,
        null,
        false
    ) as UnifiedNativeAdView).apply {
        addCloseImage(this)
        bindViews(this)
        populateAdView(this, DefaultAdViewDataFactory.pickViewData(nextRequestIndex()))
    }

    /**
     * A child is registered as an asset view only if the layout contains its id. A missing id
     * leaves that asset view null, and the safe calls in the fill steps then skip it.
     */
    private fun bindViews(view: UnifiedNativeAdView) {
        view.findViewById<View>(R.id.rootView)?.also(view::setBodyView)
        view.findViewById<View>(R.id.textTitle)?.also(view::setHeadlineView)
        view.findViewById<View>(R.id.textSubtitle)?.also(view::setAdvertiserView)
        view.findViewById<View>(R.id.textAction)?.also(view::setCallToActionView)
        view.findViewById<View>(R.id.starRating)?.also(view::setStarRatingView)
        view.findViewById<View>(R.id.imageIcon)?.also(view::setIconView)
    }

    private fun bindNativeAd(view: UnifiedNativeAdView, nativeAd: UnifiedNativeAd) {
        // The previously held ad is destroyed before it is replaced; the same ad delivered again is
        // kept as is.
        if (this.nativeAd != nativeAd) {
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
        }

        // The ad's advertiser fills the subtitle slot. A null or empty advertiser hides it, as in
        // setTexts.
        setTexts(view, nativeAd.getHeadline(), nativeAd.getAdvertiser())

        view.callToActionView?.visibility = if (nativeAd.getCallToAction().isNullOrEmpty()) {
            View.GONE
        } else {
            (view.callToActionView as? TextView)?.run {
                text = nativeAd.getCallToAction()
            }
            View.VISIBLE
        }

        view.callToActionView?.visibility = if (nativeAd.getCallToAction().isNullOrEmpty()) {
            View.GONE
        } else {
            (view.callToActionView as? Button)?.run {
                text = nativeAd.getCallToAction()
            }
            View.VISIBLE
        }

        // With no icon the icon view is hidden. Otherwise the image is loaded from the icon's URI.
        view.iconView?.visibility = if (nativeAd.getIcon() == null) {
            View.GONE
        } else {
            (view.iconView as SimpleDraweeView).setImageURI(nativeAd.getIcon().getUri())
            View.VISIBLE
        }

        // A rating that is null or exactly 0.0 hides the bar. A rating of 4.5 is set as 4.5f.
        view.starRatingView?.visibility = if (nativeAd.getStarRating() == null || nativeAd.getStarRating() == 0.0) {
            View.GONE
        } else {
            (view.starRatingView as RatingBar).rating = nativeAd.getStarRating().toFloat()
            View.VISIBLE
        }

        // A real ad gets the native color and a hidden close image. populateAdView restores the
        // default color and shows the close image again.
        applyColors(view, nativeBgColor)

        setCloseVisible(false)

        // The ad is handed to the view last, after all of its asset views have been filled.
        view.setNativeAd(nativeAd)
    }

    private fun populateAdView(adView: UnifiedNativeAdView, form: BannerAction) {
        setTexts(adView, form.title, form.description)

        adView.iconView?.run {
            (this as? SimpleDraweeView)?.run {
                setActualImageResource(form.resId)
                visibility = View.VISIBLE
            }
        }
        adView.callToActionView?.run {
            (this as? TextView)?.run {
                text = form.action
            }
        }
        // In fallback mode every registered asset view sends taps to toPurchaseActivity.
        adView.callToActionView?.setOnClickListener(::toPurchaseActivity)
        adView.headlineView?.setOnClickListener(::toPurchaseActivity)
        adView.advertiserView?.setOnClickListener(::toPurchaseActivity)
        adView.iconView?.setOnClickListener(::toPurchaseActivity)
        adView.bodyView?.setOnClickListener(::toPurchaseActivity)

        applyColors(adView, defaultBgColor)

        setCloseVisible(true)
    }

    private fun applyColors(view: UnifiedNativeAdView, bgColorRes: Int) {
        // setBackgroundResource takes the resource id directly, while the text color resolves the
        // same id through ContextCompat. The action text therefore shows the same color as the
        // body background.
        view.bodyView?.setBackgroundResource(bgColorRes)
        (view.callToActionView as? TextView)?.run {
            setTextColor(ContextCompat.getColor(view.context, bgColorRes))
        }
    }


    private fun setTexts(adView: UnifiedNativeAdView, title: String, subtitle: String?) {
        val titleView = (adView.headlineView as? TextView)
        titleView?.text = title
        adView.advertiserView?.run {
            // An empty or null subtitle hides the advertiser view and lets the title wrap.
            // Otherwise the title is kept to one line and the subtitle text is shown.
            visibility = if (subtitle.isNullOrEmpty()) {
                titleView?.isSingleLine = false
                View.GONE
            } else {
                titleView?.isSingleLine = true
                (adView.advertiserView as? TextView)?.run {
                    text = subtitle
                }
                View.VISIBLE
            }
        }
    }

}
