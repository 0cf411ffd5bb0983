/*
 * Holds one notice record: the acting user (uid, nickName, uAvatar), the content it concerns
 * (contentType, contentId, thumb, commentContent), jump fields, and links by id to a VIP record
 * and a decoration record. The decoration is resolved the way LoginInfoResult resolves its
 * membership: a set object first, else a load by decorationId from an attached DaoSession. The VIP
 * object has no such fallback and is returned only as set. The TYPE_ constants are the ints 0 to
 * 4, while setType and the constructor store any int without checking it against them.
 */
package com.fenmevia.belribex.entity;

public class Notice {

    public static final int TYPE_LIKE = 0;
    public static final int TYPE_FOLLOW = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_FORK = 3;
    public static final int TYPE_MENTION = 4;

    /**
     * getDecoration consults daoSession for lazy loading. setDaoSession sets daoSession and myDao
     * together.
     */
    private transient DaoSession daoSession;
    private transient Long decoration__resolvedKey;
    private transient NoticeResultDao myDao;
    private transient Long vipInfo__resolvedKey;
    private Long id;
    private String msgId;
    private String contentType;
    private String contentId;
    private String subjectType;
    private String uid;
    private String nickName;
    private String uAvatar;
    private String tag;
    /**
     * vipInfoId and decorationId are primitives, so they stay 0 after the no-argument constructor
     * unless set. getDecoration then looks up key 0.
     */
    private long vipInfoId;
    private VipInfo vipInfo;
    private String thumb;
    private String commentContent;
    private String postTime;
    private int isFocus;
    private String content;
    private String jumpType;
    private String jumpContent;
    private long decorationId;
    private DecorationBean decoration;
    private int type;
    private String ownerId;

    /**
     * Takes the ids of the VIP and decoration records but not the objects. After construction
     * getVipInfo returns null, and getDecoration can only resolve through a session.
     */
    public Notice(Long id, String msgId, String contentType, String contentId, String subjectType, String uid,
                        String nickName, String uAvatar, String tag, long vipInfoId, String thumb, String commentContent,
                        String postTime, int isFocus, String content, String jumpType, String jumpContent, long decorationId,
                        int type, String ownerId) {
        this.id = id;
        this.msgId = msgId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.subjectType = subjectType;
        this.uid = uid;
        this.nickName = nickName;
        this.uAvatar = uAvatar;
        this.tag = tag;
        this.vipInfoId = vipInfoId;
        this.thumb = thumb;
        this.commentContent = commentContent;
        this.postTime = postTime;
        this.isFocus = isFocus;
        this.content = content;
        this.jumpType = jumpType;
        this.jumpContent = jumpContent;
        this.decorationId = decorationId;
        this.type = type;
        this.ownerId = ownerId;
    }

    public Notice() {
    }

    public Long getId() {
        return this.id;
    }

    public long getVipInfoId() {
        return vipInfoId;
    }

    public void setVipInfoId(long vipInfoId) {
        this.vipInfoId = vipInfoId;
    }

    public long getDecorationId() {
        return decorationId;
    }

    public void setDecorationId(long decorationId) {
        this.decorationId = decorationId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return this.contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getSubjectType() {
        return this.subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUAvatar() {
        return this.uAvatar;
    }

    public void setUAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns only the stored object and never consults the session, unlike getDecoration. It
     * stays null until setVipInfo is called, even when vipInfoId is set.
     */
    public VipInfo getVipInfo() {
        return this.vipInfo;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    public String getThumb() {
        return this.thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCommentContent() {
        return this.commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getPostTime() {
        return this.postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getIsFocus() {
        return this.isFocus;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJumpType() {
        return this.jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpContent() {
        return this.jumpContent;
    }

    public void setJumpContent(String jumpContent) {
        this.jumpContent = jumpContent;
    }

    /**
     * The loaded object is returned without being kept in decoration, so each call without a set
     * object repeats the lookup by decorationId. Null results when no session or DAO is available.
     */
    public DecorationBean getDecoration() {
        if (decoration != null) {
            return decoration;
        }
        // not set yet: load it from the attached session, if any
        if (daoSession != null) {
            DecorationBeanDao decorationBeanDao = daoSession.getDecorationBeanDao();
            if (decorationBeanDao != null) {
                return decorationBeanDao.load(decorationId);
            }
        }
        return null;
    }

    /**
     * A set object takes precedence over the session lookup. decorationId is left as it was.
     */
    public void setDecoration(DecorationBean decoration) {
        this.decoration = decoration;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * The DAO kept here comes from getNoticeResultDao. Passing null clears both links and turns
     * getDecoration back into a plain field read.
     */
    public final void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNoticeResultDao() : null;
    }
}
