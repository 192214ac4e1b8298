/*
 * Reads colours, dimensions, drawables and strings, mostly through the application instance rather
 * than a caller's context. The two styled lookups open a TypedArray, read one attribute, map 0 or
 * an exception to null, and recycle the array.
 */
package app.util2

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.content.Context
import android.os.Build
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.graphics.drawable.toBitmap
import com.quavotro.App

object ResourceHelper {

    fun createBitmap(@DrawableRes id: Int, width: Int? = null, height: Int? = null): Bitmap {
        // Throws a NullPointerException if the drawable cannot be loaded.
        val drawable = getDrawable(id)!!
        return drawable.toBitmap(
                width = width ?: drawable.intrinsicWidth,
                height = height ?: drawable.intrinsicHeight,
                config = Bitmap.Config.ARGB_8888)
    }

    @JvmStatic
    fun getColor(@ColorRes id: Int): Int {
        return when {
            // Context.getColor exists from API 23, and older devices use the deprecated Resources
            // call.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> App.INSTANCE.getColor(id)
            else -> @Suppress("DEPRECATION") App.INSTANCE.getResources().getColor(id)
        }
    }

    fun getStyledColor(@StyleRes styleResId: Int, @AttrRes attr: Int, context: Context): Int? {
        val typedArray = context.theme.obtainStyledAttributes(styleResId, intArrayOf(attr))
        return try {
            // A colour of 0 (transparent black) counts as absent, so that value can never be
            // returned.
            typedArray.getColor(0, 0).takeIf { value -> value != 0 }
        } catch (e: Exception) {
            null
        } finally {
            // Recycling in finally releases the array on success, on a caught exception and on
            // return.
            typedArray.recycle()
        }
    }

    fun getDimensionPixelOffset(@DimenRes id: Int): Int {
        return App.INSTANCE.resources.getDimensionPixelOffset(id)
    }

    fun getDimension(@DimenRes id: Int): Float {
        return App.INSTANCE.resources.getDimension(id)
    }

    fun getDrawable(@DrawableRes id: Int): Drawable? {
        return App.INSTANCE.getDrawable(id)
    }

    fun resolveThemeResourceId(@AttrRes attr: Int, context: Context): Int {
        return try {
            val typedValue = TypedValue()
            // Passing true follows references to the final resource. If the attribute is not
            // found, resourceId keeps its default of 0.
            context.theme.resolveAttribute(attr, typedValue, true)
            typedValue.resourceId
        } catch (e: Throwable) {
           0
        }
    }

    fun getStyledResourceId(@StyleRes styleResId: Int, @AttrRes attr: Int, context: Context): Int? {
        val typedArray = context.theme.obtainStyledAttributes(styleResId, intArrayOf(attr))
        return try {
            // Resource id 0 means no resource, so it becomes null.
            typedArray.getResourceId(0, 0).takeIf { value -> value != 0 }
        } catch (e: Exception) {
            null
        } finally {
            typedArray.recycle()
        }
    }

    fun getString(@StringRes id: Int): String {
        return App.INSTANCE.getString(id)
    }
}
