package app.util2

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.player.AppInfo
import com.quavotro.App

object DeviceInfo {

    /**
     * True while a network is connected: LicenseChecker.loadPrice re-checks the licence only then,
     * and otherwise answers with the stored result.
     */
    val isOfflineMode: Boolean
        get() = connectivity.isConnected()

    /**
     * Read from the prefs cache; the first read takes Settings.Secure.ANDROID_ID and stores it.
     */
    @SuppressLint("HardwareIds")
    fun androidId(): String {
        App.pref.androidId?.let { return it }
        val id = Settings.Secure.getString(App.INSTANCE.contentResolver, Settings.Secure.ANDROID_ID)
            ?: return ""
        App.pref.setAndroidId(id)
        return id
    }

    /**
     * Null without READ_PHONE_STATE, and on Android Q and later, where the id is refused.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun imei(): String? {
        val telephonyManager =
            App.INSTANCE.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return try {
            telephonyManager.deviceId
        } catch (e: SecurityException) {
            null
        }
    }

    fun versionName(context: Context): String? = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun isPhoneStateGranted(): Boolean =
        ContextCompat.checkSelfPermission(App.INSTANCE, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED

    fun showKeyboard(view: View) {
        view.requestFocus()
        inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun isTablet(): Boolean = isTablet(App.INSTANCE)

    /**
     * Large and extra-large screens count as tablets.
     */
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Label and launcher icon of an installed package; null when it is not installed.
     */
    fun findAppInfo(context: Context, packageName: String): AppInfo? = try {
        val packageManager = context.packageManager
        val info = packageManager.getApplicationInfo(packageName, 0)
        AppInfo(
            packageName,
            packageManager.getApplicationLabel(info).toString(),
            packageManager.getApplicationIcon(info).toBitmap()
        )
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    object connectivity {
        @Suppress("DEPRECATION")
        fun isConnected(): Boolean {
            val manager =
                App.INSTANCE.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return manager.activeNetworkInfo?.isConnected == true
        }
    }

    /**
     * The onboarding flags: the second button asks for storage, the third opens the overlay
     * settings.
     */
    object permissionInfo {
        /**
         * True when storage access is granted.
         */
        val hasStoragePermission: Boolean
            get() = ContextCompat.checkSelfPermission(
                App.INSTANCE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED

        /**
         * True when the app may draw over other apps.
         */
        fun hasOverlayPermission(context: Context): Boolean = Settings.canDrawOverlays(context)
    }
}
