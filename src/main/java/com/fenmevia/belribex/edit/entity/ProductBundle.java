package com.fenmevia.belribex.edit.entity;

import java.util.List;

/** A paid material bundle shown by the VIP product panel: its price and the items in it. */
public class ProductBundle {
    private String productId;
    private String productName;
    private String price;
    private String originPrice;
    private List<ProductItem> productList;

    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public String getPrice() { return price; }
    public String getOriginPrice() { return originPrice; }
    public List<ProductItem> getProductList() { return productList; }
}
