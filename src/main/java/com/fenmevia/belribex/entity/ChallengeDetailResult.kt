/*
 * Describes one challenge: text fields, two integer counters, and a list of participation entries,
 * each with four optional strings. Every property has a private setter, so other code only reads
 * it. The strings default to null and the counters to 0. equals compares all twelve fields,
 * including the participation list element by element through ParticipationBean.equals, and
 * hashCode folds in the same twelve fields in declaration order.
 */
package com.fenmevia.belribex.entity

class ChallengeDetailResult {

    var challengeId: String? = null
        private set
    var name: String? = null
        private set
    var banner: String? = null
        private set
    var desc: String? = null
        private set
    var award: String? = null
        private set
    /**
     * This is a non-null Int, so it defaults to 0 when never assigned rather than being null.
     */
    var participants: Int = 0
        private set
    var deadline: String? = null
        private set
    var status: String? = null
        private set
    var jumpContent: String? = null
        private set
    var contentType: String? = null
        private set
    /**
     * This is also a non-null counter with a default of 0, kept apart from the nullable strings.
     */
    var leftChances: Int = 0
        private set
    var participation: List<ParticipationBean>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChallengeDetailResult) return false
        return challengeId == other.challengeId &&
                name == other.name &&
                banner == other.banner &&
                desc == other.desc &&
                award == other.award &&
                participants == other.participants &&
                deadline == other.deadline &&
                status == other.status &&
                jumpContent == other.jumpContent &&
                contentType == other.contentType &&
                leftChances == other.leftChances &&
                participation == other.participation
    }

    override fun hashCode(): Int {
        var result = challengeId?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (banner?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (award?.hashCode() ?: 0)
        // Int fields go in directly with no null check. If every earlier field is null, the result
        // here equals participants, for example 3. Later multiplications can wrap around, as Int
        // arithmetic does on overflow.
        result = 31 * result + participants
        result = 31 * result + (deadline?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (jumpContent?.hashCode() ?: 0)
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + leftChances
        result = 31 * result + (participation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ChallengeDetailResult(challengeId=$challengeId, name=$name, banner=$banner, desc=$desc, award=$award, participants=$participants, deadline=$deadline, status=$status, jumpContent=$jumpContent, contentType=$contentType, leftChances=$leftChances, participation=$participation)"
    }


    /**
     * Each entry is compared and hashed on all four strings, and null counts as 0 in hashCode.
     */
    class ParticipationBean {
        var contentId: String? = null
            private set
        var thumb: String? = null
            private set
        var image: String? = null
            private set
        var status: String? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ParticipationBean) return false
            return contentId == other.contentId &&
                    thumb == other.thumb &&
                    image == other.image &&
                    status == other.status
        }

        override fun hashCode(): Int {
            var result = contentId?.hashCode() ?: 0
            result = 31 * result + (thumb?.hashCode() ?: 0)
            result = 31 * result + (image?.hashCode() ?: 0)
            result = 31 * result + (status?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ParticipationBean(contentId=$contentId, thumb=$thumb, image=$image, status=$status)"
        }
    }
}
