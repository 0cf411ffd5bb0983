package com.fenmevia.belribex.entity;

/** The server's unlock state of a cached sticker package (sticker/packageInfo). */
public class StickerUnlockInfo {
    private String sid;
    private String unlockType;
    private String isUnlock;
    private String h5Url;

    public String getSid() { return sid; }
    public String getUnlockType() { return unlockType; }
    public String getIsUnlock() { return isUnlock; }
    public String getH5Url() { return h5Url; }
}
