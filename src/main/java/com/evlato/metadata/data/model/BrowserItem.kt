/*
 * A parcelable list entry with a cover uri, an optional bitmap and three text lines, and the base
 * of the folder, track and queue item types. Equality and hashing use coverUri, title, subtitle
 * and description and ignore bitmap. The bitmap is not written to the parcel, so an item read back
 * from a parcel always has a null bitmap, and its text fields come back as plain Strings.
 */
package com.evlato.metadata.data.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

open class BrowserItem(
    val coverUri: Uri?,
    var bitmap: Bitmap?,
    val title: CharSequence?,
    val subtitle: CharSequence?,
    val description: CharSequence?
) : Parcelable {

    /**
     * The read order must match writeToParcel: coverUri, title, subtitle, description.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(Uri::class.java.classLoader),
            null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing exact classes keeps a BrowserItem from equalling a subclass instance with the
        // same fields.
        if (javaClass != other?.javaClass) {
            return false
        }

        other as BrowserItem

        if (coverUri != other.coverUri) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (subtitle != other.subtitle) {
            return false
        }
        return description == other.description
    }

    override fun hashCode(): Int {
        // Uses the same four fields as equals, so equal items hash alike.
        var result = coverUri?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(coverUri, flags)
        parcel.writeString(title?.toString())
        parcel.writeString(subtitle?.toString())
        parcel.writeString(description?.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrowserItem> {
            override fun createFromParcel(parcel: Parcel) =
                    BrowserItem(parcel)

            override fun newArray(size: Int) =
                    arrayOfNulls<BrowserItem>(size)
        }
    }
}
