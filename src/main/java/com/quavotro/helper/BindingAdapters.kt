/*
 * Static binding functions, exposed through @JvmStatic, that copy prices, bitmaps, images and font
 * names into views.
 */
package com.quavotro.helper

import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import price.store.str
import app.util2.scaleFloat
import app.util2.scaleInt
import com.facebook.drawee.view.SimpleDraweeView
import com.quavotro.utils.ImageUtils
import org.solovyev.android.checkout.Sku

object BindingAdapters {

    @JvmStatic
    fun pasteText(textView: TextView, price: Sku.Price?) {
        // A null price clears the text.
        textView.text = price?.str()
    }

    @JvmStatic
    fun pasteBitmap(imageView: ImageView, bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    @JvmStatic
    fun bindImage(imageView: SimpleDraweeView, dpWidth: Int, dpRadius: Float?, imageUrl: Uri?, bitmap: Bitmap?, background: Drawable?, defaultBackground: Drawable?) {
        // `dpWidth` passes through `scaleInt` before sizing, and an in-memory bitmap takes
        // priority over `imageUrl`.
        val width = dpWidth.scaleInt()
        // Without a bitmap, `background` is applied only after `loadImage` succeeds; on failure,
        // `defaultBackground` is used and the image is cleared.
        if (bitmap != null) {
            background?.let { imageView.background = it }
            ImageUtils.setCoverBitmap(imageView, bitmap, width, dpRadius?.scaleFloat())
        } else
            ImageUtils.loadImage(imageView, imageUrl, width, listener = {
                background?.let { imageView.background = it }
            }, errorListener = {
                defaultBackground?.let { imageView.background = it }
                imageView.setImageURI(null as String?)
            })
    }

    @JvmStatic
    fun bindTypeface(textView: TextView, typeface: String) {
        // An empty name selects the default typeface; otherwise the family is created in normal
        // style.
        textView.typeface = if (typeface.isEmpty()) Typeface.DEFAULT else Typeface.create(typeface, Typeface.NORMAL)
    }
}
