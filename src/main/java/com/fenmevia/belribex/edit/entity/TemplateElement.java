/*
 * Models one template element whose geometry arrives as brace-wrapped, comma-separated strings,
 * and turns those strings into RectF values. getBgRect parses the background size into a rectangle
 * anchored at the origin and caches it; getImgRect and getTextRect parse the image frame or the
 * text style's frame and fall back to getBgRect whenever their own data is missing, short or
 * non-positive. Text styling lives in the nested WordStyle, which may hold a list of WordShadow
 * entries, and the image reference in ElementImage. Parse failures surface as exceptions through
 * the declared throws clauses rather than being caught here.
 */
package com.fenmevia.belribex.edit.entity;

import android.graphics.RectF;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TemplateElement implements Serializable {

    private static final long serialVersionUID = -1785015842130751890L;

    private String angle;
    private String thumbnail;
    private String frame;
    private String backgroundImageSize;
    private String lock;
    /**
     * Image must carry a non-empty name for getImgRect to use frame, and word must carry a
     * non-empty frame for getTextRect to use its own rectangle.
     */
    private ElementImage image;
    private WordStyle word;

    /**
     * Wraps only the image name; the outer class reads the private name field directly in
     * getImgRect.
     */
    public static final class ElementImage implements Serializable {

        private static final long serialVersionUID = 2432426909412988839L;

        private String name;

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }
    }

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

    public WordStyle getWord() {
        return word;
    }

    public void setWord(WordStyle word) {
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

    public ElementImage getImage() {
        return image;
    }

    public void setImage(ElementImage image) {
        this.image = image;
    }

    public String getBackgroundImageSize() {
        return backgroundImageSize;
    }

    public void setBackgroundImageSize(String backgroundImageSize) {
        this.backgroundImageSize = backgroundImageSize;
    }

    /**
     * Cache for getBgRect; transient, so it is left out of serialization and rebuilt from
     * backgroundImageSize on the first call after an object is restored. It is filled only on a
     * successful parse.
     */
    private transient RectF mBgRect;

    /**
     * Returns the cached rectangle when present, so every caller after the first receives the same
     * mutable RectF instance and any change one caller makes to it is seen by later callers.
     */
    public RectF getBgRect() throws Exception {
        if (mBgRect != null) {
            return mBgRect;
        }
        String bgSize = getBackgroundImageSize();
        if (!TextUtils.isEmpty(bgSize)) {
            // All braces are stripped wherever they occur, then the rest is split on commas; e.g.
            // "{750,1334}" becomes "750,1334", then ["750","1334"], and yields RectF(0, 0, 750,
            // 1334). Parts past the second are ignored.
            bgSize = bgSize.replace("{", "").replace("}", "");
            String[] array = bgSize.split(",");
            if (array.length >= 2) {
                // Float.parseFloat accepts surrounding whitespace such as "{750, 1334}" but throws
                // NumberFormatException on any other non-numeric part, which propagates to the
                // caller.
                float w = Float.parseFloat(array[0]);
                float h = Float.parseFloat(array[1]);
                // A zero or negative dimension returns null without caching, so the string is
                // parsed again on each call.
                if (w > 0 && h > 0)
                 {
                    mBgRect = new RectF(0, 0, w, h);
                     return mBgRect;
                }
            }
        }
        // Null also covers a null or empty size and fewer than two parts; getImgRect and
        // getTextRect pass this null straight on as their own result.
        return null;
    }

    public RectF getImgRect() throws Exception {
        // The frame is consulted only when the element has an image with a non-empty name;
        // otherwise the background rectangle is used.
        if (getImage() != null && !TextUtils.isEmpty(getImage().name)) {
            String rect = getFrame();
            if (!TextUtils.isEmpty(rect)) {
                rect = rect.replace("{", "").replace("}", "");
                String[] array = rect.split(",");
                // At least four parts are needed, e.g. "{10,20,300,400}" gives 10, 20, 300 and 400
                // in that order; parts past the fourth are ignored.
                if (array.length >= 4) {
                    float left = Float.parseFloat(array[0]);
                    float top = Float.parseFloat(array[1]);
                    float width = Float.parseFloat(array[2]);
                    float height = Float.parseFloat(array[3]);
                    // Only the third and fourth values are checked for being positive; the first
                    // two may be zero or negative. A new RectF is built on each call, unlike the
                    // cached background rectangle.
                    if (width > 0 && height > 0) {
                        RectF r = new RectF(left, top, width, height);
                        return r;
                    }
                }
            }
        }
        // Fallback for a missing image, empty frame, too few parts or non-positive size; may
        // itself return null.
        return getBgRect();
    }

    public RectF getTextRect() throws Exception {
        // Same parsing as getImgRect, but reading WordStyle's frame and requiring only that a word
        // style with a non-empty frame exists.
        if (getWord() != null && !(TextUtils.isEmpty(getWord().getFrame()))) {
            String rect = getWord().getFrame();
            if (!TextUtils.isEmpty(rect)) {
                rect = rect.replace("{", "").replace("}", "");
                String[] array = rect.split(",");
                if (array.length >= 4) {
                    float left = Float.parseFloat(array[0]);
                    float top = Float.parseFloat(array[1]);
                    float width = Float.parseFloat(array[2]);
                    float height = Float.parseFloat(array[3]);
                    if (width > 0 && height > 0) {
                        RectF r = new RectF(left, top, width, height);
                        return r;
                    }
                }
            }
        }
        // Falls back to the background rectangle, or null, under the same conditions as
        // getImgRect.
        return getBgRect();
    }

    /**
     * One shadow entry for text; every value, radius and opacity included, is kept as an unparsed
     * string.
     */
    public static final class WordShadow implements Serializable {

        private static final long serialVersionUID = 5715270567452785715L;
        private String shadowRadius;

        private String shadowOpacity;

        private String shadowOffsetX;

        private String shadowColor;

        private String shadowOffsetY;

        public final String getShadowRadius() {
            return shadowRadius;
        }

        public final void setShadowRadius(String shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public final String getShadowOpacity() {
            return shadowOpacity;
        }

        public final void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public final String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public final void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public final String getShadowColor() {
            return shadowColor;
        }

        public final void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public final String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public final void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }
    }


    /**
     * Text appearance for a word element: colours, offsets, stroke and alignment stay as strings
     * while sizes and spacing are floats and several options are ints, so unset numeric fields
     * read as 0 instead of null. Only frame is read elsewhere in this class, by getTextRect.
     */
    public static final class WordStyle implements Serializable {

        private static final long serialVersionUID = -8800683510533487911L;

        private String textColor;

        private String shadowColor;

        private String shadowOpacity;

        private String frame;

        private String angle;

        private String shadowOffsetX;

        private String strokeWidth;

        private String shadowOffsetY;

        private String fontName;

        private String textAlignment;

        private float fontSize;

        /**
         * A float here, while WordShadow keeps its radius as a string.
         */
        private float shadowRadius;

        private float lineSpace;
        private float wordSpace;

        private String strokeColor;

        private String text;

        private String gradientValue;

        /**
         * Elements are untyped, so callers must cast each entry to whatever type the data holds.
         */
        private List<?> gradientColors;

        private int lineMaxTextCount;
        private int locationXType;
        private int characters;
        private int cases;
        private int locationYType;

        private float maxFontSize;

        private float minFontSize;

        /**
         * Held alongside the single shadow fields above; both are stored independently and neither
         * is derived from the other.
         */
        private List<WordShadow> shadows;

        public final float getShadowRadius() {
            return shadowRadius;
        }

        public final void setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
        }

        public final String getTextAlignment() {
            return textAlignment;
        }

        public final void setTextAlignment(String textAlignment) {
            this.textAlignment = textAlignment;
        }

        public final String getFrame() {
            return frame;
        }

        public final void setFrame(String frame) {
            this.frame = frame;
        }

        public final String getStrokeColor() {
            return strokeColor;
        }

        public final void setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
        }

        public final float getWordSpace() {
            return wordSpace;
        }

        public final void setWordSpace(float wordSpace) {
            this.wordSpace = wordSpace;
        }

        public final String getTextColor() {
            return textColor;
        }

        public final void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public final String getAngle() {
            return angle;
        }

        public final void setAngle(String angle) {
            this.angle = angle;
        }

        public final String getGradientValue() {
            return gradientValue;
        }

        public final void setGradientValue(String gradientValue) {
            this.gradientValue = gradientValue;
        }

        public final String getShadowOpacity() {
            return shadowOpacity;
        }

        public final void setShadowOpacity(String shadowOpacity) {
            this.shadowOpacity = shadowOpacity;
        }

        public final String getShadowOffsetX() {
            return shadowOffsetX;
        }

        public final void setShadowOffsetX(String shadowOffsetX) {
            this.shadowOffsetX = shadowOffsetX;
        }

        public final String getShadowColor() {
            return shadowColor;
        }

        public final void setShadowColor(String shadowColor) {
            this.shadowColor = shadowColor;
        }

        public final String getText() {
            return text;
        }

        public final void setText(String text) {
            this.text = text;
        }

        public final float getLineSpace() {
            return lineSpace;
        }

        public final void setLineSpace(float lineSpace) {
            this.lineSpace = lineSpace;
        }

        public final float getFontSize() {
            return fontSize;
        }

        public final void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }

        public final String getShadowOffsetY() {
            return shadowOffsetY;
        }

        public final void setShadowOffsetY(String shadowOffsetY) {
            this.shadowOffsetY = shadowOffsetY;
        }

        public final String getFontName() {
            return fontName;
        }

        public final void setFontName(String fontName) {
            this.fontName = fontName;
        }

        public final String getStrokeWidth() {
            return strokeWidth;
        }

        public final void setStrokeWidth(String strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public final int getLineMaxTextCount() {
            return lineMaxTextCount;
        }

        public final void setLineMaxTextCount(int lineMaxTextCount) {
            this.lineMaxTextCount = lineMaxTextCount;
        }

        public final List<?> getGradientColors() {
            return gradientColors;
        }

        public final void setGradientColors(List<?> gradientColors) {
            this.gradientColors = gradientColors;
        }

        public final float getMaxFontSize() {
            return maxFontSize;
        }

        public final void setMaxFontSize(float maxFontSize) {
            this.maxFontSize = maxFontSize;
        }

        public final float getMinFontSize() {
            return minFontSize;
        }

        public final void setMinFontSize(float minFontSize) {
            this.minFontSize = minFontSize;
        }

        public final int getLocationXType() {
            return locationXType;
        }

        public final void setLocationXType(int locationXType) {
            this.locationXType = locationXType;
        }

        public final int getLocationYType() {
            return locationYType;
        }

        public final void setLocationYType(int locationYType) {
            this.locationYType = locationYType;
        }

        public final int getCharacters() {
            return characters;
        }

        public final void setCharacters(int characters) {
            this.characters = characters;
        }

        public final int getCases() {
            return cases;
        }

        public final void setCases(int cases) {
            this.cases = cases;
        }

        public final List<WordShadow> getShadows() {
            return shadows;
        }

        public final void setShadows(List<WordShadow> shadows) {
            this.shadows = shadows;
        }
    }
}
