package com.fenmevia.belribex.entity;

/** A cut-and-paste template (template/category/{id}); scale is width / height. */
public class Template {
    private String templateId;
    private String image;
    private String thumb;
    private String zipurl;
    private float scale;

    public String getTemplateId() { return templateId; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getZipurl() { return zipurl; }
    public void setZipurl(String zipurl) { this.zipurl = zipurl; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
}
