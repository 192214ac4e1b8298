/*
 * Registers a keyboard observer that moves a view's bottom margin so the view sits above the
 * keyboard.
 */
@file:JvmName("KeyboardManagerKt")

package com.quavotro.helper

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.quavotro.utils.ScreenUtils
import com.quavotro.utils.ViewUtils

fun KeyboardManager.updateBottomMarginIfKeyboardShown(view: View, activity: AppCompatActivity,
                                                      marginBottomHideKeyboard: Int, marginBottomShowKeyboard: Int) {
    addObserver { displayHeight: Int ->
        ViewUtils.getScreenRect(view).apply {
            // Only views whose bottom lies above the full screen height are adjusted. With view
            // bottom 1800 and display bottom 1100, the margin becomes 700 plus the current margin
            // plus `marginBottomShowKeyboard`.
            if (bottom < ScreenUtils.getFullScreenSize(activity.windowManager).y)
                if (displayHeight < bottom) {
                    val keyboardHeight = bottom - displayHeight
                    val margin = view.layoutParams.let{ (it as? ViewGroup.MarginLayoutParams)?.bottomMargin  ?: 0 }
                    ViewUtils.setMargins(view, bottom = keyboardHeight + margin + marginBottomShowKeyboard)
                } else
                    ViewUtils.setMargins(view, bottom = marginBottomHideKeyboard)
        }
    }
}
