/*
 * A track entry that also carries a queue id, the most specific of the browser item types. It adds
 * queueId to TrackBrowserItem's equality, hashing and parcel form. Two queue items are equal only
 * when every inherited field, the bitmap included, and the queueId match.
 */
package com.evlato.metadata.data.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

class QueueBrowserItem :
    TrackBrowserItem {

    var queueId: Long

    constructor(
        mediaUri: Uri?,
        queueId: Long,
        mediaId: String,
        coverUri: Uri?,
        bitmap: Bitmap?,
        title: CharSequence?,
        subtitle: CharSequence?,
        description: CharSequence?
    ) : super(mediaUri, mediaId, coverUri, bitmap, title, subtitle, description) {
        this.queueId = queueId
    }

    /**
     * The parcel holds the base fields, mediaId and mediaUri, then queueId last, matching
     * writeToParcel.
     */
    constructor(parcel: Parcel) : super(parcel) {
        queueId = parcel.readLong()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // A TrackBrowserItem with the same fields never equals a QueueBrowserItem, because the
        // exact classes are compared first.
        if (QueueBrowserItem::class.java != other?.javaClass) {
            return false
        }
        // super.equals also checks mediaUri, bitmap, mediaId and the base fields.
        if (!super.equals(other)) {
            return false
        }
        other as QueueBrowserItem

        return queueId == other.queueId
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Mixing in queueId keeps hashCode in step with equals; items that differ only in queueId
        // usually hash apart.
        result = 31 * result + queueId.hashCode()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Written last, after mediaUri, so it lines up with the final readLong.
        parcel.writeLong(queueId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QueueBrowserItem> {
            override fun createFromParcel(parcel: Parcel) =
                    QueueBrowserItem(parcel)

            override fun newArray(size: Int) =
                    arrayOfNulls<QueueBrowserItem>(size)
        }
    }
}
