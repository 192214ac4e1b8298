/*
 * Open base type that holds the view an ad is shown in.
 */
package app.banner.model

import android.view.View

open class BannerAd(
    val adView: View
)
