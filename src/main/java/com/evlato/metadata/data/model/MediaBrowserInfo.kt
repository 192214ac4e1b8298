/*
 * Identifies a media browser app by package name, with optional app name, service name and icon.
 * Two infos are equal when their package names match, whatever their other fields; a null package
 * name hashes to 0. Only the three strings are parcelled, so the icon is lost and comes back null.
 */
package com.evlato.metadata.data.model

import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

class MediaBrowserInfo(
    val appName: String? = null,
    val packageName: String? = null,
    val serviceName: String? = null,
    val icon: Drawable? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (MediaBrowserInfo::class.java != other?.javaClass) {
            return false
        }
        other as MediaBrowserInfo

        return packageName == other.packageName
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }

    /**
     * The icon is left out of the text.
     */
    override fun toString(): String {
        return "MediaBrowserInfo(appName=$appName, packageName=$packageName, " +
                "serviceName=$serviceName)"
    }

    /**
     * The write order appName, packageName, serviceName must match the three reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) =
            with(parcel) {
                parcel.writeString(appName)
                parcel.writeString(packageName)
                parcel.writeString(serviceName)
            }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaBrowserInfo> {
            override fun createFromParcel(parcel: Parcel) =
                    MediaBrowserInfo(parcel)

            override fun newArray(size: Int) =
                    arrayOfNulls<MediaBrowserInfo>(size)
        }
    }
}
