/*
 * Holds six non-null update strings and carries them across Parcels. writeToParcel writes them in
 * a fixed order, the Parcel constructor reads them back in that order, and CREATOR rebuilds
 * instances.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

data class UpdateResult private constructor(val needUpdate:String,val forceUpdate:String,val version:String,
                        val description:String,val md5:String,val url:String) : Parcelable{

    /**
     * Each readString() is forced with !!, so a null in any slot throws NullPointerException.
     */
    constructor(source: Parcel) : this(source.readString()!!,source.readString()!!,source.readString()!!
            ,source.readString()!!,source.readString()!!,source.readString()!!)

    override fun describeContents() = 0

    /**
     * Keep this order equal to the read order in the Parcel constructor, or values land in the
     * wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(needUpdate)
        dest.writeString(forceUpdate)
        dest.writeString(version)
        dest.writeString(description)
        dest.writeString(md5)
        dest.writeString(url)
    }

    companion object {
        /**
         * This exposes CREATOR as a static field, which Parcelable unmarshalling looks up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateResult> = object : Parcelable.Creator<UpdateResult> {
            override fun createFromParcel(source: Parcel): UpdateResult = UpdateResult(source)
            override fun newArray(size: Int): Array<UpdateResult?> = arrayOfNulls(size)
        }
    }

}
