/*
 * Holds a type, its typeName and a labelList, and lets Android pass them between components
 * through a Parcel. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them. The CREATOR companion rebuilds instances from that stream.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

data class StickerTagList private constructor(
    var type: String?, var typeName: String?,
    var labelList: List<LabelListBean?>?
) : Parcelable {

    constructor() : this(null, null, null)

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(LabelListBean.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(typeName)
        // A null labelList is written as a marker that createTypedArrayList reads back as null, so
        // null survives the round trip.
        parcel.writeTypedList(labelList)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "StickerTagStringList(type=$type, typeName=$typeName, labelList=$labelList)"
    }

    companion object CREATOR : Parcelable.Creator<StickerTagList> {
        override fun createFromParcel(parcel: Parcel): StickerTagList {
            return StickerTagList(parcel)
        }

        override fun newArray(size: Int): Array<StickerTagList?> {
            return arrayOfNulls(size)
        }
    }


}
