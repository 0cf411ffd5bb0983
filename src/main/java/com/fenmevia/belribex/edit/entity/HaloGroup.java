package com.fenmevia.belribex.edit.entity;

import java.util.List;

/** A halo category (halo list answer and its cache): purchase fields and its halos. */
public class HaloGroup {
    private String categoryId;
    private String productId;
    private String name;
    private String priview;
    private String unlockType;
    private String price;
    private String originPrice;
    private String isUnlock;
    private String h5Url;
    private List<OverlayItem> haloList;

    public String getCategoryId() { return categoryId; }
    public String getProductId() { return productId; }
    public String getName() { return name; }
    public String getPriview() { return priview; }
    public String getUnlockType() { return unlockType; }
    public String getPrice() { return price; }
    public String getOriginPrice() { return originPrice; }
    public String getIsUnlock() { return isUnlock; }
    public String getH5Url() { return h5Url; }
    public List<OverlayItem> getHaloList() { return haloList; }
}
