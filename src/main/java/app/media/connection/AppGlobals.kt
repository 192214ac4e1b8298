/*
 * Holds process-wide objects (preferences, application, resources, database, a Handler and the
 * service and notification classes), all filled in by one init call; reading any lateinit field
 * before init has run throws UninitializedPropertyAccessException, so init must come first.
 */
package app.media.connection

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import app.media.widget.BrowserState.Companion.ItemsVisitor
import com.evlato.metadata.TrackMetadataService
import com.evlato.metadata.data.AppPrefDataSource
import com.evlato.metadata.data.db.AppDbDataSource
import com.evlato.metadata.data.model.MediaBrowserInfo

object AppGlobals {
    lateinit var pref: AppPrefDataSource
    lateinit var application: Application
    lateinit var resources: Resources
    lateinit var serviceClass: Class<out TrackMetadataService>
    lateinit var database: AppDbDataSource
    lateinit var handler: Handler
    lateinit var notificationClass: Class<*>
    /**
     * Not set by init, so it stays null until some code assigns it.
     */
    var browserInfos: List<MediaBrowserInfo>? = null
    lateinit var combineDataVisitor: ItemsVisitor

    fun init(
        context: Context,
        serviceClass: Class<out TrackMetadataService>,
        notificationClass: Class<*>,
        combineDataVisitor: ItemsVisitor
    ) {
        this.combineDataVisitor = combineDataVisitor
        this.serviceClass = serviceClass
        this.notificationClass = notificationClass
        // The cast throws ClassCastException unless the context passed in is the Application
        // object itself.
        this.application = context as Application
        this.pref = AppPrefDataSource(context)
        this.resources = application.resources
        this.database = AppDbDataSource.getInstance(context)
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one, such as the main thread.
        this.handler = Handler()
    }
}
