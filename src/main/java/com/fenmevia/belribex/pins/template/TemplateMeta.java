/*
 * Plain holder for a preview list, a tip, a url and an md5 string, with a getter and setter for
 * each and no validation of any value.
 */
package com.fenmevia.belribex.pins.template;

import java.util.List;

public final class TemplateMeta {
    /**
     * The getter returns this same list instance, so a caller who changes it changes the stored
     * value.
     */
    private List<String> previewList;
    private String tip;
    private String url;
    private String md5;

    public final List<String> getPreviewList() {
        return previewList;
    }

    public final void setPreviewList(List<String> previewList) {
        this.previewList = previewList;
    }

    public final String getTip() {
        return tip;
    }

    public final void setTip(String tip) {
        this.tip = tip;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getMd5() {
        return md5;
    }

    public final void setMd5(String md5) {
        this.md5 = md5;
    }
}
