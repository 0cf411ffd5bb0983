/*
 * Holds a topic's id, name, type and author details, and compares and hashes them by the values of
 * all seven fields. The setters are private, so callers outside the class can only read the
 * values.
 */
package com.fenmevia.belribex.entity

class TopicDetail {
    var topicId: String? = null
        private set
    var topicName: String? = null
        private set
    var type: String? = null
        private set
    var uid: String? = null
        private set
    var nickName: String? = null
        private set
    var uAvatar: String? = null
        private set
    var desc: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopicDetail) return false
        if (topicId != other.topicId) return false
        if (topicName != other.topicName) return false
        if (type != other.type) return false
        if (uid != other.uid) return false
        if (nickName != other.nickName) return false
        if (uAvatar != other.uAvatar) return false
        if (desc != other.desc) return false
        return true
    }

    /**
     * Folds each field in as 31 * result + hash, with null counting as 0. With every field null
     * the result is 0. With only desc set it is desc.hashCode() unchanged, because desc is folded
     * last. With only topicId set it is topicId.hashCode() times 31^6, wrapped to Int.
     */
    override fun hashCode(): Int {
        var result = topicId?.hashCode() ?: 0
        result = 31 * result + (topicName?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (uid?.hashCode() ?: 0)
        result = 31 * result + (nickName?.hashCode() ?: 0)
        result = 31 * result + (uAvatar?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TopicDetailResult(topicId=$topicId, topicName=$topicName, type=$type, uid=$uid, nickName=$nickName, uAvatar=$uAvatar, desc=$desc)"
    }
}
