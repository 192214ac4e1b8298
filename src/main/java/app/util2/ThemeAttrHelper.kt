/*
 * Inline wrappers that run a block with a styled colour or resource id only when the lookup finds
 * a nonzero value. They use the application instance when no context is passed.
 */
package app.util2

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
import com.quavotro.App

inline fun withStyledColor(
        @StyleRes styleResId: Int,
        @AttrRes attr: Int,
        context: Context = App.INSTANCE,
        block: (Int) -> Unit
) {
    ResourceHelper.getStyledColor(styleResId, attr, context)?.let(block)
}

inline fun withStyledResourceId(
        @StyleRes styleResId: Int,
        @AttrRes attr: Int,
        context: Context = App.INSTANCE,
        block: (Int) -> Unit
) {
    ResourceHelper.getStyledResourceId(styleResId, attr, context)?.let(block)
}
