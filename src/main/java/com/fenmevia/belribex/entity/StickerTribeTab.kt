/*
 * Wraps a nullable list of Tab so it can travel through a Parcel, with each Tab written and read
 * by Tab's own parcel code through Tab.CREATOR.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

data class StickerTribeTab private constructor(
    var tab: List<Tab>?
) : Parcelable {

    constructor() : this(null)

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(Tab.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(tab)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "StickerTribeTabResult(tab=$tab)"
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * to unparcel it.
     */
    companion object CREATOR : Parcelable.Creator<StickerTribeTab> {
        override fun createFromParcel(parcel: Parcel): StickerTribeTab {
            return StickerTribeTab(parcel)
        }

        override fun newArray(size: Int): Array<StickerTribeTab?> {
            return arrayOfNulls(size)
        }
    }


}
