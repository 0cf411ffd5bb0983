/*
 * Holds the login result for one user: identity and profile text, token, expiration and refresh
 * token, four isBind ints, first-login and password flags, and optional pay info. clone and
 * deepCopy both make a shallow Object copy and then swap in vipPayInfo.copy(), so only that
 * reference is replaced; every other field is shared as Object.clone leaves it. getVipPayInfo
 * returns the field when set and otherwise asks the daoSession's VipPayInfoDao to load the record
 * keyed by vipPayInfoId, returning null when there is no session or DAO.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

/**
 * desc： 登录信息返回bean
 */
public class LoginInfo implements Cloneable  {

    /**
     * id is a boxed Long so it can be null, as the three-argument constructor leaves it.
     */
    private Long id;
    private String uid;
    private String nickName;
    private String uAvatar;
    private String gender;
    private String shortIntro;
    private String token;
    private String expiration;
    private String refreshToken;
    private String wid;

    /**
     * The four isBind ints default to 0 and are set only by the long constructor or their setters;
     * the code gives no meaning to other values.
     */
    private int isBindWb ;
    private int isBindQq ;
    private int isBindWx ;
    private int isBindMp ;
    /**
     * isNew, mobile, isSetPwd, user_identity and vipPayInfo are set by neither constructor and
     * stay at 0 or null until their setters run.
     */
    private int isNew ; //是否第一次登录
    private String mobile ; //手机号
    private String isSetPwd; //是否设置密码
    private List<String> user_identity;//用户身份
    private String filterVipPayVerification;//是否可以使用

    /**
     * vipPayInfoId is the key getVipPayInfo passes to the DAO when vipPayInfo is null; it is 0
     * after the three-argument or no-argument constructor.
     */
    private long vipPayInfoId;//支付返回id
    private VipPayInfo vipPayInfo;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field as it is, including the transient daoSession and myDao,
        // since transient only affects Java serialization, not Object.clone.
        LoginInfo newObj = (LoginInfo) super.clone();
        // Calling the getter rather than reading the field means that when vipPayInfo is null but
        // the copied daoSession has a DAO, the clone receives a copy of the loaded record instead
        // of staying null.
        VipPayInfo vipPayInfo = newObj.getVipPayInfo();
        if (vipPayInfo != null) {
            newObj.setVipPayInfo(vipPayInfo.copy());
        }
        return newObj;
    }

    /**
     * Runs the same steps as clone but returns LoginInfo, so callers need no cast from Object;
     * super.clone cannot throw here because the class implements Cloneable.
     */
    public final LoginInfo deepCopy() throws CloneNotSupportedException {
        LoginInfo newObj = (LoginInfo) super.clone();
        VipPayInfo vipPayInfo = newObj.getVipPayInfo();
        if (vipPayInfo != null) {
            newObj.setVipPayInfo(vipPayInfo.copy());
        }
        return newObj;
    }

    /**
     * Argument order matters: filterVipPayVerification and vipPayInfoId come before wid, and the
     * isBind ints come last in Wb, Qq, Wx, Mp order; swapping two String arguments still compiles.
     */
    public LoginInfo(Long id, String uid, String nickName, String uAvatar,
            String gender, String shortIntro, String token, String expiration,
            String refreshToken, String filterVipPayVerification, long vipPayInfoId, String wid,
            int isBindWb, int isBindQq, int isBindWx, int isBindMp) {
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

    /**
     * Builds an object holding only the three token values; every other constructor field is set
     * explicitly to null or 0, the same as the field defaults.
     */
    public LoginInfo(String token, String expiration, String refreshToken) {
        this.id = null;
        this.uid = null;
        this.nickName = null;
        this.uAvatar = null;
        this.gender = null;
        this.shortIntro = null;
        this.token = token;
        this.expiration = expiration;
        this.refreshToken = refreshToken;
        this.filterVipPayVerification = null;
        this.vipPayInfoId = 0L;
        this.wid = null;
        this.isBindWb = 0;
        this.isBindQq = 0;
        this.isBindWx = 0;
        this.isBindMp = 0;
    }

    /**
     * Leaves every field at its default, so all values come from setters.
     */
    public LoginInfo() {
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
     * getuAvatar/setuAvatar and getUAvatar/setUAvatar further down both read and write the same
     * uAvatar field, so changes show through either pair.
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

    public String getWid() {
        return this.wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public int getIsBindWb() {
        return this.isBindWb;
    }

    public void setIsBindWb(int isBindWb) {
        this.isBindWb = isBindWb;
    }

    public int getIsBindQq() {
        return this.isBindQq;
    }

    public void setIsBindQq(int isBindQq) {
        this.isBindQq = isBindQq;
    }

    public int getIsBindWx() {
        return this.isBindWx;
    }

    public void setIsBindWx(int isBindWx) {
        this.isBindWx = isBindWx;
    }

    public int getIsBindMp() {
        return this.isBindMp;
    }

    public void setIsBindMp(int isBindMp) {
        this.isBindMp = isBindMp;
    }

    public int getIsNew() {
        return this.isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIsSetPwd() {
        return isSetPwd;
    }

    public void setIsSetPwd(String isSetPwd) {
        this.isSetPwd = isSetPwd;
    }

    @Override
    public String toString() {
        return "LoginInfoResult{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", uAvatar='" + uAvatar + '\'' +
                ", gender='" + gender + '\'' +
                ", shortIntro='" + shortIntro + '\'' +
                ", token='" + token + '\'' +
                ", wid='" + wid + '\'' +
                ", isBindWb=" + isBindWb +
                ", isBindQq=" + isBindQq +
                ", isBindWx=" + isBindWx +
                ", isBindMp=" + isBindMp +
                ", isNew=" + isNew +
                '}';
    }

    public List<String> getUser_identity() {
        return user_identity;
    }

    public void setUser_identity(List<String> user_identity) {
        this.user_identity = user_identity;
    }




    public String getUAvatar() {
        return this.uAvatar;
    }




    public void setUAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public String getExpiration() {
        return this.expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getFilterVipPayVerification() {
        return this.filterVipPayVerification;
    }

    public void setFilterVipPayVerification(String filterVipPayVerification) {
        this.filterVipPayVerification = filterVipPayVerification;
    }

    public long getVipPayInfoId() {
        return this.vipPayInfoId;
    }

    public void setVipPayInfoId(long vipPayInfoId) {
        this.vipPayInfoId = vipPayInfoId;
    }

    /** Returns the set pay info, or loads it by id through the session's DAO. */
    public VipPayInfo getVipPayInfo() {
        // A set field wins; a loaded record is returned but not stored, so each later call with a
        // null field goes back to the DAO.
        if (vipPayInfo != null){
            return vipPayInfo;
        }
        if (daoSession != null) {
            VipPayInfoDao daoVip = daoSession.getVipPayInfoDao();
            if (daoVip != null){
                // Whatever load returns for this key, including for the default key 0, is cast to
                // VipPayInfo and passed back unchanged.
                return (VipPayInfo) daoVip.load(vipPayInfoId);
            }
        }
        return null;
    }

    public void setVipPayInfo(VipPayInfo vipPayInfo) {
        this.vipPayInfo = vipPayInfo;
    }


    /**
     * Package-private and transient; while daoSession is null, getVipPayInfo can only return the
     * set field or null.
     */
    transient DaoSession daoSession;

    transient LoginInfoResultDao myDao;

}
