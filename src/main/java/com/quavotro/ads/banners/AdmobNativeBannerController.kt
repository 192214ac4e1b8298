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
import f.d.b.b.a.c_2
import f.d.b.b.a.d_2
import f.d.b.b.a.q
import f.d.b.b.a.t.b
import f.d.b.b.a.t.g_2
import io.quavotro.R

class AdmobNativeBannerController(
    bannerId: Int,
    requestIndex: Int,
    context: Context,
    onBannerEventListener: BannerEventListener
) : BaseBanner<UnifiedNativeAdView, BannerAd>(bannerId, requestIndex, context, onBannerEventListener) {

    private val defaultBgColor = R.color.default_native_banner_color
    private val nativeBgColor = R.color.native_banner_color
    private var nativeAd: g_2? = null
    /**
     * Built once on the first load; while null, canShow reports false and bind makes no request.
     */
    private var adLoader: c_2? = null

    override fun onShow() {
        bannerView?.a()
        nativeAd?.a()
    }

    override fun canShow() = adLoader?.a() ?: false

    override fun load() {
        if (adLoader == null) {
            val nativeOptions = q.a().apply {
                b(true)
            }.a()
            val adOptions = b.a().apply {
                g(nativeOptions)
                e(false)
                f(true)
                b(0)
                d(4)
            }.a()
            adLoader = c_2.a(context, title).apply {
                // The view is inflated on the first delivered ad and reused for later ones, so
                // each ad rebinds the same view.
                e { ad ->
                    if (bannerView == null) {
                        bannerView = inflateAdView()
                    }
                    bindNativeAd(bannerView!!, ad)
                    notifyRefreshed(BannerAd(bannerView!!))
                }
                g(adOptions)
                f(object : f.d.b.b.a.b() {
                    override fun H(errorCode: Int) {
                        notifyError(IllegalArgumentException("Error during load ad: errorCode = $errorCode"))
                    }
                })
            }.a()
        }
        bind()
    }

    override fun destroy() {
        // A fresh inflation already holds fallback content, so success is reported at once; an
        // existing view gets new fallback content through refresh.
        if (bannerView == null) {
            bannerView = inflateAdView()
            notifySuccess(BannerAd(bannerView!!))
        } else {
            refresh()
        }
    }

    override fun bind() {
        if (!canShow()) {
            adLoader?.b(d_2.a().d())
        }
    }

    override fun refresh() {
        val viewData = DefaultAdViewDataFactory.pickViewData(nextRequestIndex())
        // Needs bannerView set; destroy calls this only after the view exists.
        populateAdView(bannerView!!, viewData)
        notifySuccess(BannerAd(bannerView!!))
    }

    private fun inflateAdView() = (layoutInflater.inflate(
        R.layout.native_banner,
        null,
        false
    ) as UnifiedNativeAdView).apply {
        addCloseImage(this)
        bindViews(this)
        // Each inflation consumes one request index to pick its fallback content.
        populateAdView(this, DefaultAdViewDataFactory.pickViewData(nextRequestIndex()))
    }

    private fun bindViews(view: UnifiedNativeAdView) {
        // A layout lacking one of these ids leaves that slot unset on the ad view.
        view.findViewById<View>(R.id.rootView)?.also(view::setBodyView)
        view.findViewById<View>(R.id.textTitle)?.also(view::setHeadlineView)
        view.findViewById<View>(R.id.textSubtitle)?.also(view::setAdvertiserView)
        view.findViewById<View>(R.id.textAction)?.also(view::setCallToActionView)
        view.findViewById<View>(R.id.starRating)?.also(view::setStarRatingView)
        view.findViewById<View>(R.id.imageIcon)?.also(view::setIconView)
    }

    private fun bindNativeAd(view: UnifiedNativeAdView, nativeAd: g_2) {
        // The previously held ad gets a() before it is replaced; the same ad delivered again is
        // kept as is.
        if (this.nativeAd != nativeAd) {
            this.nativeAd?.a()
            this.nativeAd = nativeAd
        }

        setTexts(view, nativeAd.e(), nativeAd.b())

        view.callToActionView?.visibility = if (nativeAd.d().isNullOrEmpty()) {
            View.GONE
        } else {
            (view.callToActionView as? TextView)?.run {
                text = nativeAd.d()
            }
            View.VISIBLE
        }

        view.callToActionView?.visibility = if (nativeAd.d().isNullOrEmpty()) {
            View.GONE
        } else {
            (view.callToActionView as? Button)?.run {
                text = nativeAd.d()
            }
            View.VISIBLE
        }

        view.iconView?.visibility = if (nativeAd.f() == null) {
            View.GONE
        } else {
            (view.iconView as SimpleDraweeView).setImageURI(nativeAd.f().d())
            View.VISIBLE
        }

        view.starRatingView?.visibility = if (nativeAd.i() == null && nativeAd.i() != 0.0) {
            View.GONE
        } else {
            (view.starRatingView as RatingBar).rating = nativeAd.i().toFloat()
            View.VISIBLE
        }

        // Ad content uses the native colour and hides the close image; fallback content uses the
        // default colour and shows it.
        applyColors(view, nativeBgColor)

        setCloseVisible(false)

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
        // Fallback content sends taps on every bound part to the purchase screen.
        adView.callToActionView?.setOnClickListener(::toPurchaseActivity)
        adView.headlineView?.setOnClickListener(::toPurchaseActivity)
        adView.advertiserView?.setOnClickListener(::toPurchaseActivity)
        adView.iconView?.setOnClickListener(::toPurchaseActivity)
        adView.bodyView?.setOnClickListener(::toPurchaseActivity)

        applyColors(adView, defaultBgColor)

        setCloseVisible(true)
    }

    private fun applyColors(view: UnifiedNativeAdView, bgColorRes: Int) {
        view.bodyView?.setBackgroundResource(bgColorRes)
        (view.callToActionView as? TextView)?.run {
            // The call-to-action text takes the same colour resource as the body background.
            setTextColor(d.h.i.a.d(view.context, bgColorRes))
        }
    }


    private fun setTexts(adView: UnifiedNativeAdView, title: String, subtitle: String?) {
        val titleView = (adView.headlineView as? TextView)
        titleView?.text = title
        adView.advertiserView?.run {
            // Same rule as the plain banner: no subtitle lets the title wrap, a subtitle keeps it
            // on one line.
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
