/*
 * Describes one tab: its id, name, status, sort value, category id and an optional banner list,
 * passed between Android components through a Parcel. Data-class equality covers all six
 * properties, and comparing banner lists falls through to TabBanner's own value equality, element
 * by element.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

data class Tab private constructor(
    var id: String?,
    var tab_name: String?,
    var status: String?,
    var sort: String?,
    var sticker_clan_tab_category_id: String?,
    var banner: ArrayList<TabBanner?>?
) : Parcelable {

    constructor() : this(null, null, null, null, null, null)

    /**
     * The five strings must be read in the same order that writeToParcel writes them; swapping two
     * would silently put each value into the other's property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(TabBanner.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tab_name)
        parcel.writeString(status)
        parcel.writeString(sort)
        parcel.writeString(sticker_clan_tab_category_id)
        parcel.writeTypedList(banner)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TabBean(id=$id, tab_name=$tab_name, status=$status, sort=$sort, sticker_clan_tab_category_id=$sticker_clan_tab_category_id, banner=$banner)"
    }

    companion object CREATOR : Parcelable.Creator<Tab> {
        override fun createFromParcel(parcel: Parcel): Tab {
            return Tab(parcel)
        }

        override fun newArray(size: Int): Array<Tab?> {
            return arrayOfNulls(size)
        }
    }


}
