/*
 * Launches the Google account chooser from a dialog and turns its result into an account id.
 * startAccountBinding records the given name and starts the picker with request code 124. The host
 * then passes its activity result to handleAuthResult, which responds only to that same code.
 */
package app.auth.dialog

import android.accounts.AccountManager
import android.app.Activity.RESULT_OK
import android.content.Intent
import app.util2.ResourceHelper
import androidx.fragment.app.DialogFragment
import com.google.android.gms.common.AccountPicker
import io.quavotro.R

class AccountBinder {

    var accountName: String? = null
        private set

    fun startAccountBinding(dialog: DialogFragment, newAccountName: String? = null) {
        accountName = newAccountName
        val intent = AccountPicker.newChooseAccountIntent(
            null,
            null,
            arrayOf("com.google"),
            false,
            ResourceHelper.getString(R.string.bind_description),
            null,
            null,
            null
        )
        // The result arrives in this dialog fragment's onActivityResult, so that fragment must
        // forward it to handleAuthResult.
        dialog.startActivityForResult(intent, 124)
    }



    /**
     * Returns "gp_" plus the chosen name, e.g. "gp_ann" for "ann". A cancelled result or a missing
     * name calls onError and returns null. Other request codes return null without calling
     * onError.
     */
    fun handleAuthResult(requestCode: Int, resultCode: Int, data: Intent?, onError: () -> Unit) : String? {
        var userAccountId: String? = null
        // Handle Account Selection
        when (requestCode) {
            124 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // Get the account selected by the user
                        val accountName: String? = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                        if (accountName != null) {
                            userAccountId = "gp_$accountName"
                        }
                        else onError()
                    }
                    else -> onError()
                }
            }
        }
        return userAccountId
    }

    fun hasAccountName(): Boolean {
        return accountName != null
    }

}
