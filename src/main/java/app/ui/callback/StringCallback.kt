/*
 * Declares a single-method callback that receives one String value.
 */
package app.ui.callback

interface StringCallback {
    fun accept(value: String)
}
