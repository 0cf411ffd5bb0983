/*
 * Pairs a list of VipProduct entries with a list of images, where each image holds just a url
 * string.
 */
package com.fenmevia.belribex.entity;

import java.util.List;

public class ProductInfo {

    private List<VipProduct> productList;   // 套餐列表
    private List<Image> images;             // 图片列表

    public List<VipProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<VipProduct> productList) {
        this.productList = productList;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    /**
     * Static nested, so it can be created without a ProductInfo instance; url stays null until
     * set.
     */
    public static final class Image {
        private String url;

        public final String getUrl() {
            return this.url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }
    }
}
