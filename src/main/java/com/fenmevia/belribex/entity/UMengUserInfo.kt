/*
 * Holds a user's uid, name, gender and icon URL, all non-null, as an immutable value.
 */
package com.fenmevia.belribex.entity

data class UMengUserInfo(
    val uid: String, val name: String, val gender: String,
    val iconurl: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UMengUserInfo) return false
        if (uid != other.uid) return false
        if (name != other.name) return false
        if (gender != other.gender) return false
        if (iconurl != other.iconurl) return false
        return true
    }

    /**
     * Replaces the generated hashCode with the same 31-fold over all four fields, so equals and
     * hashCode stay consistent; toString and copy remain generated.
     */
    override fun hashCode(): Int {
        var result = uid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + gender.hashCode()
        result = 31 * result + iconurl.hashCode()
        return result
    }
}
