/*
 * Holds one challenge entry as non-null strings plus an integer isVote flag, and sends it between
 * Android components as a Parcelable. The Parcel constructor first runs the no-argument
 * constructor to set the defaults, then overwrites every field in the exact order that
 * writeToParcel writes them. isVote is the only property that other code can change; the rest have
 * private setters. equals and hashCode cover all nine fields.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

class ChallengeWorkResult() : Parcelable {

    /**
     * Calling this() first makes sure every property has its default before the parcel values
     * replace it.
     */
    constructor(source: Parcel) : this() {
        // Each !! throws NullPointerException if that string slot in the parcel holds null.
        challengeContentId = source.readString()!!
        thumb = source.readString()!!
        image = source.readString()!!
        scale = source.readString()!!
        // isVote is read with readInt in the fifth position, matching writeInt in writeToParcel.
        // Changing either side alone would shift every field after it.
        isVote = source.readInt()
        uid = source.readString()!!
        nickName = source.readString()!!
        contentType = source.readString()!!
        contentId = source.readString()!!
    }

    var challengeContentId: String = ""
        private set
    var thumb: String = ""
        private set
    var image: String = ""
        private set
    /**
     * scale is kept as a string with a default of "1.0" rather than as a number.
     */
    var scale: String = "1.0"
        private set
    var isVote: Int = 0
    var uid: String = ""
        private set
    var nickName: String = ""
        private set
    var contentType: String = ""
        private set
    var contentId: String = ""
        private set

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(challengeContentId)
        dest.writeString(thumb)
        dest.writeString(image)
        dest.writeString(scale)
        dest.writeInt(isVote)
        dest.writeString(uid)
        dest.writeString(nickName)
        dest.writeString(contentType)
        dest.writeString(contentId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChallengeWorkResult) return false
        return challengeContentId == other.challengeContentId &&
                thumb == other.thumb &&
                image == other.image &&
                scale == other.scale &&
                isVote == other.isVote &&
                uid == other.uid &&
                nickName == other.nickName &&
                contentType == other.contentType &&
                contentId == other.contentId
    }

    override fun hashCode(): Int {
        var result = challengeContentId.hashCode()
        result = 31 * result + thumb.hashCode()
        result = 31 * result + image.hashCode()
        result = 31 * result + scale.hashCode()
        result = 31 * result + isVote
        result = 31 * result + uid.hashCode()
        result = 31 * result + nickName.hashCode()
        result = 31 * result + contentType.hashCode()
        result = 31 * result + contentId.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChallengeWorkResult(challengeContentId=$challengeContentId, thumb=$thumb, image=$image, scale=$scale, isVote=$isVote, uid=$uid, nickName=$nickName, contentType=$contentType, contentId=$contentId)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChallengeWorkResult> = object : Parcelable.Creator<ChallengeWorkResult> {
            override fun createFromParcel(source: Parcel): ChallengeWorkResult {
                return ChallengeWorkResult(source)
            }

            override fun newArray(size: Int): Array<ChallengeWorkResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
