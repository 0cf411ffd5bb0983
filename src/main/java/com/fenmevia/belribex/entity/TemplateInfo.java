/*
 * Mutable description of a template. It holds ids, a thumbnail and an image, a nickname, a float
 * scale, a zip URL with its md5, and a collected flag. Values are stored as given; this class
 * neither fetches the zip nor compares the md5.
 */
package com.fenmevia.belribex.entity;

public class TemplateInfo {

    private String tid;
    private String thumb;
    private String templateId;
    private String nickName;
    private String image;
    /**
     * Primitive float, so it reads 0.0 until setScale is called.
     */
    private float scale;
    private String zipurl;
    private String md5;
    /**
     * Starts false. The accessors use the boolean bean style, isCollect and setCollect, rather
     * than getIsCollect.
     */
    private boolean isCollect = false;

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public String getZipurl() {
        return zipurl;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
