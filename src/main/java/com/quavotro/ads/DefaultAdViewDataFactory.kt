/*
 * Builds a lazily initialized list of BannerAction entries from string and drawable resources and
 * picks one entry by a caller-supplied number. The texts are resolved through ResourceHelper,
 * while the icon keeps its drawable resource id.
 */
package com.quavotro.ads

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.banner.model.BannerAction
import app.util2.ResourceHelper
import io.quavotro.R

object DefaultAdViewDataFactory {

    /**
     * Built on first access, so the strings are resolved once then and reused afterwards.
     */
    val DATA by lazy {
        listOf(
            bannerAction(
                titleResId = R.string.banner_premium_title,
                actionResId = R.string.banner_premium_action,
                iconResId = R.drawable.ic_quavotro_banner_premium,
                descriptionResId = R.string.banner_premium_subtitle
            )
        )
    }

    private fun bannerAction(
        @StringRes titleResId: Int,
        @StringRes actionResId: Int,
        @DrawableRes iconResId: Int,
        @StringRes descriptionResId: Int
    ): BannerAction {
        return BannerAction(
            title = getString(titleResId),
            action = getString(actionResId),
            resId = iconResId,
            description = getString(descriptionResId)
        )
    }

    fun pickViewData(value: Int): BannerAction {
        // The remainder wraps value into the list; with the single entry here, 0, 7 or any other
        // non-negative value selects index 0.
        return DATA[value % DATA.size]
    }

    fun getString(@StringRes resId: Int): String {
        return ResourceHelper.getString(resId)
    }
}
