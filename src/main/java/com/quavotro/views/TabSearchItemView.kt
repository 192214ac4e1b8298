/*
 * A search row that widens from an icon-sized collapsed width to its laid-out width as
 * applyProgress moves from 0 to 1. setProperty fixes the collapsed width. The expanded width is
 * captured on the first applyProgress call where it comes out non-zero. While the row is narrow,
 * the field and clear button are hidden, and the keyboard follows progress thresholds.
 */
package com.quavotro.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import app.ui2.ViewIds
import app.util2.DeviceInfo
import app.util2.setOnTextChangeListener
import com.quavotro.utils.ViewUtils
import io.quavotro.R

class TabSearchItemView : FrameLayout {

    lateinit var mContent: View
    lateinit var mEditSearch: EditText
    lateinit var mImageIcon: ImageView
    lateinit var mButtonClear: View

    private var progress = -1f
    private var collapsedWidth: Int = 0
    private var expandedWidth: Int = 0
    /**
     * The last value given to setKeyboardHidden. Starts true, so a first
     * request to hide the keyboard is a no-op.
     */
    private var keyboardHidden = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    fun addSearchTextListener(block: (text: String) -> Unit) {
        // Typed text goes through setOnTextChangeListener with 400 as its argument, while the
        // search key below delivers the text at once.
        mEditSearch.setOnTextChangeListener(400) { text ->
            block(text)
        }
        mEditSearch.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                block(v.text.toString())
                setKeyboardHidden(true)
                // Returning true consumes the search action; other actions fall through to the
                // default handling.
                true
            }
            else {
                false
            }
        }
    }

    private fun inflateLayout() {
        mContent = LayoutInflater.from(context).inflate(R.layout.tab_search_item, this, false)
        mImageIcon = mContent.findViewById(R.id.imageIcon)
        mEditSearch = mContent.findViewById(R.id.editSearch)
        mEditSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The clear button is gone while the field is empty. applyProgress leaves a gone
                // button alone, so this watcher owns that state.
                mButtonClear.isGone = p0.isNullOrEmpty()
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
        mButtonClear = mContent.findViewById<View>(R.id.buttonClear).apply {
            setOnClickListener {
                mEditSearch.text.clear()
            }
        }
        addView(mContent)
    }

    private fun initViews() {
        clipToPadding = false
        clipChildren = false
        inflateLayout()
    }

    fun applyProgress(progress: Float): Boolean {
        // The expanded width is taken from the laid-out view on first use.
        if (expandedWidth == 0) {
            // While this comes out 0, the call returns false without storing a progress, so a
            // later call tries again.
            expandedWidth = width - paddingRight + paddingLeft
            if (expandedWidth == 0) {
                return false
            }
        }
        if (this.progress != progress) {
            this.progress = progress
            // Example: collapsedWidth 56, expandedWidth 300 and progress 0.25 give 56 + 244 × 0.25
            // = 117. With a 48 px clear button, 104 < 117, so the content shows; at progress 0.1
            // the width is 80 and the content is hidden.
            val newWidth =
                (collapsedWidth + (expandedWidth - collapsedWidth) * progress).toInt()
            val clearButtonWidth = mButtonClear.width
            // Hide the search field and clear button while there is no room for them.
            val hideContent = collapsedWidth + clearButtonWidth >= newWidth
            // Visibility is changed only when the field's current state differs from what
            // hideContent asks for.
            if ((mEditSearch.visibility == View.VISIBLE) == hideContent) {
                mEditSearch.isInvisible = hideContent
                if (!mButtonClear.isGone) {
                    mButtonClear.isInvisible = hideContent
                }
            }

            ViewUtils.setSize(this, newWidth)
            // Between 0.5 and 0.9 the keyboard state is left as it was, so small moves around one
            // threshold do not toggle it.
            if (progress <= 0.5f) {
                setKeyboardHidden(true)
            } else if (progress >= 0.9f) {
                setKeyboardHidden(false)
            }

            return true
        }
        return false
    }

    fun setKeyboardHidden(isHidden: Boolean) {
        if (keyboardHidden != isHidden) {
            keyboardHidden = isHidden
            if (isHidden) {
                DeviceInfo.hideKeyboard(findViewById<EditText>(ViewIds.editSearch))
            }
            else {
                DeviceInfo.showKeyboard(findViewById<EditText>(ViewIds.editSearch))
            }
        }
    }

    fun setProperty(iconSize: Int) {
        ViewUtils.setSize(mImageIcon, iconSize)
        // Example: a 40 px icon with 8 px padding on each side gives a collapsed width of 56.
        // Until this is called, collapsedWidth is 0.
        collapsedWidth = iconSize + paddingLeft + paddingRight
    }
}
