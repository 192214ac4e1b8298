/*
 * Confirmation dialog with permit and cancel buttons tinted by an accent color. newInstance stores
 * the two callbacks and an optional color. onViewCreated binds the buttons, makes each one dismiss
 * the dialog and then run its callback, and applies the color. Touching outside never cancels the
 * dialog. The back key still can, and in that case neither callback runs.
 */
package app.auth.dialog

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util2.ResourceHelper
import app.util2.scaleInt
import app.util2.setTextColorStateful
import io.quavotro.R

class PermissionDialog : BaseDialogFragment() {

    private lateinit var mPermitClickCallback: () -> Unit
    private var cancelClickCallback: (() -> Unit)? = null

    private lateinit var mButtonPermit: View
    private lateinit var mButtonCancel: TextView

    private var accentColor = ResourceHelper.getColor(R.color.dialog_code_activation_accent)

    /**
     * Hides the base class value. It takes effect only through the isCancelOnTouchOutside
     * override, which the base reads in configureDialog.
     */
    private val cancelOnTouchOutside = false

    private var cachedViews: HashMap<Any, Any>? = null


    companion object Factory {
        fun newInstance(
            onPermitClickCallback: () -> Unit,
            onCancelClickCallback: () -> Unit,
            accentColor: Int?
        ): PermissionDialog {

            val dialog = PermissionDialog()

            dialog.isCancelable = true

            dialog.mPermitClickCallback = onPermitClickCallback
            dialog.cancelClickCallback = onCancelClickCallback

            // A null color keeps the default accent from resources.
            if (accentColor != null) dialog.accentColor = accentColor

            return dialog
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mButtonPermit = view.findViewById(R.id.buttonPermit)
        mButtonCancel = view.findViewById(R.id.buttonCancel)

        mButtonPermit.setOnClickListener {
            dismiss()
            mPermitClickCallback()
        }
        mButtonCancel.setOnClickListener {
            dismiss()
            cancelClickCallback?.invoke()
        }

        applyAccentColor(accentColor)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_permission
    }

    /**
     * The value is already scaled by scaleInt, and the base caps it at the screen-ratio width.
     */
    override fun getWidthDp(): Int {
        return scaleInt(370)
    }

    override fun isCancelOnTouchOutside(): Boolean {
        return cancelOnTouchOutside
    }

    /**
     * Callable only after onViewCreated has bound both buttons.
     */
    fun applyAccentColor(accent: Int) {
        // The permit button is tinted through its background drawable with SRC_ATOP, which keeps
        // the drawable's shape but replaces its colors. The cancel button takes the accent as a
        // stateful text color.
        mButtonPermit.background.setColorFilter(accent, PorterDuff.Mode.SRC_ATOP)
        mButtonCancel.setTextColorStateful(accent, 200)

    }
    override fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
