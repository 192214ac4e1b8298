/*
 * Settings dialog whose overridden getters supply the layout and a width of 355 passed through
 * scaleInt. Once the view exists, it wires the close button to dismiss and hides the move button
 * of the embedded SettingView.
 */
package app.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import app.auth.dialog.BaseDialogFragment
import app.ui2.ViewIds
import app.util2.scaleInt
import com.quavotro.views.bubble.SettingView
import io.quavotro.R

class SettingsDialogFragment : BaseDialogFragment() {

    override fun getLayoutResId(): Int = R.layout.dialog_settings
    override fun getWidthDp(): Int = 355.scaleInt()

    override fun clearCachedViews() {}

    /**
     * Shows the dialog even after the activity has saved its state.
     */
    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        // Committing with allowing state loss works after onSaveInstanceState, but the dialog may
        // not come back if the activity is then recreated.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(ViewIds.buttonClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<SettingView>(ViewIds.settingView).hideMoveButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = SettingsDialogFragment()
    }
}
