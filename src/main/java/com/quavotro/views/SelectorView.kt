/*
 * Builds a horizontal row of clickable image items from an XML array of drawable ids and keeps at
 * most one of them selected. Each item is tagged with its index; a click passes that index to
 * setCurrent, which notifies the listener and then marks only the matching item selected. Item
 * size and drawables are read once at construction, and nothing starts selected because
 * currentIndex begins at -1.
 */
package com.quavotro.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import io.quavotro.R

class SelectorView : LinearLayout {

    private var itemWidth = 0
    private var itemHeight = 0
    private var itemResIds: IntArray? = null
    private var itemChangedListener: ((Int) -> Unit)? = null
    private var currentIndex = -1
    private val itemViews = mutableListOf<View>()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    fun setCurrent(index: Int) {
        // Setting the current index again does nothing. An index that matches no tag still fires
        // the listener but leaves every item unselected.
        if (currentIndex != index) {
            currentIndex = index
            // The listener runs for programmatic calls as well as clicks, and it runs before the
            // items' selected states change.
            itemChangedListener?.invoke(currentIndex)
            for (child in itemViews) {
                child.isSelected = child.tag as Int == index
            }
        }
    }

    fun setOnItemChangedListener(onItemChangedListener: (Int) -> Unit) {
        itemChangedListener = onItemChangedListener
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        orientation = HORIZONTAL

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SelectorView)
            try {
                itemWidth =
                    a.getDimensionPixelOffset(R.styleable.SelectorView_itemWidth, 0)
                itemHeight =
                    a.getDimensionPixelOffset(R.styleable.SelectorView_itemHeight, 0)

                // The itemDrawableIds attribute must be set, because addItems dereferences the
                // array read here.
                itemResIds = readResourceIds(a, R.styleable.SelectorView_itemDrawableIds)
                addItems()
            } finally {
                a.recycle()
            }
        }
    }

    private fun readResourceIds(a: TypedArray, index: Int): IntArray? {
        // A 0 here means the attribute is absent, which gives null; array entries that are not
        // resources become 0.
        val id = a.getResourceId(index, 0)
        if (id != 0) {
            val icons = a.resources.obtainTypedArray(id)
            try {
                val count = icons.length()
                return IntArray(count) { icons.getResourceId(it, 0) }
            } finally {
                icons.recycle()
            }
        }
        return null
    }

    private fun addItems() {
        val resIds = itemResIds!!
        for (index in resIds.indices) {
            val item = createItemView(resIds[index])
            item.tag = index
            item.setOnClickListener {
                val id = it.tag as Int
                setCurrent(id)
            }
            itemViews.add(item)
            addView(item)
        }
    }

    private fun createItemView(resId: Int): View {
        val item = FrameLayout(context)
        item.isClickable = true
        item.isSelected = false
        // Item width and height fall back to 0 px when the attributes are absent.
        item.layoutParams = ViewGroup.LayoutParams(itemWidth, itemHeight)

        val view = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        view.setImageResource(resId)
        // The icon copies the frame's state, so a drawable that depends on selected state follows
        // the item's selection.
        view.isDuplicateParentStateEnabled = true

        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER

        item.addView(view, lp)

        return item
    }
}
