package com.fenmevia.belribex.edit.entity;

/** The server's current state of a downloaded filter category: name, unlock rule, H5 page. */
public class RemoteCategoryInfo {
    private String categoryId;
    private String name;
    private String unlockType;
    private String isUnlock;
    private String h5Url;

    public String getCategoryId() { return categoryId; }
    public String getName() { return name; }
    public String getUnlockType() { return unlockType; }
    public String getIsUnlock() { return isUnlock; }
    public String getH5Url() { return h5Url; }
}
