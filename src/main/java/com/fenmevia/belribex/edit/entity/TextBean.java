/*
 * Holds one text element's data: a frame and optional named image, a background size string,
 * angle, thumbnail and lock strings, and a WordBean with the text and its font, colour, stroke and
 * shadow styling. getBgRect turns the "{width,height}" size into a RectF anchored at 0,0 and
 * caches it; getImgRect and getTextRect parse their own "{left,top,width,height}" frames and fall
 * back to getBgRect when their source is absent, too short or not positive in size. Serializable
 * lets the whole tree, nested WordBean, ShadowsBean and ImageBean included, be written as one
 * object graph, with the cached rect left out.
 */
package com.fenmevia.belribex.edit.entity;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TextBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored TextBean data loadable across builds; changing it
	 * makes existing serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -1785015842130751890L;

	private String angle;
	private String thumbnail;
	/**
	 * Read by getImgRect as "{left,top,width,height}"; braces are stripped and the first four
	 * comma-separated numbers used.
	 */
	private String frame;
	private String lock;
	/**
	 * getImgRect uses the frame only when this is non-null with a non-empty name; otherwise it
	 * falls back to the background rect.
	 */
	private ImageBean image;
	/**
	 * Expected as "{width,height}", for example "{300,200}", and parsed by getBgRect.
	 */
	private String backgroundImageSize; // 背景边框Rect

	private WordBean word;

	/**
	 * Being transient, it is not serialized; after deserialization it is null and getBgRect parses
	 * backgroundImageSize again on its first call.
	 */
	private transient RectF mBgRect; // 图片背景框
	
	public String getAngle() {
		return angle;
	}

	public void setAngle(String angle) {
		this.angle = angle;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public WordBean getWord() {
		return word;
	}

	public void setWord(WordBean word) {
		this.word = word;
	}

	public String getFrame() {
		return frame;
	}

	public void setFrame(String frame) {
		this.frame = frame;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}
	
	public ImageBean getImage() {
		return image;
	}

	public void setImage(ImageBean image) {
		this.image = image;
	}

	public String getBackgroundImageSize() {
		return backgroundImageSize;
	}

	public void setBackgroundImageSize(String backgroundImageSize) {
		this.backgroundImageSize = backgroundImageSize;
	}

	/**
	 * Returns the cached rect if set; otherwise strips braces, splits on commas and, with at least
	 * two parts, parses width and height. "{300,200}" gives RectF(0,0,300,200), which is cached
	 * and returned on later calls even if setBackgroundImageSize changes the string. Empty input,
	 * fewer than two parts or a zero or negative dimension return null without caching, so the
	 * parse repeats next call; a non-numeric part throws NumberFormatException to the caller.
	 */
	public RectF getBgRect() throws Exception {
		if (mBgRect != null) {
			return mBgRect;
		}
		String size = getBackgroundImageSize();
		if (!TextUtils.isEmpty(size)) {
			size = size.replace("{", "");
			size = size.replace("}", "");
			String[] strings = size.split(",");
			// Parts after the first two are ignored, so "{300,200,5}" still gives a 300 by 200
			// rect.
			if (strings.length >= 2) {
				float width = Float.parseFloat(strings[0]);
				float height = Float.parseFloat(strings[1]);
				if (width > 0 && height > 0) {
					mBgRect = new RectF(0, 0, width, height);
					return mBgRect;
				}
			}
		}
		return null;
	}

	/**
	 * Uses the frame only when an image with a non-empty name is set. Braces are removed and the
	 * first four values parsed; "{10,20,100,50}" yields new RectF(10, 20, 100, 50), the numbers
	 * passed in order to the RectF constructor. The result is not cached. A missing image, empty
	 * frame, fewer than four parts or a width or height of zero or below fall back to getBgRect,
	 * which may itself return null; non-numeric parts throw.
	 */
	public RectF getImgRect() throws Exception {
		// Reads ImageBean's private name field directly, which the enclosing class is allowed to
		// do.
		if (getImage() != null && !TextUtils.isEmpty(getImage().name)) {
			String imgFrame = getFrame();
			if (!TextUtils.isEmpty(imgFrame)) {
				imgFrame = imgFrame.replace("{", "");
				imgFrame = imgFrame.replace("}", "");
				String[] strings = imgFrame.split(",");
				if (strings.length >= 4) {
					float left = Float.parseFloat(strings[0]);
					float top = Float.parseFloat(strings[1]);
					float width = Float.parseFloat(strings[2]);
					float height = Float.parseFloat(strings[3]);
					if (width > 0 && height > 0) {
						return new RectF(left, top, width, height);
					}
				}
			}
		}
		return getBgRect();
	}

	/**
	 * Same parsing as getImgRect but on the WordBean frame, gated only on word being non-null with
	 * a non-empty frame; every fallback case returns getBgRect, so callers must handle null when
	 * no background size is set either.
	 */
	public RectF getTextRect() throws Exception {
		if (getWord() != null && !TextUtils.isEmpty(getWord().getFrame())) {
			String wordFrame = getWord().getFrame();
			if (!TextUtils.isEmpty(wordFrame)) {
				wordFrame = wordFrame.replace("{", "");
				wordFrame = wordFrame.replace("}", "");
				String[] strings = wordFrame.split(",");
				if (strings.length >= 4) {
					float left = Float.parseFloat(strings[0]);
					float top = Float.parseFloat(strings[1]);
					float width = Float.parseFloat(strings[2]);
					float height = Float.parseFloat(strings[3]);
					if (width > 0 && height > 0) {
						return new RectF(left, top, width, height);
					}
				}
			}
		}
		return getBgRect();
	}

	/**
	 * Text content and styling: font, size limits, spacing, colours, stroke, alignment, position
	 * types and shadows. Shadow offsets, opacity and stroke width stay Strings and are not parsed
	 * here, while font sizes and spacing are floats.
	 */
	public static class WordBean implements Serializable {
		private static final long serialVersionUID = -8800683510533487911L;

		private String angle;// 角度
		private String gradientValue; // 渐变参数
		private String text;// 文字内容

		private String shadowOffsetX; // 阴影X
		private String shadowColor; // 阴影颜色
		private String shadowOpacity; // 阴影透明度
		private String shadowOffsetY; // 阴影Y
		/**
		 * This radius is a float, while the per-shadow radius in ShadowsBean is a String; each
		 * keeps its own type.
		 */
		private float shadowRadius; // 阴影程度

		private String fontName;// 字体
		private float fontSize;// 字体大小
		private float wordSpace;// 文字间距
		private float lineSpace;// 行间距
		private String textColor;// 文字颜色
		private String strokeWidth; // 描边的宽度
		private String strokeColor; // 描边的颜色
		private int locationXType;// 水平位置
		private int locationYType;// 垂直位置
		private String frame; // 文字边框Rect

		private int lineMaxTextCount;// 每行最多文字个数
		/**
		 * The element type is unchecked (List<?>), so callers must cast each entry to whatever the
		 * data holds.
		 */
		private List<?> gradientColors;// 渐变色数组
		private String textAlignment; // Left Right Center
		private float maxFontSize;// 最大字体大小
		private float minFontSize;// 最小字体大小

		private int characters; // 文字显示个数
		private int cases; // 字符个数里包含全角、半角都用这个字段来区分

		/**
		 * A list of further shadows, separate from the single shadow fields above; this class does
		 * not merge the two.
		 */
		private List<ShadowsBean> shadows;

		public float getShadowRadius() {
			return shadowRadius;
		}

		public void setShadowRadius(float shadowRadius) {
			this.shadowRadius = shadowRadius;
		}

		public String getTextAlignment() {
			return textAlignment;
		}

		public void setTextAlignment(String textAlignment) {
			this.textAlignment = textAlignment;
		}

		public String getFrame() {
			return frame;
		}

		public void setFrame(String frame) {
			this.frame = frame;
		}
		public String getStrokeColor() {
			return strokeColor;
		}

		public void setStrokeColor(String strokeColor) {
			this.strokeColor = strokeColor;
		}

		public float getWordSpace() {
			return wordSpace;
		}

		public void setWordSpace(float wordSpace) {
			this.wordSpace = wordSpace;
		}
		public String getTextColor() {
			return textColor;
		}

		public void setTextColor(String textColor) {
			this.textColor = textColor;
		}

		public String getAngle() {
			return angle;
		}

		public void setAngle(String angle) {
			this.angle = angle;
		}

		public String getGradientValue() {
			return gradientValue;
		}

		public void setGradientValue(String gradientValue) {
			this.gradientValue = gradientValue;
		}

		public String getShadowOpacity() {
			return shadowOpacity;
		}

		public void setShadowOpacity(String shadowOpacity) {
			this.shadowOpacity = shadowOpacity;
		}

		public String getShadowOffsetX() {
			return shadowOffsetX;
		}

		public void setShadowOffsetX(String shadowOffsetX) {
			this.shadowOffsetX = shadowOffsetX;
		}

		public String getShadowColor() {
			return shadowColor;
		}

		public void setShadowColor(String shadowColor) {
			this.shadowColor = shadowColor;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public float getLineSpace() {
			return lineSpace;
		}

		public void setLineSpace(float lineSpace) {
			this.lineSpace = lineSpace;
		}

		public float getFontSize() {
			return fontSize;
		}

		public void setFontSize(float fontSize) {
			this.fontSize = fontSize;
		}

		public String getShadowOffsetY() {
			return shadowOffsetY;
		}

		public void setShadowOffsetY(String shadowOffsetY) {
			this.shadowOffsetY = shadowOffsetY;
		}

		public String getFontName() {
			return fontName;
		}

		public void setFontName(String fontName) {
			this.fontName = fontName;
		}

		public String getStrokeWidth() {
			return strokeWidth;
		}

		public void setStrokeWidth(String strokeWidth) {
			this.strokeWidth = strokeWidth;
		}

		public int getLineMaxTextCount() {
			return lineMaxTextCount;
		}

		public void setLineMaxTextCount(int lineMaxTextCount) {
			this.lineMaxTextCount = lineMaxTextCount;
		}

		public List<?> getGradientColors() {
			return gradientColors;
		}

		public void setGradientColors(List<?> gradientColors) {
			this.gradientColors = gradientColors;
		}

		public float getMaxFontSize() {
			return maxFontSize;
		}

		public void setMaxFontSize(float maxFontSize) {
			this.maxFontSize = maxFontSize;
		}

		public float getMinFontSize() {
			return minFontSize;
		}

		public void setMinFontSize(float minFontSize) {
			this.minFontSize = minFontSize;
		}

		public int getLocationXType() {
			return locationXType;
		}

		public void setLocationXType(int locationXType) {
			this.locationXType = locationXType;
		}

		public int getLocationYType() {
			return locationYType;
		}

		public void setLocationYType(int locationYType) {
			this.locationYType = locationYType;
		}

		public int getCharacters() {
			return characters;
		}

		public void setCharacters(int characters) {
			this.characters = characters;
		}

		public int getCases() {
			return cases;
		}

		public void setCases(int cases) {
			this.cases = cases;
		}

		public List<ShadowsBean> getShadows() {
			return shadows;
		}

		public void setShadows(List<ShadowsBean> shadows) {
			this.shadows = shadows;
		}
	}

	/**
	 * One shadow entry; every value, radius and offsets included, is a String stored as set.
	 */
	public static class ShadowsBean implements Serializable {

		private static final long serialVersionUID = 5715270567452785715L;

		private String shadowRadius; // 模糊(阴影大小)
		private String shadowOpacity; // 透明度(阴影的透明度)
		private String shadowOffsetX; // x偏移(阴影位置偏移)
		private String shadowColor; // 颜色(阴影颜色)
		private String shadowOffsetY; // y偏移

		public String getShadowRadius() {
			return shadowRadius;
		}

		public void setShadowRadius(String shadowRadius) {
			this.shadowRadius = shadowRadius;
		}

		public String getShadowOpacity() {
			return shadowOpacity;
		}

		public void setShadowOpacity(String shadowOpacity) {
			this.shadowOpacity = shadowOpacity;
		}

		public String getShadowOffsetX() {
			return shadowOffsetX;
		}

		public void setShadowOffsetX(String shadowOffsetX) {
			this.shadowOffsetX = shadowOffsetX;
		}

		public String getShadowColor() {
			return shadowColor;
		}

		public void setShadowColor(String shadowColor) {
			this.shadowColor = shadowColor;
		}

		public String getShadowOffsetY() {
			return shadowOffsetY;
		}

		public void setShadowOffsetY(String shadowOffsetY) {
			this.shadowOffsetY = shadowOffsetY;
		}
	}

	/**
	 * Holds only an image name; a non-empty name is what lets getImgRect use the element's frame.
	 */
	public static class ImageBean implements Serializable {

		private static final long serialVersionUID = 2432426909412988839L;
		private String name; 

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
