/*
 * Extends BrowserItem with a mediaId. Equality needs the same exact class, the same base fields
 * and the same mediaId; the parcel form is the base fields followed by mediaId.
 */
package com.evlato.metadata.data.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

open class FolderBrowserItem :
    BrowserItem {

    var mediaId: String

    constructor(
        mediaId: String,
        coverUri: Uri?,
        bitmap: Bitmap?,
        title: CharSequence?,
        subtitle: CharSequence?,
        description: CharSequence?
    ) : super(coverUri, bitmap, title,subtitle, description) {
        this.mediaId = mediaId
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after the base fields, matching writeToParcel; the assertion throws if the parcel
        // holds null at this position.
        mediaId = parcel.readString()!!
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        // super.equals compares coverUri, title, subtitle and description.
        if (!super.equals(other)) {
            return false
        }

        other as FolderBrowserItem

        return mediaId == other.mediaId
    }

    override fun hashCode(): Int {
        // Combining the base hash with mediaId keeps hashCode consistent with equals, which checks
        // both.
        var result = super.hashCode()
        result = 31 * result + mediaId.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written after the base fields so subclasses can append their own fields after it.
        parcel.writeString(mediaId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FolderBrowserItem> {
            override fun createFromParcel(parcel: Parcel) =
                    FolderBrowserItem(parcel)

            override fun newArray(size: Int) =
                    arrayOfNulls<FolderBrowserItem>(size)
        }
    }
}
