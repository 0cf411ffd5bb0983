/*
 * Plain data holder for one listed item: category and product ids, current and original price, an
 * unlock flag, a resource id, preview and large image paths, blend settings, a page URL and a
 * sticker id. Every value except blendModeValue is kept as a String exactly as set, so no parsing,
 * number checks or defaults happen here and unset fields stay null.
 */
package com.fenmevia.belribex.edit.entity;

public class RecommendedItem {
    private String categoryId; // 贴纸分类Id
	private String stype;
	private String productId; // 贴纸Id
	private String price; // 贴纸价格
	private String originPrice; // 贴纸原价
	/**
	 * The unlock flag is a String, not a boolean, so callers compare its text value themselves.
	 */
	private String isUnlock; // 是否解锁
	private String sid; // 贴纸资源Id
	private String preview; // 贴纸Icon
	private String image; // 贴纸大图
	/**
	 * blendMode and blendModeValue are set separately; nothing in this class keeps the text and
	 * the int in step, and blendModeValue is 0 until set.
	 */
	private String blendMode;
	private int blendModeValue;

	private String h5Url; // H5界面
	private String stickerId;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(String originPrice) {
		this.originPrice = originPrice;
	}

	public String getIsUnlock() {
		return isUnlock;
	}

	public void setIsUnlock(String isUnlock) {
		this.isUnlock = isUnlock;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBlendMode() {
		return blendMode;
	}

	public void setBlendMode(String blendMode) {
		this.blendMode = blendMode;
	}

	public int getBlendModeValue() {
		return blendModeValue;
	}

	public void setBlendModeValue(int blendModeValue) {
		this.blendModeValue = blendModeValue;
	}

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public String getStickerId() {
		return stickerId;
	}

	public void setStickerId(String stickerId) {
		this.stickerId = stickerId;
	}

}
