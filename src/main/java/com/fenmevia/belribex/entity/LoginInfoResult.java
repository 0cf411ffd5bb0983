/*
 * Holds the account data returned by a login, together with the membership record it points to
 * through vipPayInfoId. The membership object is either set directly or, once a DaoSession is
 * attached with setDaoSession, read on demand from that session's VipPayInfoDao. Without either,
 * it is null. clone and deepCopy give a field-by-field copy whose membership object is replaced by
 * its own copy, so the two results do not share it. The other members are plain accessors over the
 * fields.
 */
package com.fenmevia.belribex.entity;

/**
 * 登录返回数据 <br>
 */
public class LoginInfoResult implements Cloneable {
    /**
     * Transient session links that setDaoSession fills together. Object.clone copies them too, so
     * a clone stays attached to the same session.
     */
    private transient DaoSession daoSession;
    private transient LoginInfoResultDao myDao;
    private transient Long vipPayInfo__resolvedKey;
    private Long id;       //数据库中自定义主键id
    private String uid;     //用户的ID
    private String nickName;   //用户昵称
    private String uAvatar;    //用户头像
    private String gender;     //用户性别
    private String shortIntro; //个人简介
    private String token;      //登录认证
    private String expiration;
    private String refreshToken;
    private String filterVipPayVerification;
    /**
     * Key that getVipPayInfo uses for the session lookup. As a primitive it is 0 until a
     * constructor or setVipPayInfoId sets it, and setVipPayInfo does not change it.
     */
    private long vipPayInfoId;
    private VipPayInfo vipPayInfo;           //会员信息
    private String wid;
    private int isBindWb;      //是否已绑定新浪
    private int isBindQq;      //是否已绑定QQ
    private int isBindWx;      //是否已绑定微信
    private int isBindMp;      //是否已绑定手机
    private int isNew;      //是否为新用户

    /**
     * Prints identity, token and binding fields only. expiration, refreshToken,
     * filterVipPayVerification, vipPayInfoId and the membership object are left out, so results
     * that differ only there print the same.
     */
    @Override
    public String toString() {
        return "LoginInfoResult{" + "id=" + id + ", uid='" + uid + '\'' + ", nickName='" + nickName + '\'' +
                ", uAvatar='" + uAvatar + '\'' + ", gender='" + gender + '\'' + ", shortIntro='" + shortIntro + '\'' +
                ", token='" + token + '\'' + ", wid='" + wid + '\'' + ", isBindWb=" + isBindWb + ", isBindQq=" +
                isBindQq + ", isBindWx=" + isBindWx + ", isBindMp=" + isBindMp + ", isNew=" + isNew + '}';
    }

    public String getUAvatar() {
        return uAvatar;
    }

    public void setUAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getFilterVipPayVerification() {
        return filterVipPayVerification;
    }

    public void setFilterVipPayVerification(String filterVipPayVerification) {
        this.filterVipPayVerification = filterVipPayVerification;
    }

    public long getVipPayInfoId() {
        return vipPayInfoId;
    }

    public void setVipPayInfoId(long vipPayInfoId) {
        this.vipPayInfoId = vipPayInfoId;
    }

    /**
     * A set object takes precedence over the session. The session result is returned without being
     * stored in vipPayInfo, so each call repeats the lookup by vipPayInfoId. Null comes back when
     * no session is attached or it gives no DAO.
     */
    public VipPayInfo getVipPayInfo() {
        if (vipPayInfo != null) {
            return vipPayInfo;
        }
        // not set yet: load it from the attached session, if any
        if (daoSession != null) {
            VipPayInfoDao vipPayInfoDao = daoSession.getVipPayInfoDao();
            if (vipPayInfoDao != null) {
                return vipPayInfoDao.load(vipPayInfoId);
            }
        }
        return null;
    }

    public void setVipPayInfo(VipPayInfo vipPayInfo) {
        this.vipPayInfo = vipPayInfo;
    }

    /**
     * Constructor for the stored columns. isNew stays 0, vipPayInfo stays null and no session is
     * attached, so getVipPayInfo returns null until setDaoSession or setVipPayInfo is called.
     */
    public LoginInfoResult(Long id, String uid, String nickName, String uAvatar, String gender, String shortIntro,
                           String token, String expiration, String refreshToken, String filterVipPayVerification,
                           long vipPayInfoId, String wid, int isBindWb, int isBindQq, int isBindWx, int isBindMp) {
        this.id = id;
        this.uid = uid;
        this.nickName = nickName;
        this.uAvatar = uAvatar;
        this.gender = gender;
        this.shortIntro = shortIntro;
        this.token = token;
        this.expiration = expiration;
        this.refreshToken = refreshToken;
        this.filterVipPayVerification = filterVipPayVerification;
        this.vipPayInfoId = vipPayInfoId;
        this.wid = wid;
        this.isBindWb = isBindWb;
        this.isBindQq = isBindQq;
        this.isBindWx = isBindWx;
        this.isBindMp = isBindMp;
    }

    public LoginInfoResult() {
    }

    public LoginInfoResult(String token, String expiration, String refreshToken) {
        this.token = token;
        this.expiration = expiration;
        this.refreshToken = refreshToken;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * super.clone makes a shallow copy that shares every String, the session and the membership
     * object. getVipPayInfo is then called on the copy, so a never-set object is loaded through
     * the shared session. Whatever comes back is replaced by its copy(), which is stored only in
     * the copy's field. With no object and no session, the copy keeps null.
     */
    public final LoginInfoResult deepCopy() throws CloneNotSupportedException {
        LoginInfoResult result = (LoginInfoResult) super.clone();

        VipPayInfo vipPayInfo = result.getVipPayInfo();
        if (vipPayInfo != null) {
            result.setVipPayInfo(vipPayInfo.copy());
        }

        return result;
    }

    /**
     * Passing null clears both links. Otherwise myDao comes from the same session, so the two
     * always refer to one session.
     */
    public final void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLoginInfoResultDao() : null;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public int getIsBindWb() {
        return isBindWb;
    }

    public void setIsBindWb(int isBindWb) {
        this.isBindWb = isBindWb;
    }

    public int getIsBindQq() {
        return isBindQq;
    }

    public void setIsBindQq(int isBindQq) {
        this.isBindQq = isBindQq;
    }

    public int getIsBindWx() {
        return isBindWx;
    }

    public void setIsBindWx(int isBindWx) {
        this.isBindWx = isBindWx;
    }

    public int getIsBindMp() {
        return isBindMp;
    }

    public void setIsBindMp(int isBindMp) {
        this.isBindMp = isBindMp;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * Second spelling of the uAvatar accessors. getUAvatar and setUAvatar reach the same field, so
     * a value set through either is read through both.
     */
    public String getuAvatar() {
        return this.uAvatar;
    }

    public void setuAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getShortIntro() {
        return this.shortIntro;
    }

    public void setShortIntro(String shortIntro) {
        this.shortIntro = shortIntro;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
