/*
 * Holds one label with its selection, default and edit flags and two position indexes, and makes
 * it Parcelable so it can pass between Android components; writeToParcel writes the fields and the
 * Parcel constructor, reached through CREATOR, reads them back.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

data class LabelListBean(var label_id:String?,var label:String?,var type:String?,var isSelect:Boolean,var isDefault:Boolean,var isEdit:Boolean,var superPosition:Int,var childPosition:Int):Parcelable{

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LabelListBean?> {
            override fun createFromParcel(`in`: Parcel): LabelListBean? {
                return LabelListBean(`in`)
            }

            override fun newArray(size: Int): Array<LabelListBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads must follow writeToParcel's exact order; moving a line would put values into the wrong
     * fields without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label_id)
        parcel.writeString(label)
        parcel.writeString(type)
        // Each flag goes out as 1 or 0 and reads back as true for any non-zero byte.
        parcel.writeByte(if (isSelect) 1 else 0)
        parcel.writeByte(if (isDefault) 1 else 0)
        parcel.writeByte(if (isEdit) 1 else 0)
        parcel.writeInt(superPosition)
        parcel.writeInt(childPosition)
    }

    override fun describeContents(): Int {
        return 0
    }

}
