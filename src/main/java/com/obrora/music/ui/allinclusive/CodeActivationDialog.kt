/*
 * Shows a dialog that checks an activation code typed by the user or passed in, and can then link
 * it to an account. A check goes from checkCode through format validation to
 * LicenseChecker.verifyLicense. Success with no account starts account binding through
 * AccountBinder, whose result returns in onActivityResult and runs a second check with a bind
 * value. The loading flag stops repeated checks while one is running. On Android versions below Q,
 * a preset code is held back until the one-time phone-state permission request has been answered.
 */
package com.obrora.music.ui.allinclusive

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.util2.ViewColors
import app.util2.DeviceInfo
import app.util2.IntentHelper
import app.util2.ToastHelper
import app.util2.ResourceHelper
import app.util2.setTextColorStateful
import app.auth.dialog.AccountBinder
import app.auth.dialog.BaseDialogFragment
import app.auth.dialog.PermissionDialog
import com.quavotro.App
import com.quavotro.purchase.GooglePlayChecker
import com.quavotro.utils.StringUtils
import com.obrora.music.helper.LicenseChecker
import io.quavotro.R
import java.util.regex.Pattern

class CodeActivationDialog : BaseDialogFragment() {

	companion object {
		/**
		 * Four groups of four ASCII letters or digits joined by hyphens, so a valid code such as
		 * ABCD-1234-EFGH-5678 is exactly 19 characters long.
		 */
		const val codePattern = "[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}-[a-zA-Z0-9]{4}"

		fun newInstance(
			presetCode: String?,
			sku: String,
			accentColor: Int?,
			onSuccess: () -> Unit,
		): CodeActivationDialog {
			return CodeActivationDialog().apply {
				this.mOnSuccess = onSuccess
				this.mSku = sku
				this.presetCode = presetCode
				// A null accentColor leaves the default taken from resources.
				accentColor?.let {
					this.accentColor = it
				}
			}.apply {
				isCancelable = true
			}
		}
	}

	/**
	 * Set only by newInstance; creating the dialog any other way leaves it uninitialised, and the
	 * first success or error would throw.
	 */
	private lateinit var mOnSuccess: () -> Unit

	private var presetCode: String? = null

	private var accentColor: Int = ResourceHelper.getColor(R.color.dialog_code_activation_accent)

	/**
	 * Set only through setLoading; while it is true, checkCode returns at once.
	 */
	private var loading = false

	private lateinit var mSku: String

	private lateinit var mEditCode: EditText
	private lateinit var mButtonCheck: View
	private lateinit var mTextLinked: TextView
	private lateinit var mProgress: ProgressBar
	private lateinit var mTextChanged: View

	private lateinit var mLicenseChecker: LicenseChecker

	/**
	 * Never reassigned here, so isCancelOnTouchOutside always returns false.
	 */
	private var cancelable = false

	private val mBoundKeyHelper by lazy { AccountBinder() }

	override fun getWidthDp(): Int {
		return resources.getDimensionPixelSize(R.dimen.dialog_code_activation_width)
	}

	override fun isCancelOnTouchOutside(): Boolean {
		return cancelable
	}

	override fun getLayoutResId(): Int {
		return R.layout.dialog_code_activation
	}

	/**
	 * A non-null binding result triggers a second check. Because bind is then non-null, a success
	 * calls mOnSuccess and dismisses the dialog instead of starting binding again.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		mBoundKeyHelper
			.handleAuthResult(requestCode, resultCode, data, ::onError)
			?.also {
				executeCheckActivationCode(mBoundKeyHelper.accountName, it)
			}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		mTextLinked = view.findViewById(R.id.textLinked)
		mButtonCheck = view.findViewById(R.id.buttonCheck)
		mEditCode = view.findViewById(R.id.editCode)
		mTextChanged = view.findViewById(R.id.textChanged)

		mProgress = view.findViewById(R.id.progress)
		mTextChanged.setOnClickListener {
			openUpdateKeyPage()
		}
		mButtonCheck.setOnClickListener { checkCode() }
		mTextLinked.text = StringUtils.underline(mTextLinked.text)

		mTextLinked.setOnClickListener {
			mBoundKeyHelper.startAccountBinding(this)
		}

		// Both tints use accentColor, so they must run after newInstance has applied any override.
		tintProgress()

		applyAccentColor(accentColor)

		val activity = activity as AppCompatActivity
		val preferences = App.pref.preferences
		val purchaseChecker = GooglePlayChecker.createForActivity(activity, listOf("quavotro_premium"))

		mLicenseChecker = LicenseChecker(activity, preferences, purchaseChecker, activity.lifecycle)

		// Runs last because it may call applyPresetCode, which needs the views and mLicenseChecker
		// to be set up.
		checkReadPhoneStatePermissionOnce()
	}

	private fun onCodeChecked(code: String?, account: String?) {
		ToastHelper.showToast(R.string.successfully)

		// A null account means this was a plain code check, so binding starts and the code is
		// passed along with it.
		if (account == null) {
			mBoundKeyHelper.startAccountBinding(this, code)
		} else {
			mOnSuccess()

			dismiss()
		}
	}

	private fun checkReadPhoneStatePermissionOnce() {
		var isCheckExecuting = false
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			App.pref.runIfFirstTime("permission_read_phone_state_once") {
				if (!DeviceInfo.isPhoneStateGranted()) {
					requestPhoneStatePermission()
					isCheckExecuting = true
				}
			}
		}

		// The flag is read after runIfFirstTime returns. The preset code is applied now unless a
		// permission request was issued, in which case onRequestPermissionsResult applies it
		// later.
		if (!isCheckExecuting) {
			applyPresetCode()
		}
	}

	private fun applyAccentColor(color: Int) {
		mButtonCheck.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
		mTextLinked.setTextColorStateful(color, 200)
	}

	private fun applyPresetCode() {
		presetCode?.also {
			mEditCode.setText(it)

			// Clicking routes the preset through checkCode, so it gets the same loading guard and
			// format check as a code typed by the user.
			mButtonCheck.performClick()
		}
	}

	/**
	 * After a failed check, the dialog still reports success if the binding helper already has an
	 * account name.
	 */
	private fun onError() {
		if (mBoundKeyHelper.hasAccountName()) {
			mOnSuccess()

			dismiss()
		}
	}

	private fun openUpdateKeyPage() {
		startActivity(IntentHelper.webIntent("https://music-player.example/upd_key"))
	}

	private fun checkCode() {
		if (loading) {
			return
		}
		// The code is trimmed here and again in isValidCodeFormat, so surrounding spaces never
		// cause a rejection.
		val code = mEditCode.text.toString().trim()
		if (!isValidCodeFormat(code)) {
			ToastHelper.showToast(R.string.wrong_activation_code)

			return
		}
		DeviceInfo.hideKeyboard(mEditCode)

		executeCheckActivationCode(code, null)
	}

	/**
	 * The success and failure callbacks both clear loading before handing off, so later checks are
	 * not blocked. A failure also shows the link to the key-update page.
	 */
	private fun executeCheckActivationCode(code: String?, bind: String?) {
		setLoading(true)

		mLicenseChecker.verifyLicense(mSku, code, bind, {
			setLoading(false)

			onCodeChecked(code, bind)
		}, {
			mTextChanged.visibility = View.VISIBLE
			setLoading(false)

			onError()
		})
	}

	private fun isValidCodeFormat(code: String): Boolean {
		val trimmedCode = code.trim()
		if (trimmedCode.length != 19) {
			return false
		}
		return Pattern.compile(codePattern).matcher(trimmedCode).matches()
	}

	/**
	 * Acting only on a real change avoids toggling the progress bar again when the state is
	 * already set.
	 */
	private fun setLoading(value: Boolean) {
		if (loading != value) {
			loading = value

			if (value) {
				showProgress()
			} else {
				hideProgress()
			}
		}
	}

	private fun tintProgress() {
		ViewColors.tintProgressBar(mProgress, accentColor)
	}

	private fun showProgress() {
		mProgress.visibility = View.VISIBLE
		mProgress.isIndeterminate = true
	}

	private fun hideProgress() {
		mProgress.visibility = View.GONE
		mProgress.isIndeterminate = false
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<String>,
		grantResults: IntArray,
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// 123 matches the request code used in requestPhoneStatePermission.
		if (requestCode != 123) {
			return
		}
		// An empty result array gives null here, which counts as not granted.
		val granted = grantResults.getOrNull(0)
		// If the permission was granted, or no rationale should be shown, the preset is applied
		// straight away and no explanation dialog appears.
		if (granted == PackageManager.PERMISSION_GRANTED
			|| !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
		) {
			applyPresetCode()

			return
		}
		// Otherwise an explanation dialog lets the user ask again or skip ahead to applying the
		// preset code.
		PermissionDialog
			.newInstance(::requestPhoneStatePermission, this::onPresetCodeRequested, accentColor)
			.show(childFragmentManager, PermissionDialog::class.java.simpleName)
	}

	private fun onPresetCodeRequested() {
		applyPresetCode()
	}

	override fun clearCachedViews() {
	}

	private fun requestPhoneStatePermission() {
		requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 123)
	}

}
