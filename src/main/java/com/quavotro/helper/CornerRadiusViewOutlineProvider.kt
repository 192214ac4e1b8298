package com.quavotro.helper

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.quavotro.helper.CornerRadiusViewOutlineProvider.RoundedArea.BOTTOM
import com.quavotro.helper.CornerRadiusViewOutlineProvider.RoundedArea.DEFAULT
import com.quavotro.helper.CornerRadiusViewOutlineProvider.RoundedArea.TOP

class CornerRadiusViewOutlineProvider(private val mRoundedArea: RoundedArea, private val radius: Int) :
    ViewOutlineProvider() {

    // The rect is stretched past the edge that must stay square, so only the chosen side shows rounded corners
    override fun getOutline(view: View, outline: Outline) {
        // Example: height 100, radius 16, TOP gives a rect from 0 to 116. The bottom corners fall
        // outside the view and stay square. DEFAULT rounds all four.
        val offsetTop = when (mRoundedArea) { TOP -> 0; DEFAULT -> 0; BOTTOM -> radius }
        val offsetBottom = when (mRoundedArea) { TOP -> radius; DEFAULT -> 0; BOTTOM -> 0 }
        outline.setRoundRect(0, 0 - offsetTop, view.width, view.height + offsetBottom, radius.toFloat())
    }

    enum class RoundedArea { TOP, BOTTOM, DEFAULT }
}
