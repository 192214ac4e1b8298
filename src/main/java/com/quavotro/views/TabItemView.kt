/*
 * A tab row that inflates tab_item with the icon and title read from XML attributes. It then
 * animates between a start width and an end width as setProgress is called. setIconSizes sets the
 * icon to the start width and stores both widths. setProgress interpolates the content width
 * between them while fading and scaling the title. Before setIconSizes both widths are 0, so
 * setProgress would size the content to 0.
 */
package com.quavotro.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.quavotro.utils.ViewUtils
import io.quavotro.R

class TabItemView : FrameLayout {

    lateinit var mImageIcon: ImageView
    lateinit var mTextTitle: TextView
    lateinit var mContent: View

    /**
     * Starts at -1 so that a first setProgress call with any other value is applied rather than
     * skipped by the equality check.
     */
    private var progress = -1f

    var startWidth = 0
    var endWidth = 0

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

    private fun inflateViews(icon: Drawable?, title: String?) {
        // The layout is inflated with attachToRoot set to false, so its layout params come from
        // this FrameLayout; the view is then added explicitly below.
        mContent = LayoutInflater.from(context).inflate(R.layout.tab_item, this, false)
        mContent.apply {
            mImageIcon = findViewById<ImageView>(R.id.imageIcon).apply {
                setImageDrawable(icon)
            }
            mTextTitle = findViewById<TextView>(R.id.textTitle).apply {
                text = title
            }
            this@TabItemView.addView(this@apply)
        }
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        var icon: Drawable? = null
        var title: String? = null
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.TabItemView).also {
                try {
                    // Indexes follow the attribute order in R.styleable.TabItemView. Without attrs
                    // the row inflates with no icon or title.
                    icon = it.getDrawable(R.styleable.TabItemView_tabIcon)
                    title = it.getString(R.styleable.TabItemView_tabTitle)
                } finally {
                    it.recycle()
                }
            }
        }
        inflateViews(icon, title)
    }

    fun setIconSizes(startWidth: Int, endWidth: Int) {
        ViewUtils.setSize(mImageIcon, startWidth)
        this.startWidth = startWidth
        this.endWidth = endWidth
    }

    fun setProgress(progress: Float) {
        if (this.progress == progress)
            return
        this.progress = progress

        // Example with startWidth 40 and endWidth 120 at progress 0.5: alpha 0.25, scale 0.9,
        // width 80. At progress 1 the title is fully opaque at scale 1 and the width is 120.
        val titleAlpha = progress * progress
        val titleScale = 0.8f + (progress * 0.2f)
        val width = startWidth + (endWidth - startWidth) * progress
        mTextTitle.apply {
            alpha = titleAlpha
            scaleX = titleScale
            scaleY = titleScale
        }
        ViewUtils.setSize(mContent, width.toInt())
    }
}
