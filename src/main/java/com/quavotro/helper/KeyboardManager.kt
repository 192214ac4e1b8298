/*
 * Tracks the soft keyboard by showing an invisible, zero-width, full-height popup with
 * ADJUST_RESIZE and watching its visible display frame. On each layout pass, the frame's bottom is
 * compared with the previous one. On a change, `keyboardVisible` is updated and the new bottom is
 * passed to every registered observer. Showing is tied to ON_RESUME and teardown to ON_DESTROY
 * through the activity lifecycle, which the constructor subscribes to.
 */
package com.quavotro.helper

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

// Zero-width popup that resizes with the soft keyboard, used to track the visible display bottom
class KeyboardManager(private val activity: AppCompatActivity) : PopupWindow(activity), LifecycleObserver {

    private val observers = mutableListOf<(displayHeight: Int) -> Unit>()
    private val layout: View = createLayout()
    private val rootContent: View = activity.findViewById(android.R.id.content)
    /**
     * Starts at 0, so a first positive bottom reports the keyboard as hidden.
     */
    private var lastVisibleBottom: Int = 0

    var keyboardVisible: Boolean = false
        private set

    init {
        contentView = layout
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val rect = Rect().apply { layout.getWindowVisibleDisplayFrame(this) }
                val visibleBottom = rect.bottom
                if (lastVisibleBottom != visibleBottom) {
                    // A shrinking bottom means the keyboard took space: 2000 to 1200 marks it
                    // visible, and 1200 back to 2000 marks it hidden.
                    keyboardVisible = visibleBottom < lastVisibleBottom
                    lastVisibleBottom = visibleBottom
                    observers.forEach { it(visibleBottom) }
                }
            }
        })
        activity.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun close() {
        activity.lifecycle.removeObserver(this)
        // Clearing drops the observer lambdas along with anything they capture.
        observers.clear()
        dismiss()
    }

    private fun createLayout(): View {
        return LinearLayout(activity).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            background = ColorDrawable(Color.TRANSPARENT)
        }
    }

    fun addObserver(observer: (keyboardDisplayHeight: Int) -> Unit) { observers += observer }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun start() {
        // Posted so the popup is shown only once the root has a window token; `isShowing` prevents
        // stacking on repeated resumes.
        rootContent.post {
            if (!isShowing && rootContent.windowToken != null) {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                showAtLocation(rootContent, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }
}
