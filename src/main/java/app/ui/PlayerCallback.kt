package app.ui

/**
 * The permission screen's three button clicks: notification access, storage and overlay.
 */
interface PlayerCallback {
    fun onNotificationAccessClick()

    fun onOverlayPermissionClick()

    fun onStoragePermissionClick()
}
