/*
 * Defines the post data object that is moved between Android components through a Parcel, together
 * with two nested records for its comments and the source user. The Parcel constructors read
 * fields in exactly the order the matching writeToParcel methods write them, so the two must
 * always be changed together. Each class exposes a static CREATOR that the Android Parcel
 * framework calls to rebuild instances, and each one calls its Parcel constructor. The equals,
 * hashCode and toString methods are written out by hand and replace the ones the data class would
 * generate.
 */
package com.fenmevia.belribex.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Post record with 42 properties: user identity, counters kept as strings, 0/1 style flags kept as
 * Ints, media links, nested lists and a banner list.
 */
data class WorkBean
/**
 * The primary constructor is private, so outside code builds instances only through the
 * no-argument, single-string or Parcel constructors. banner is the only parameter with a default,
 * and the Parcel constructor depends on that default because it passes 41 values.
 */
private constructor(
    val sid: String?,
    val tid: String?,
    val uid: String,
    val nickName: String,
    val uAvatar: String,  //用户头像
    val tag: String,
    val vipInfo: VipInfo,  //用户权限信息
    val shortIntro: String?, //短简介
    val desc: String,
    val postTime: String, //帖子发表时间
    var isLike: Int,    //当前用户是否收藏
    var isFocus: Int, //是否关注
    var isSelectFocus: Int, //是否手动关注作者
    var likeCount: String,    //收藏总数
    val textCommentCount: String,    //评论总数数
    val collectCount: String?,    //收集总数数
    var isCollect: Int,    //是否收集
    val changeimgCommentCount: String?,    //整话评论总数数
    val mtype: String?,   //帖子类型
    //图片帖
    val purl: String?,   //生成的静态蒙版图-高品质
    val scale: String?, //蒙版比例 w/h
    val zipurl: String?,   //生成的静态蒙版图-低品质  (可能为空)
    val videourl: String?,   //原视频链接   (可能为空)

    //视频帖
    val videoViews: String?,   //(可能为空)
    val gifurl: String?,   //生成的gif地址链接   (可能为空)

    val fromUser: FromUserBean?,
    val commentList: List<CommentBean>?,
    val images: List<String>?,   //换图帖Big
    val thumbs: List<String>?,   //换图帖缩略图
    val topicList: List<Topic>?,   //活动列表
    val fromTopic: Topic?,    //原创活动
    val decoration: DecorationBean?,
    val thumb: String?,   //缩略图
    val count: String?,  //次数
    val blendMode: String,  //混合模式
    val blendModeValue: Int,  //混合模式数值
    val isFeatured: Int,   //首页推荐标识
    val stickerId: List<String>?,   //贴纸id
    val jumpContent: String?,   //跳转H5
    val csIds: MutableList<String>,   //选角id
    var casting_director_recommend_tule: String?,
    var banner: List<TabBanner>? = null,   //banner

    ) : Parcelable {
    // Builds an empty post: most strings are empty, Int flags are 0, and lists are empty.
    // fromUser, fromTopic, decoration and jumpContent are null, blendMode is "normal" and
    // blendModeValue is 1.
    constructor() : this(
        "", "", "", "", "", "", VipInfo(), "", "", "", 0
        , 0, 0, "", "", ""
        , 0, "", ""

        , "", "", "", "", "", "", null, emptyList(), emptyList(), emptyList()
        , emptyList(), null, null

        , "", "", "normal", 1, 0, emptyList(), null, mutableListOf()
        , ""
        , emptyList()
    )

    // Same defaults as the no-argument constructor, except that value is the 21st argument and
    // therefore becomes scale. For example, WorkBean("0.75") gives scale "0.75" and leaves purl
    // empty.
    constructor(value: String) : this(
        "", "", "", "", "", "", VipInfo(), "", "", "", 0
        , 0, 0, "", "", ""
        , 0, "", ""

        , "", value, "", "", "", "", null, emptyList(), emptyList(), emptyList()
        , emptyList(), null, null

        , "", "", "normal", 1, 0, emptyList(), null, mutableListOf()
        , ""
        , emptyList()
    )

    // Reads 41 values in the same order writeToParcel writes them, and banner falls back to null.
    // Every read marked with !! throws a NullPointerException if the parcel holds null at that
    // position, for example uid, nickName, vipInfo, blendMode or csIds.
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readParcelable<VipInfo>(VipInfo::class.java.classLoader)!!,
        source.readString(),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readParcelable<FromUserBean>(FromUserBean::class.java.classLoader),
        source.createTypedArrayList(CommentBean.CREATOR),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.createTypedArrayList(Topic.CREATOR),
        source.readParcelable<Topic>(Topic::class.java.classLoader),
        source.readParcelable<DecorationBean>(DecorationBean::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.createStringArrayList(),
        source.readString(),
        source.createStringArrayList()!!,
        source.readString()
    )

    // Returns 0 because no field holds a file descriptor.
    override fun describeContents() = 0

    // Write order is the wire format. Inserting, removing or reordering a line here without the
    // same change in the Parcel constructor shifts every later read onto the wrong field.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(sid)
        writeString(tid)
        writeString(uid)
        writeString(nickName)
        writeString(uAvatar)
        writeString(tag)
        // writeParcelable stores the class name before the data, which is why the reader passes a
        // class loader to readParcelable.
        writeParcelable(vipInfo, flags)
        writeString(shortIntro)
        writeString(desc)
        writeString(postTime)
        writeInt(isLike)
        writeInt(isFocus)
        writeInt(isSelectFocus)
        writeString(likeCount)
        writeString(textCommentCount)
        writeString(collectCount)
        writeInt(isCollect)
        writeString(changeimgCommentCount)
        writeString(mtype)
        //图片帖  黑白  彩画
        writeString(purl)
        writeString(scale)
        writeString(zipurl)
        writeString(videourl)
        //视频帖
        writeString(videoViews)
        writeString(gifurl)

        // A null fromUser, fromTopic or decoration is written as a null marker, and readParcelable
        // turns that marker back into null.
        writeParcelable(fromUser, flags)
        // writeTypedList writes -1 for a null list, and createTypedArrayList turns that back into
        // null, so nullable lists survive the round trip.
        writeTypedList(commentList)
        writeStringList(images)
        writeStringList(thumbs)
        writeTypedList(topicList)
        writeParcelable(fromTopic, flags)
        writeParcelable(decoration, flags)
        writeString(thumb)
        writeString(count)
        writeString(blendMode)
        writeInt(blendModeValue)
        writeInt(isFeatured)
        writeStringList(stickerId)
        writeString(jumpContent)
        // csIds is written last among the lists. The reader's !! relies on it never being null,
        // which holds because its type is non-null.
        writeStringList(csIds)
        // This is the final write, and banner is not written at all. An instance rebuilt from a
        // parcel therefore always has banner null.
        writeString(casting_director_recommend_tule)
    }

    // Compares every property, banner included, with ==, so lists compare element by element.
    // Because banner is not parceled, a rebuilt copy equals the original only when the original's
    // banner was null.
    override fun equals(other: Any?): Boolean {
        var result: Boolean = false
        if (this === other ||
            other is WorkBean &&
            sid == other.sid && tid == other.tid && uid == other.uid &&
            nickName == other.nickName && uAvatar == other.uAvatar &&
            tag == other.tag && vipInfo == other.vipInfo && shortIntro == other.shortIntro &&
            desc == other.desc && postTime == other.postTime && isLike == other.isLike &&
            isFocus == other.isFocus && isSelectFocus == other.isSelectFocus &&
            likeCount == other.likeCount && textCommentCount == other.textCommentCount &&
            collectCount == other.collectCount && isCollect == other.isCollect &&
            changeimgCommentCount == other.changeimgCommentCount && mtype == other.mtype &&
            purl == other.purl && scale == other.scale && zipurl == other.zipurl &&
            videourl == other.videourl && videoViews == other.videoViews &&
            gifurl == other.gifurl && fromUser == other.fromUser && commentList == other.commentList &&
            images == other.images && thumbs == other.thumbs && topicList == other.topicList &&
            fromTopic == other.fromTopic && decoration == other.decoration &&
            thumb == other.thumb && count == other.count && blendMode == other.blendMode &&
            blendModeValue == other.blendModeValue &&
            isFeatured == other.isFeatured &&
            stickerId == other.stickerId && jumpContent == other.jumpContent && csIds == other.csIds &&
            casting_director_recommend_tule == other.casting_director_recommend_tule &&
            banner == other.banner
        )
            result = true
        return result
    }

    // Uses the same properties as equals, so equal instances give equal hashes. Each step
    // multiplies the running value by 31 and adds the next field's hash, with null counting as 0.
    // Several of these fields are var, so changing isLike, likeCount or banner changes the hash of
    // an object already stored in a HashSet or HashMap key.
    override fun hashCode(): Int {
        var result = sid?.hashCode() ?: 0
        result = 31 * result + (tid?.hashCode() ?: 0)
        result = 31 * result + uid.hashCode()
        result = 31 * result + nickName.hashCode()
        result = 31 * result + uAvatar.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + vipInfo.hashCode()
        result = 31 * result + (shortIntro?.hashCode() ?: 0)
        result = 31 * result + desc.hashCode()
        result = 31 * result + postTime.hashCode()
        // Int flags are added as they are. For example, isLike 1 instead of 0 adds 1 at this step,
        // and that difference is then multiplied by 31 at each later step.
        result = 31 * result + isLike
        result = 31 * result + isFocus
        result = 31 * result + isSelectFocus
        result = 31 * result + likeCount.hashCode()
        result = 31 * result + textCommentCount.hashCode()
        result = 31 * result + (collectCount?.hashCode() ?: 0)
        result = 31 * result + isCollect
        result = 31 * result + (changeimgCommentCount?.hashCode() ?: 0)
        result = 31 * result + (mtype?.hashCode() ?: 0)
        result = 31 * result + (purl?.hashCode() ?: 0)
        result = 31 * result + (scale?.hashCode() ?: 0)
        result = 31 * result + (zipurl?.hashCode() ?: 0)
        result = 31 * result + (videourl?.hashCode() ?: 0)
        result = 31 * result + (videoViews?.hashCode() ?: 0)
        result = 31 * result + (gifurl?.hashCode() ?: 0)
        result = 31 * result + (fromUser?.hashCode() ?: 0)
        result = 31 * result + (commentList?.hashCode() ?: 0)
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (thumbs?.hashCode() ?: 0)
        result = 31 * result + (topicList?.hashCode() ?: 0)
        result = 31 * result + (fromTopic?.hashCode() ?: 0)
        result = 31 * result + (decoration?.hashCode() ?: 0)
        result = 31 * result + (thumb?.hashCode() ?: 0)
        result = 31 * result + (count?.hashCode() ?: 0)
        result = 31 * result + blendMode.hashCode()
        result = 31 * result + blendModeValue
        result = 31 * result + isFeatured
        result = 31 * result + (stickerId?.hashCode() ?: 0)
        result = 31 * result + (jumpContent?.hashCode() ?: 0)
        result = 31 * result + csIds.hashCode()
        result = 31 * result + (casting_director_recommend_tule?.hashCode() ?: 0)
        result = 31 * result + (banner?.hashCode() ?: 0)
        return result
    }

    // Lists every property by name. Nested beans, lists and vipInfo are printed through their own
    // toString.
    override fun toString(): String {
        return "WorkBean(sid=$sid, tid=$tid, uid=$uid, nickName=$nickName, uAvatar=$uAvatar, tag=$tag, vipInfo=$vipInfo, shortIntro=$shortIntro, desc=$desc, postTime=$postTime, isLike=$isLike, isFocus=$isFocus, isSelectFocus=$isSelectFocus, likeCount=$likeCount, textCommentCount=$textCommentCount, collectCount=$collectCount, isCollect=$isCollect, changeimgCommentCount=$changeimgCommentCount, mtype=$mtype, purl=$purl, scale=$scale, zipurl=$zipurl, videourl=$videourl, videoViews=$videoViews, gifurl=$gifurl, fromUser=$fromUser, commentList=$commentList, images=$images, thumbs=$thumbs, topicList=$topicList, fromTopic=$fromTopic, decoration=$decoration, thumb=$thumb, count=$count, blendMode=$blendMode, blendModeValue=$blendModeValue, isFeatured=$isFeatured, stickerId=$stickerId, jumpContent=$jumpContent, csIds=$csIds, casting_director_recommend_tule=$casting_director_recommend_tule, banner=$banner)"
    }

    // Comment entry inside a post. cid and uid must be present, while the commenter's and
    // replied-to user's names and the content may be null.
    data class CommentBean private constructor(
        val cid: String,
        val uid: String,   //评论者UID
        val nickName: String?,  //  评论者昵称
        val fuid: String?,
        val fuNickName: String?,
        val content: String?

    ) : Parcelable {
        /**
         * Its only non-private constructor reads the six strings in write order. A null cid or uid
         * in the parcel throws at the !! assertions.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        )

        override fun describeContents() = 0

        /**
         * Writes cid, uid, nickName, fuid, fuNickName and content in this order, which must match
         * the constructor above.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(cid)
            writeString(uid)
            writeString(nickName)
            writeString(fuid)
            writeString(fuNickName)
            writeString(content)
        }


        /**
         * Identity or type check followed by field-by-field comparison of all six properties.
         */
        override fun equals(other: Any?): Boolean {
            var result: Boolean = false

            if (this === other ||
                other is CommentBean &&
                cid == other.cid && uid == other.uid && nickName == other.nickName &&
                fuid == other.fuid && fuNickName == other.fuNickName && content == other.content
            )
                result = true
            return result
        }

        /**
         * Combines the six fields with the same multiply-by-31 scheme, counting null as 0.
         */
        override fun hashCode(): Int {
            var result = cid.hashCode()
            result = 31 * result + uid.hashCode()
            result = 31 * result + (nickName?.hashCode() ?: 0)
            result = 31 * result + (fuid?.hashCode() ?: 0)
            result = 31 * result + (fuNickName?.hashCode() ?: 0)
            result = 31 * result + (content?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CommentBean(cid=$cid, uid=$uid, nickName=$nickName, fuid=$fuid, fuNickName=$fuNickName, content=$content)"
        }


        /**
         * Static factory that the parcel framework uses, including from WorkBean's
         * createTypedArrayList(CommentBean.CREATOR).
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CommentBean> = object : Parcelable.Creator<CommentBean> {
                override fun createFromParcel(source: Parcel): CommentBean = CommentBean(source)
                // Returns an array of the requested size filled with nulls, for the framework to
                // fill.
                override fun newArray(size: Int): Array<CommentBean?> = arrayOfNulls(size)
            }
        }
    }

    // Source user of a post, holding two required strings.
    data class FromUserBean private constructor(
        val uid: String,
        val nickName: String
    ) :
        Parcelable {

        /**
         * Reads uid and then nickName. Either one being null in the parcel throws at the !!
         * assertion.
         */
        constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!
        )

        override fun describeContents() = 0

        /**
         * Writes uid before nickName, which must match the read order above.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(uid)
            writeString(nickName)
        }


        /**
         * Equal when it is the same object, or another FromUserBean with the same uid and
         * nickName.
         */
        override fun equals(other: Any?): Boolean {
            var result: Boolean = false

            if (this === other ||
                other is FromUserBean &&
                uid == other.uid && nickName == other.nickName
            )
                result = true
            return result
        }

        /**
         * Hash is 31 times uid's hash plus nickName's hash. For example, uid "a" (97) and nickName
         * "b" (98) give 31*97+98 = 3105.
         */
        override fun hashCode(): Int {
            var result = uid.hashCode()
            result = 31 * result + nickName.hashCode()
            return result
        }

        override fun toString(): String {
            return "FromUserBean(uid=$uid, nickName=$nickName)"
        }


        /**
         * Factory that WorkBean's readParcelable path reaches when it rebuilds fromUser.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<FromUserBean> = object : Parcelable.Creator<FromUserBean> {
                override fun createFromParcel(source: Parcel): FromUserBean = FromUserBean(source)
                override fun newArray(size: Int): Array<FromUserBean?> = arrayOfNulls(size)
            }
        }
    }

    // Static factory for whole posts. It is needed so that a WorkBean can be passed in an Intent
    // or Bundle and read back.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkBean> = object : Parcelable.Creator<WorkBean> {
            // Calls the Parcel constructor, so the missing banner comes back as null.
            override fun createFromParcel(source: Parcel): WorkBean = WorkBean(source)
            // Returns an array of the given size with every slot null.
            override fun newArray(size: Int): Array<WorkBean?> = arrayOfNulls(size)
        }
    }
}
