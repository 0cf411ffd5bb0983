/*
 * Holds a topic's id, name and type, plus a uid, nickname, avatar and description; every field may
 * be null.
 */
package com.fenmevia.belribex.entity

data class TopicDetailResult(val topicId: String?,
                             val topicName: String?,
                             val type: String?,
                             val uid: String?,
                             val nickName: String?,
                             val uAvatar: String?,
                             val desc: String?) {
}
