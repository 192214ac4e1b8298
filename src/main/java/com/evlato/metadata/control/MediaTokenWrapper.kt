/*
 * Holds an optional support-library session token and an optional framework session token, and
 * carries both across a Parcel. The parcel constructor reads in the same order that writeToParcel
 * writes, compat first and then framework, so changing either order breaks the other. matchesToken
 * checks a framework token against both held tokens.
 */
package com.evlato.metadata.control

import android.media.session.MediaSession
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.media.session.MediaSessionCompat

/**
 * Media Token wrapper that can hold a compat and a framework token
 */
class MediaTokenWrapper() :
    Parcelable {
    /**
     * Either token may be null; the no-argument constructor leaves both null.
     */
    private var compatToken: MediaSessionCompat.Token? = null
    private var frameworkToken: MediaSession.Token? = null

    constructor(
        compatToken: MediaSessionCompat.Token? = null,
        frameworkToken: MediaSession.Token? = null
    ) : this() {
        this.compatToken = compatToken
        this.frameworkToken = frameworkToken
    }

    /**
     * Each read passes its own type's class loader so the token class can be resolved.
     */
    constructor(parcel: Parcel) : this() {
        compatToken =
            parcel.readParcelable(MediaSessionCompat.Token::class.java.classLoader)
        frameworkToken =
            parcel.readParcelable(MediaSession.Token::class.java.classLoader)
    }

    fun getFrameworkToken() = frameworkToken

    fun getCompatToken() = compatToken

    /**
     * True when the token is the framework token that the compat token wraps, or the framework
     * token held.
     */
    fun matchesToken(token: MediaSession.Token) =
        compatToken?.token == token ||
                frameworkToken == token

    /**
     * Only the framework token can be replaced after construction.
     */
    fun setFrameworkToken(frameworkToken: MediaSession.Token) {
        this.frameworkToken = frameworkToken
    }

    override fun toString(): String =
        (compatToken?.hashCode() ?: frameworkToken?.hashCode()).toString()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null tokens are written too, and readParcelable returns them as null.
        parcel.writeParcelable(compatToken, flags)
        parcel.writeParcelable(frameworkToken, flags)
    }

    override fun describeContents() = 0

    class ParcelCreator : Parcelable.Creator<MediaTokenWrapper> {
        override fun createFromParcel(parcel: Parcel) = MediaTokenWrapper(parcel)

        override fun newArray(size: Int) = arrayOfNulls<MediaTokenWrapper>(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
