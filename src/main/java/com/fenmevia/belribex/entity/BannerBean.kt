/*
 * Carries one banner entry as five non-null strings and passes it between Android components
 * through Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel constructor
 * reads them back in that same order; the framework reaches that constructor through CREATOR.
 * equals and hashCode use all five fields, so two instances with the same values match in sets and
 * maps.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

class BannerBean(val disbId: String,
                 val image: String,
                 val jumpType: String,
                 val jumpContent: String,
                 val bannerName: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(disbId)
        writeString(image)
        writeString(jumpType)
        writeString(jumpContent)
        writeString(bannerName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerBean> = object : Parcelable.Creator<BannerBean> {
            override fun createFromParcel(source: Parcel): BannerBean = BannerBean(source)
            override fun newArray(size: Int): Array<BannerBean?> = arrayOfNulls(size)
        }
    }

    /**
     * The reads must stay in the same order as writeToParcel. Each !! throws NullPointerException
     * if a string slot in the parcel holds null.
     */
    constructor(source: Parcel) : this(source.readString()!!, source.readString()!!, source.readString()!!,
            source.readString()!!, source.readString()!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerBean) return false
        return disbId == other.disbId &&
                image == other.image &&
                jumpType == other.jumpType &&
                jumpContent == other.jumpContent &&
                bannerName == other.bannerName
    }

    override fun hashCode(): Int {
        var result = disbId.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + jumpType.hashCode()
        result = 31 * result + jumpContent.hashCode()
        result = 31 * result + bannerName.hashCode()
        return result
    }

    override fun toString(): String {
        return "BannerBean(disbId=$disbId, image=$image, jumpType=$jumpType, jumpContent=$jumpContent, bannerName=$bannerName)"
    }


}
