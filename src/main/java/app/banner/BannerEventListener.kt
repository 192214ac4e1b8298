/*
 * Callback that receives each banner's result along with the banner's id.
 */
package app.banner

import app.banner.model.BannerResult

interface BannerEventListener {
    fun onBannerEvent(bannerId: Int, bannerResult: BannerResult)
}
