package com.fenmevia.belribex.entity;

/**
 * Unread counters from the notice poll, kept per user (ownerId) in POLLING_RESULT through
 * PollingResultDao. nowTs is the server time of the poll and is not stored.
 */
public class PollingResult {
    private Long id;
    private int like;
    private int follower;
    private int comment;
    private int changeimg;
    private int mention;
    private int systemmsg;
    private String ownerId;
    private String nowTs;

    public PollingResult(Long id, int like, int follower, int comment, int changeimg, int mention,
            int systemmsg, String ownerId) {
        this.id = id;
        this.like = like;
        this.follower = follower;
        this.comment = comment;
        this.changeimg = changeimg;
        this.mention = mention;
        this.systemmsg = systemmsg;
        this.ownerId = ownerId;
    }

    public PollingResult() {
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getLike() { return like; }
    public void setLike(int like) { this.like = like; }
    public int getFollower() { return follower; }
    public void setFollower(int follower) { this.follower = follower; }
    public int getComment() { return comment; }
    public void setComment(int comment) { this.comment = comment; }
    public int getChangeimg() { return changeimg; }
    public void setChangeimg(int changeimg) { this.changeimg = changeimg; }
    public int getMention() { return mention; }
    public void setMention(int mention) { this.mention = mention; }
    public int getSystemmsg() { return systemmsg; }
    public void setSystemmsg(int systemmsg) { this.systemmsg = systemmsg; }
    public String getOwnerId() { return ownerId; }
    public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
    public String getNowTs() { return nowTs; }
    public void setNowTs(String nowTs) { this.nowTs = nowTs; }
}
