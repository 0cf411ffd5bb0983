/*
 * Holds one banner's id, name, image and jump_content and flattens them to a Parcel as four
 * strings in a fixed order. Unlike the other Parcelable entities here, its full constructor is
 * public, so callers can build filled instances directly.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

data class TabBanner(
    var id: String?,
    var name: String?,
    var image: String?,
    var jump_content: String?,
) : Parcelable {

    /**
     * Builds an instance with all four fields null; the public vars can be assigned later.
     */
    constructor() : this(null, null, null, null)

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(jump_content)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "TabBannerBean(id=$id, name=$name, image=$image, jump_content=$jump_content)"
    }

    companion object CREATOR : Parcelable.Creator<TabBanner> {
        override fun createFromParcel(parcel: Parcel): TabBanner {
            return TabBanner(parcel)
        }

        override fun newArray(size: Int): Array<TabBanner?> {
            return arrayOfNulls(size)
        }
    }


}
