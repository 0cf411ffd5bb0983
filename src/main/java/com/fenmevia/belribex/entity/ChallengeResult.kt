/*
 * Models a response holding three nullable lists of challenge entries: voting, ongoing and
 * awarded. Each award entry nests its own list of content entries. The nested bean classes expose
 * read-only properties with private setters, and no shown member assigns them, so they stay null
 * unless set from outside the public API. Each bean hand-writes equals, hashCode and toString over
 * every field, so the outer data class's generated equality and hashing, which compare the lists,
 * compare beans by value and not by identity.
 */
package com.fenmevia.belribex.entity

/**
 * The primary constructor is private, so outside code can create an instance only through the
 * no-argument constructor below.
 */
data class ChallengeResult private constructor(
    val voting: List<VotingBean>?,
    val challengeing: List<ChallengeingBean>?,
    val awards: List<AwardBean>?
) {
    /**
     * Starts all three lists empty rather than null, so a freshly built instance has non-null
     * lists even though the property types allow null.
     */
    constructor() : this(listOf(), listOf(), listOf())

    class VotingBean {

        // Every property starts null and has a private setter, and nothing in this class writes to
        // it.
        var challengeId: String? = null
            private set
        var name: String? = null
            private set
        var deadline: String? = null
            private set
        var banner: String? = null
            private set
        var contentType: String? = null
            private set

        // Compares all five fields in declaration order and stops at the first mismatch, so two
        // beans whose fields are all null are equal.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VotingBean) return false
            if (challengeId != other.challengeId) return false
            if (name != other.name) return false
            if (deadline != other.deadline) return false
            if (banner != other.banner) return false
            if (contentType != other.contentType) return false
            return true
        }

        override fun hashCode(): Int {
            // A null field adds 0 to the hash. With only name set to hash h, the result is h, then
            // 31h, 961h and finally 29791h. Int overflow wraps silently.
            var result = challengeId?.hashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (deadline?.hashCode() ?: 0)
            result = 31 * result + (banner?.hashCode() ?: 0)
            result = 31 * result + (contentType?.hashCode() ?: 0)
            return result
        }


        override fun toString(): String {
            return "VotingBean(challengeId=$challengeId, name=$name, deadline=$deadline, banner=$banner, contentType=$contentType)"
        }


    }

    /**
     * Unlike VotingBean, this has preview and color instead of deadline and banner, and it adds
     * contentTypeName.
     */
    class ChallengeingBean {

        var challengeId: String? = null
            private set
        var name: String? = null
            private set
        var preview: String? = null
            private set
        var color: String? = null
            private set
        var contentType: String? = null
            private set
        var contentTypeName: String? = null
            private set

        /**
         * Same field-by-field comparison as VotingBean, over all six fields here.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChallengeingBean) return false
            if (challengeId != other.challengeId) return false
            if (name != other.name) return false
            if (preview != other.preview) return false
            if (color != other.color) return false
            if (contentType != other.contentType) return false
            if (contentTypeName != other.contentTypeName) return false
            return true
        }

        override fun hashCode(): Int {
            var result = challengeId?.hashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (preview?.hashCode() ?: 0)
            result = 31 * result + (color?.hashCode() ?: 0)
            result = 31 * result + (contentType?.hashCode() ?: 0)
            result = 31 * result + (contentTypeName?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ChallengeingBean(challengeId=$challengeId, name=$name, preview=$preview, color=$color, contentType=$contentType, contentTypeName=$contentTypeName)"
        }
    }


    /**
     * Combines challenge fields with the winner's uid and nickName and the winning contents. It is
     * the only bean here that holds another bean type.
     */
    class AwardBean {

        var challengeId: String? = null
            private set
        var name: String? = null
            private set
        var deadline: String? = null
            private set
        var color: String? = null
            private set
        var contentType: String? = null
            private set
        var contentTypeName: String? = null
            private set
        var uid: String? = null
            private set
        var nickName: String? = null
            private set
        var contentList: List<ContentBean>? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AwardBean) return false
            if (challengeId != other.challengeId) return false
            if (name != other.name) return false
            if (deadline != other.deadline) return false
            if (color != other.color) return false
            if (contentType != other.contentType) return false
            if (contentTypeName != other.contentTypeName) return false
            if (uid != other.uid) return false
            if (nickName != other.nickName) return false
            // List equality checks size and then compares elements pairwise in order using
            // ContentBean.equals, so the same contents in a different order make two awards
            // unequal.
            if (contentList != other.contentList) return false
            return true
        }

        override fun hashCode(): Int {
            var result = challengeId?.hashCode() ?: 0
            result = 31 * result + (name?.hashCode() ?: 0)
            result = 31 * result + (deadline?.hashCode() ?: 0)
            result = 31 * result + (color?.hashCode() ?: 0)
            result = 31 * result + (contentType?.hashCode() ?: 0)
            result = 31 * result + (contentTypeName?.hashCode() ?: 0)
            result = 31 * result + (uid?.hashCode() ?: 0)
            result = 31 * result + (nickName?.hashCode() ?: 0)
            // A List hashCode mixes the hashes of its elements, so this hash agrees with equals
            // only because ContentBean also overrides hashCode on its fields.
            result = 31 * result + (contentList?.hashCode() ?: 0)
            return result
        }


        override fun toString(): String {
            return "AwardBean(challengeId=$challengeId, name=$name, deadline=$deadline, color=$color, contentType=$contentType, contentTypeName=$contentTypeName, uid=$uid, nickName=$nickName, contentList=$contentList)"
        }
    }

    /**
     * One content item in an award's contentList. It pairs a thumbnail with its owner's uid,
     * nickName and avatar.
     */
    class ContentBean {

        var contentId: String? = null
            private set
        var thumb: String? = null
            private set
        var uid: String? = null
            private set
        var nickName: String? = null
            private set
        var uAvatar: String? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ContentBean) return false
            if (contentId != other.contentId) return false
            if (thumb != other.thumb) return false
            if (uid != other.uid) return false
            if (nickName != other.nickName) return false
            if (uAvatar != other.uAvatar) return false
            return true
        }

        override fun hashCode(): Int {
            // Seeded by contentId and then folded with the other four fields using the same
            // 31-multiplier scheme. When every field is null, the hash is 0.
            var result = contentId?.hashCode() ?: 0
            result = 31 * result + (thumb?.hashCode() ?: 0)
            result = 31 * result + (uid?.hashCode() ?: 0)
            result = 31 * result + (nickName?.hashCode() ?: 0)
            result = 31 * result + (uAvatar?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // Nested inside AwardBean.toString through the list's own toString, so an award's log
            // line shows every content item.
            return "ContentBean(contentId=$contentId, thumb=$thumb, uid=$uid, nickName=$nickName, uAvatar=$uAvatar)"
        }
    }
}
