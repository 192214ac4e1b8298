/*
 * Bundles what a banner request needs: resource id, kind, listener, optional reload timings, and
 * whether a default shows before loading, which is true unless set.
 */
package app.banner.model

import app.banner.BannerEventListener
import com.quavotro.ads.AdController

data class BannerRequest(
    val bannerResId: Int,
    val bannerType: AdController.BannerKind,
    val onBannerEventListener: BannerEventListener,
    val autoReloadTimeMs: Long? = null,
    val autoReloadDefaultTimeMs: Long? = null,
    val isShowDefaultBeforeLoad: Boolean = true
)
