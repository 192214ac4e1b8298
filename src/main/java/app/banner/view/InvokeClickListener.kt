/*
 * Wraps a lambda as a click listener, forwarding the clicked view to it.
 */
package app.banner.view

import android.view.View

class InvokeClickListener(
    val callback: (View?) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(v)
    }
}
