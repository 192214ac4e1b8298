/*
 * Stores and reads media browser choice and per-list widget state in a private SharedPreferences
 * file. The chosen browser is read from saved keys first. Only when no package name was saved does
 * it fall back to the first installed entry of AppGlobals.browserInfos. List state lives under
 * keys made by appending a fixed suffix to the list id, so each list id owns its own content type,
 * current id and previous id list. Writers given a null value remove the key instead of storing
 * it.
 */
package com.evlato.metadata.data

import android.content.Context
import app.media.connection.AppGlobals
import app.media.cache.getArrayList
import app.media.cache.putIterable
import app.utils.isAppInstalled
import com.evlato.metadata.data.model.MediaBrowserInfo

class AppPrefDataSource(context: Context) {

    private val appContext = context

    private val preferences = context.getSharedPreferences("tracks_metadata", Context.MODE_PRIVATE)

    /**
     * A saved package name wins even if that app is no longer installed; the installed check
     * applies only to the fallback.
     */
    fun getMediaBrowserInfo(): MediaBrowserInfo? {
        return loadSavedMediaBrowserInfo() ?: findInstalledMediaBrowserInfo()
    }

    private fun findInstalledMediaBrowserInfo(): MediaBrowserInfo? {
        return AppGlobals.browserInfos?.find {
            it.packageName?.let { packageName -> appContext.isAppInstalled(packageName) } == true
        }
    }

    private fun loadSavedMediaBrowserInfo(): MediaBrowserInfo? {
        // The package name alone decides whether saved info exists; appName and serviceName may
        // come back null, and icon is never restored.
        return getSavedPackageName()?.let {
            MediaBrowserInfo(
                    appName = preferences.getString(PREF_KEY_MEDIA_BROWSER_APP_NAME, null),
                    packageName = it,
                    serviceName = preferences.getString(
                            PREF_KEY_MEDIA_BROWSER_SERVICE_NAME, null
                    )
            )
        }
    }

    private fun getSavedPackageName(): String? {
        return preferences.getString(PREF_KEY_MEDIA_BROWSER_PACKAGE_NAME, null)
    }

    /**
     * Returns -1 both for a null listId and for a list with no stored type. Example: listId
     * "recent" reads key "recent_list_content_type".
     */
    fun getListContentType(listId: String?): Int {
        return listId?.let {
            preferences.getInt(
                    buildPrefKey(it, PREF_KEY_SUFFIX_LIST_CONTENT_TYPE),
                    -1
            )
        } ?: -1
    }

    fun getListCurrentId(listId: String?): String? {
        return listId?.let {
            preferences.getString(buildPrefKey(it, PREF_KEY_SUFFIX_LIST_CURRENT_ID), null)
        }
    }

    fun getWidgetListPreviousIdList(listId: String?): ArrayList<String>? {
        return listId?.let {
            preferences.getArrayList(
                    buildPrefKey(it, PREF_KEY_SUFFIX_LIST_PREVIOUS_ID_LIST), null
            ) { id -> id!! }
        }
    }

    /**
     * apply() returns Unit, so the elvis branch runs only when value is null; each call opens its
     * own editor and applies it.
     */
    private fun putOrRemoveInt(prefKey: String, value: Int?) {
        value?.let {
            preferences.edit().putInt(prefKey, it).apply()
        } ?: preferences.edit().remove(prefKey).apply()
    }

    private fun putOrRemoveString(prefKey: String, value: String?) {
        value?.let {
            preferences.edit().putString(prefKey, it).apply()
        } ?: preferences.edit().remove(prefKey).apply()
    }

    /**
     * Writes three keys through three separate editors; a null info removes all three, so a later
     * getMediaBrowserInfo falls back to the installed search.
     */
    fun saveMediaBrowserInfo(info: MediaBrowserInfo?) {
        putOrRemoveString(PREF_KEY_MEDIA_BROWSER_APP_NAME, info?.appName)
        putOrRemoveString(PREF_KEY_MEDIA_BROWSER_PACKAGE_NAME, info?.packageName)
        putOrRemoveString(PREF_KEY_MEDIA_BROWSER_SERVICE_NAME, info?.serviceName)
    }

    /**
     * The other fields default to null, so this also clears any saved app name and service name.
     */
    fun saveMediaBrowserPackageName(packageName: String) {
        saveMediaBrowserInfo(MediaBrowserInfo(packageName = packageName))
    }

    /**
     * contentType is a non-null Int here, so the key is always written, never removed; a null
     * listId writes nothing.
     */
    fun setListContentType(listId: String?, contentType: Int) {
        listId?.let {
            putOrRemoveInt(buildPrefKey(it, PREF_KEY_SUFFIX_LIST_CONTENT_TYPE), contentType)
        }
    }

    fun setListCurrentId(listId: String?, currentId: String?) {
        listId?.let {
            putOrRemoveString(buildPrefKey(it, PREF_KEY_SUFFIX_LIST_CURRENT_ID), currentId)
        }
    }

    fun setWidgetListPreviousIdList(listId: String?, previousIdList: List<String>) {
        listId?.let {
            val editor = preferences.edit()
            editor.putIterable(
                    buildPrefKey(it, PREF_KEY_SUFFIX_LIST_PREVIOUS_ID_LIST), previousIdList
            )
            editor.apply()
        }
    }

    private fun buildPrefKey(prefKey: String, suffix: String) = prefKey + suffix
}

const val PREF_KEY_MEDIA_BROWSER_APP_NAME = "media_browser_app_name"
const val PREF_KEY_MEDIA_BROWSER_PACKAGE_NAME = "media_browser_package_name"
const val PREF_KEY_MEDIA_BROWSER_SERVICE_NAME = "media_browser_service_name"

const val PREF_KEY_SUFFIX_LIST_CONTENT_TYPE = "_list_content_type"
const val PREF_KEY_SUFFIX_LIST_CURRENT_ID = "_list_current_id"
const val PREF_KEY_SUFFIX_LIST_PREVIOUS_ID_LIST = "_list_previous_id_list"
