/*
 * Lets a caller react when Back is released while this field has the keyboard, by checking the key
 * before the input method handles it.
 */
package com.quavotro.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

class EditTextBackEvent : EditText {

    private var imeBackListener: ((View) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    fun setOnEditTextImeBackListener(block: (View) -> Unit) {
        imeBackListener = block
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            imeBackListener?.invoke(this)
        }
        // The listener does not consume the event; the event still goes through dispatchKeyEvent,
        // and that call's result is returned.
        return super.dispatchKeyEvent(event)
    }
}
