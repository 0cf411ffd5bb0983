/*
 * Holds a nullable work list, a nullable list of recommended users, and an integer index. All
 * three are read-only vals with defaults, set by no constructor. equals and hashCode compare all
 * three.
 */
package com.fenmevia.belribex.entity

class WorkResult {
    val recUserIndex: Int = 0
    val workList: List<Work>? = null
    val recUserList: List<UserInfoResult>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkResult) return false
        return recUserIndex == other.recUserIndex
                && workList == other.workList
                && recUserList == other.recUserList
    }

    override fun hashCode(): Int {
        // The hash starts from the index itself, and each null list adds 0 after the multiplier of
        // 31.
        var result = recUserIndex
        result = 31 * result + (workList?.hashCode() ?: 0)
        result = 31 * result + (recUserList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WorkResult(recUserIndex=${recUserIndex}, workList=$workList, recUserList=$recUserList)"
    }
}
