package com.quavotro

/**
 * App as the host starts it: the host gives it the folder of its native libraries and its
 * package file, which Robolectric leaves empty, and then App starts as it does on a device.
 */
class TestApp : App() {
    override fun onCreate() {
        applicationInfo.nativeLibraryDir = System.getProperty("quavotro.native.dir")
        applicationInfo.sourceDir = System.getProperty("quavotro.resources.apk")
        super.onCreate()
    }
}
