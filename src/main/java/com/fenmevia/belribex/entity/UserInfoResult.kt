/*
 * Carries a user profile between Android components by flattening it into a Parcel and rebuilding
 * it. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them back
 * in that same order. Nested StickerBean lists go through their own creator, while VipInfo,
 * DecorationBean, LevelValue and TotalNumBean go through readParcelable. Adding, removing or
 * reordering a field means changing both sides together, or every later value is read from the
 * wrong slot.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * The primary constructor is private, so within the code shown instances are built only by the
 * Parcel constructor.
 */
data class UserInfoResult private constructor(
        val uid: String,
        var nickName: String,
        var uAvatar: String,
        val gender: String,
        val tag: String,
        val vipInfo: VipInfo?,
        var shortIntro: String?,
        var coverImage: String?,
        val focusCount: String,
        val followCount: String,
        val likeNum: String,
        var isFocus: Int,
        var isSelectFocus: Int,
        var birthday: String?,
        var province: String?,
        var city: String?,
        var address: String?,
        val pid: String,
        val wid: String,
        val isBindWb: Int,
        val isBindQq: Int,
        val isBindWx: Int,
        val isBindMp: Int,
        val isSetPwd: Int,
        val mobile: String?,
        val stickerList: List<StickerBean>?,
        val workList: List<WorkBean>?,
        val decoration: DecorationBean?,
        val user_identity: List<String>?,
        val user_level: LevelValue?,
        val casting_director_recommend_user: String?,
        val totalNum: TotalNumBean?
) : Parcelable {
    /**
     * Non-null String slots use !!, so a parcel holding null in any of them throws
     * NullPointerException here. Each readParcelable gets the nested class's own loader so that
     * type can be found.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readParcelable<VipInfo>(VipInfo::class.java.classLoader),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.createTypedArrayList(StickerBean.CREATOR),
            source.createTypedArrayList(WorkBean.CREATOR),
            source.readParcelable<DecorationBean>(DecorationBean::class.java.classLoader),
            source.createStringArrayList(),
            source.readParcelable<LevelValue>(LevelValue::class.java.classLoader),
            source.readString(),
            source.readParcelable<TotalNumBean>(TotalNumBean::class.java.classLoader)
    )

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents() = 0

    /**
     * with(dest) turns each line into a call on dest. Nullable strings and parcelables are written
     * as-is, since writeString and writeParcelable record null. flags is passed on to the nested
     * objects.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uid)
        writeString(nickName)
        writeString(uAvatar)
        writeString(gender)
        writeString(tag)
        writeParcelable(vipInfo, flags)
        writeString(shortIntro)
        writeString(coverImage)
        writeString(focusCount)
        writeString(followCount)
        writeString(likeNum)
        writeInt(isFocus)
        writeInt(isSelectFocus)
        writeString(birthday)
        writeString(province)
        writeString(city)
        writeString(address)
        writeString(pid)
        writeString(wid)
        writeInt(isBindWb)
        writeInt(isBindQq)
        writeInt(isBindWx)
        writeInt(isBindMp)
        writeInt(isSetPwd)
        writeString(mobile)
        // A null list is written as a length of -1, which createTypedArrayList in the Parcel
        // constructor turns back into null.
        writeTypedList(stickerList)
        writeTypedList(workList)
        writeParcelable(decoration, flags)
        // Pairs with createStringArrayList on the read side, which likewise keeps null as null.
        writeStringList(user_identity)
        writeParcelable(user_level, flags)
        writeString(casting_director_recommend_user)
        writeParcelable(totalNum, flags)
    }

    /**
     * A sticker entry of two non-null strings, stored as an item of stickerList and rebuilt
     * through CREATOR.
     */
    data class StickerBean private constructor(
            val sid: String,
            val thumb: String
    ) : Parcelable {
        /**
         * Reads sid then thumb, matching the write order below. A null in either slot throws.
         */
        constructor(source: Parcel) : this(
                source.readString()!!,
                source.readString()!!
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(sid)
            writeString(thumb)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<StickerBean> = object : Parcelable.Creator<StickerBean> {
                override fun createFromParcel(source: Parcel): StickerBean = StickerBean(source)
                override fun newArray(size: Int): Array<StickerBean?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds two counts as strings and is nested in the parent through writeParcelable and
     * readParcelable.
     */
    data class TotalNumBean private constructor(
            val work: String,
            val sticker: String
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(work)
            parcel.writeString(sticker)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<TotalNumBean> {
            override fun createFromParcel(parcel: Parcel): TotalNumBean {
                return TotalNumBean(parcel)
            }

            override fun newArray(size: Int): Array<TotalNumBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserInfoResult> = object : Parcelable.Creator<UserInfoResult> {
            override fun createFromParcel(source: Parcel): UserInfoResult = UserInfoResult(source)
            override fun newArray(size: Int): Array<UserInfoResult?> = arrayOfNulls(size)
        }
    }
}
