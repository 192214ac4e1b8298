/*
 * A playable folder entry: adds an optional media uri to FolderBrowserItem and offers a text key
 * built from title and subtitle. Unlike its base classes, its equality and hash also include the
 * bitmap, so two items with the same text and uris differ when their bitmaps differ. The parcel
 * form is the folder fields followed by mediaUri; the bitmap is not parcelled.
 */
package com.evlato.metadata.data.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

open class TrackBrowserItem :
    FolderBrowserItem {

    var mediaUri: Uri?

    constructor(
        mediaUri: Uri?,
        mediaId: String,
        coverUri: Uri?,
        bitmap: Bitmap?,
        title: CharSequence?,
        subtitle: CharSequence?,
        description: CharSequence?
    ) : super(mediaId, coverUri, bitmap, title, subtitle, description) {
        this.mediaUri = mediaUri
    }

    constructor(parcel: Parcel) : super(parcel) {
        // Read after mediaId, the order writeToParcel uses.
        mediaUri = parcel.readParcelable<Uri>(Uri::class.java.classLoader)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }

        other as TrackBrowserItem

        return if (mediaUri != other.mediaUri) {
            false
        } else {
            bitmap == other.bitmap
        }
    }

    /**
     * Null unless both title and subtitle are set. Example: title "Intro" and subtitle "Band" give
     * "Intro,Band".
     */
    val key: String? get() {
        return if (title != null && subtitle != null) {
            "$title,$subtitle"
        } else {
            null
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (mediaUri?.hashCode() ?: 0)
        // Includes bitmap to match equals.
        result = 31 * result + (bitmap?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(mediaUri, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TrackBrowserItem> {
            override fun createFromParcel(parcel: Parcel) =
                    TrackBrowserItem(parcel)

            override fun newArray(size: Int) =
                    arrayOfNulls<TrackBrowserItem>(size)
        }
    }
}
