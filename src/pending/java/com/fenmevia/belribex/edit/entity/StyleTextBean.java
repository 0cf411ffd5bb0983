/*
 * Holds one text style's catalog data (ids, group, prices, unlock state, URLs and checksums) and
 * exposes it through Downloadable, so a downloader can fetch the style's files by position.
 * getDownloadSize decides how many positions exist. getDownloadUrl, getFileMD5, getDestFileDir and
 * getDestFileName each map the same position to a source URL, a checksum, a folder and a file
 * name. The status field carries the download state alongside the data.
 */
package com.fenmevia.belribex.edit.entity;

import android.text.TextUtils;

import com.fenmevia.belribex.AppDirectories;
import com.belribex.commons.util.CryptoUtils;
import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.util.downloader.Downloadable;

import java.io.Serializable;

/**
 * A text style that downloads as three files: position 0 is the preview image, 1 the JSON layout
 * and 2 the font.
 */
public class StyleTextBean implements Downloadable, Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1184910179773523963L;

	// 是否免费
	public static final String UNLOCK_TYPE_FREE = "1";
	// 是否收费
	public static final String UNLOCK_TYPE_PAID = "2";
	// 是否已支付
	public static final String IS_UNLOCK_TRUE = "1";

	/**
	 * isUnlock is a String, so compare it with these constants by equals, never by ==.
	 */
	public static final String IS_UNLOCK_FALSE = "0";

	/**
	 * Used as the subfolder name for the image and JSON files, so it must be set before
	 * getDestFileDir is called for positions 0 or 1; String.concat throws on a null argument.
	 */
	private String categoryId;
	// 价格ID
	private String productId;
	// 组名
	private String groupName;
	// 组预览图
	private String groupPreview;
	// 价格
	private String price;
	// 原价
	private String originPrice;
	// 是否已解锁
	private String isUnlock;
	// H5地址
	private String h5Url;
	// 文字样式ID
	private String textStyleId;
	// 预览图
	private String preview;
	// 图片
	private String image;
	// 资源路径
	private String fontUrl;
	/**
	 * Serves as both the font's checksum and the base of its file name, so it must be non-null
	 * before getDestFileName(2).
	 */
	private String fontMd5;
	private String jsonUrl;
	/**
	 * Serves as both the JSON checksum and the base of its file name, so it must be non-null
	 * before getDestFileName(1).
	 */
	private String jsonMd5;
	// 解锁方式
	private String unlockType;
	private String text;

	/**
	 * A new bean starts as NONE until the download code moves it on.
	 */
	private Status status = Status.NONE;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupPreview() {
		return groupPreview;
	}

	public void setGroupPreview(String groupPreview) {
		this.groupPreview = groupPreview;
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

	public String getH5Url() {
		return h5Url;
	}

	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}

	public String getTextStyleId() {
		return textStyleId;
	}

	public void setTextStyleId(String textStyleId) {
		this.textStyleId = textStyleId;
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

	public String getFontUrl() {
		return fontUrl;
	}

	public void setFontUrl(String fontUrl) {
		this.fontUrl = fontUrl;
	}

	public String getFontMd5() {
		return fontMd5;
	}

	public void setFontMd5(String fontMd5) {
		this.fontMd5 = fontMd5;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public void setJsonUrl(String jsonUrl) {
		this.jsonUrl = jsonUrl;
	}

	public String getJsonMd5() {
		return jsonMd5;
	}

	public void setJsonMd5(String jsonMd5) {
		this.jsonMd5 = jsonMd5;
	}

	public String getUnlockType() {
		return unlockType;
	}

	public void setUnlockType(String unlockType) {
		this.unlockType = unlockType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Returns 3 only when the JSON, font and image URLs are all non-empty. If any one is missing
	 * it returns 0, so the style downloads nothing instead of a partial set.
	 */
	@Override
	public int getDownloadSize() {
		// TextUtils.isEmpty counts both null and "" as empty, and the && chain stops checking
		// after the first failure; for example jsonUrl "a", fontUrl null and image "b" yields
		// false and a size of 0.
		boolean isSuccess = true;
		isSuccess = isSuccess && !TextUtils.isEmpty(getJsonUrl());
		isSuccess = isSuccess && !TextUtils.isEmpty(getFontUrl());
		isSuccess = isSuccess && !TextUtils.isEmpty(getImage());

		return isSuccess ? 3 : 0;
	}

	@Override
	public String getDownloadUrl(int position) {
		// Every position other than 0 and 1, including out-of-range ones such as 3 or -1, falls to
		// the font branch, so callers should stay below getDownloadSize.
		if (position == 0) {
			return getImage();
		} else if (position == 1) {
			return getJsonUrl();
		} else {
			return getFontUrl();
		}
	}

	@Override
	public String getFileMD5(int position) {
		if (position == 0) {
			// No checksum is supplied for the preview image, while the JSON and font each have
			// their own.
			return null;
		} else if (position == 1) {
			return getJsonMd5();
		} else {
			return getFontMd5();
		}
	}

	@Override
	public String getDestFileDir(int position) {
		// The image and JSON go to a per-category folder under the style text directory, while the
		// font goes to the shared font directory. Two styles with the same fontMd5 therefore
		// resolve to the same font path.
		if (position == 0) {
			return AppDirectories.getStyleTextDir(BelribexApplication.instance).getAbsolutePath()
					.concat("/").concat(categoryId);
		} else if (position == 1) {
			return AppDirectories.getStyleTextDir(BelribexApplication.instance).getAbsolutePath()
					.concat("/").concat(categoryId);
		} else {
			return AppDirectories.getFontDir(BelribexApplication.instance).getAbsolutePath();
		}
	}

	@Override
	public String getDestFileName(int position) {
		if (position == 0) {
			// The name comes from CryptoUtils.md5 of the image URL's bytes, so a given URL always
			// maps to the same .png name; a null image URL throws here.
			return CryptoUtils.md5(getImage().getBytes()).concat(".png");

		} else if (position == 1) {
			// The JSON is named after its own checksum, so a changed file with a new jsonMd5 lands
			// under a new name instead of overwriting the old one.
			return getJsonMd5().concat(".json");
		} else {
			return getFontMd5().concat(".font");
		}

	}
}
