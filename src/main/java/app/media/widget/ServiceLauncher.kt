package app.media.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.evlato.metadata.TrackMetadataService
import com.evlato.metadata.control.MediaTokenWrapper
import com.evlato.metadata.utils.PackageUtils

/**
 * A helping class to put some init data in the widget service and start it.
 *
 * @param mClazz The widget service.
 */
class ServiceLauncher<T : TrackMetadataService>(mClazz: Class<out T>) {
    private val serviceClass: Class<out T> = mClazz


    /**
     * Asks the service to connect to the media browser of the given player.
     *
     * @param context The context.
     * @param packageName The playback application's package name.
     */
    fun connectMediaBrowser(context: Context, packageName: String) {
        // Uses the same "player_package_name" key as the other starters, so the service can read
        // the player the same way for every action.
        val intent = buildServiceIntent(context, "com.evlato.metadata.ACTION_CONNECT_MEDIA_BROWSER")
                .putExtra("player_package_name", packageName)

        PackageUtils.startServiceCompat(context, intent)
    }

    /**
     * Sends the media token of a player to the service, so that it connects to it.
     *
     * @param context The context.
     * @param token The media token of the player.
     * @param playerPackageName The playback application's package name.
     */
    fun sendMediaToken(context: Context, token: MediaTokenWrapper, playerPackageName: String) {
        // putExtra accepts the token only because MediaTokenWrapper is Parcelable or Serializable.
        val intent = buildServiceIntent(context, "com.evlato.metadata.ACTION_CONNECT_MEDIA_TOKEN")
                .putExtra("media_token", token)
                .putExtra("player_package_name", playerPackageName)
        PackageUtils.startServiceCompat(context, intent)
    }


    /**
     * Builds the service intent using the given specifications.
     */
    fun buildServiceIntent(context: Context, action: String): Intent {
        // Explicit intent: only serviceClass receives it, and the action string selects what the
        // service does.
        return Intent(context, serviceClass).setAction(action)
    }

    /**
     * Builds and starts the widget service based on the given parameters.
     *
     * @param context The app's [Context].
     * @param action The action of the service intent.
     * @param playerPackageName The playback application's package name.
     * @param widgetId The unique widget identifier.
     * @param configure Additional configuration to the intent if necessary.
     */
    fun startWidgetService(
        context: Context,
        action: String,
        playerPackageName: String?,
        widgetId: Int? = null,
        configure: ((Intent) -> Any?)? = null,
    ) {
        val serviceIntent =
            buildServiceIntent(context, action)
                .putExtra("player_package_name", playerPackageName)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        // Runs after the default extras, so it can overwrite them. Its return value is ignored.
        configure?.invoke(serviceIntent)

        PackageUtils.startServiceCompat(context, serviceIntent)
    }
}
