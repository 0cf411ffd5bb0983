/*
 * Holds a text look and applies it to a Paint: size limits, line spacing, alignment, fill color,
 * stroke, typeface, letter spacing, shadows, bitmap fill and gradient. fillProperty sets color,
 * alpha, stroke width, typeface, letter spacing and an optional bitmap shader. fillShadow sets one
 * shadow layer per call, taken from the per-layer list when it has entries and from the single
 * shadow fields otherwise. fillShader builds and caches a gradient sized to a StaticLayout.
 * Because fillProperty and fillShader both set the paint's shader, whichever runs last decides it;
 * typeface, fillBitmap and shader are transient and come back null after deserialization.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class TextStyle implements Serializable, Cloneable {
    private static final long serialVersionUID = 3576262112619320430L;
    /**
     * The Context constructor does not set this, so it stays 0 until setMaxTextSizePixels is
     * called.
     */
    private float maxTextSizePixels;
    private float normalTextSizePixels;
    private float minTextSizePixels;
    private float lineSpacingMultiplier;
    private float lineSpacingExtra;
    private Layout.Alignment alignment;
    private int color;
    /**
     * Passed to Paint.setAlpha, so it runs from 0 to 255, unlike shadowAlpha, which is a
     * percentage.
     */
    private int alpha;
    /**
     * Stroke width in pixels; the Context overload of setTextStokeWidth converts from dp.
     */
    private float textStokeWidth;
    private int stokeColor;
    private transient Typeface typeface;
    private float shadowX;
    private float shadowY;
    private float shadowRadius;
    private int shadowColor;
    /**
     * Percentage from 0 to 100 that setShadowAlpha uses to rewrite the alpha byte of shadowColor.
     */
    private int shadowAlpha;
    private transient Bitmap fillBitmap;
    private Shader.TileMode fillTileX;
    private Shader.TileMode fillTileY;
    /**
     * Stored in ems after the conversion in setLetterSpace, which is the unit
     * Paint.setLetterSpacing takes.
     */
    private float letterSpace;
    private int maxLetter;
    /**
     * Gradient cached by fillShader; setShaderColor and setShaderDirection set it to null so the
     * next call rebuilds it.
     */
    private transient Shader shader;
    private float angle;
    private float textAngle;
    private int blur;
    private int hue;
    /**
     * Gradient colors, used only when non-null; fillShader passes null positions, so the colors
     * are spread evenly.
     */
    private int[] shaderColor;
    private String shaderDirection;
    /**
     * Per-layer shadows read by index in fillShadow; when the list is empty the single shadow
     * fields apply.
     */
    private List<ShadowValue> shadowValueBeans;
    private boolean hasChangedText;
    private int character;
    private int cases;

    public TextStyle(Context context) {
        this.lineSpacingMultiplier = 1.0F;
        this.lineSpacingExtra = 0.0F;
        this.color = Color.BLACK;
        this.alpha = 255;
        this.textStokeWidth = 0.0F;
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.stokeColor = Color.BLACK;
        this.shadowColor = 0;
        this.fillTileX = Shader.TileMode.CLAMP;
        this.fillTileY = Shader.TileMode.CLAMP;
        this.maxLetter = 10;
        this.shadowValueBeans = new ArrayList<>();
        this.hasChangedText = false;
        this.character = 0;
        this.cases = 0;
        // Both sizes follow the font scale setting: 6 and 30 scaled pixels become 18 and 90 px at
        // a scaledDensity of 3.
        this.minTextSizePixels = 6.0F * context.getResources().getDisplayMetrics().scaledDensity;
        this.normalTextSizePixels = 30.0F * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Shadow entries are deep-copied; typeface, fillBitmap and shaderColor are shared by reference.
     * The cached shader is not copied.
     */
    public TextStyle(TextStyle other) {
        this.lineSpacingMultiplier = 1.0F;
        this.lineSpacingExtra = 0.0F;
        this.color = Color.BLACK;
        this.alpha = 255;
        this.textStokeWidth = 0.0F;
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        this.stokeColor = Color.BLACK;
        this.shadowColor = 0;
        this.fillTileX = Shader.TileMode.CLAMP;
        this.fillTileY = Shader.TileMode.CLAMP;
        this.maxLetter = 10;
        this.shadowValueBeans = new ArrayList<>();
        this.hasChangedText = false;
        this.character = 0;
        this.cases = 0;
        // Because shader stays null, the copy builds its own gradient on its first fillShader
        // call.
        this.maxTextSizePixels = other.maxTextSizePixels;
        this.normalTextSizePixels = other.normalTextSizePixels;
        this.minTextSizePixels = other.minTextSizePixels;
        this.lineSpacingMultiplier = other.lineSpacingMultiplier;
        this.lineSpacingExtra = other.lineSpacingExtra;
        this.letterSpace = other.letterSpace;
        this.color = other.color;
        this.alpha = other.alpha;
        this.textStokeWidth = other.textStokeWidth;
        this.alignment = other.alignment;
        this.stokeColor = other.stokeColor;
        this.typeface = other.typeface;
        this.shadowX = other.shadowX;
        this.shadowY = other.shadowY;
        this.shadowRadius = other.shadowRadius;
        this.shadowColor = other.shadowColor;
        this.shadowAlpha = other.shadowAlpha;
        this.fillBitmap = other.fillBitmap;
        this.fillTileX = other.fillTileX;
        this.fillTileY = other.fillTileY;
        this.maxLetter = other.maxLetter;
        this.angle = other.angle;
        this.textAngle = other.textAngle;
        this.blur = other.blur;
        this.hue = other.hue;
        this.shaderColor = other.shaderColor;
        this.shaderDirection = other.shaderDirection;
        this.character = other.character;
        this.cases = other.cases;
        this.shadowValueBeans = new ArrayList<>();
        this.hasChangedText = other.hasChangedText;

        for (ShadowValue shadowValue : other.shadowValueBeans) {
            this.shadowValueBeans.add(new ShadowValue(shadowValue));
        }

    }

    public final float getMaxTextSizePixels() {
        return this.maxTextSizePixels;
    }

    public final void setMaxTextSizePixels(float maxTextSizePixels) {
        this.maxTextSizePixels = maxTextSizePixels;
    }

    public final float getNormalTextSizePixels() {
        return this.normalTextSizePixels;
    }

    public final TextStyle setNormalTextSizePixels(float normalTextSizePixels) {
        this.normalTextSizePixels = normalTextSizePixels;
        return this;
    }

    public final float getMinTextSizePixels() {
        return this.minTextSizePixels;
    }

    public final TextStyle setMinTextSizePixels(float minTextSizePixels) {
        this.minTextSizePixels = minTextSizePixels;
        return this;
    }

    public final float getLineSpacingMultiplier() {
        return this.lineSpacingMultiplier;
    }

    public final TextStyle setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public final float getLineSpacingExtra() {
        return this.lineSpacingExtra;
    }

    public final TextStyle setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
        return this;
    }

    public final Layout.Alignment getAlignment() {
        return this.alignment;
    }

    public final TextStyle setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    /**
     * Rounds half up for positive input: 3 dp at density 2.75 is 8.25 + 0.5, truncated to 8.
     * Negative input truncates toward zero instead.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    /**
     * Inverse of dip2px with the same rounding: 8 px at density 2.75 is 2.91 + 0.5, which
     * truncates to 3.
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5F);
    }

    public final int getColor() {
        return this.color;
    }

    public final TextStyle setColor(int color) {
        this.color = color;
        return this;
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public final TextStyle setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public final float getTextStokeWidth() {
        return this.textStokeWidth;
    }

    /**
     * Converts the stored pixel width back to whole dp with px2dip, whatever the name suggests;
     * the stored value is left unchanged.
     */
    public final float getTextStokeWidth2Px(Context context) {
        return (float) px2dip(context, this.textStokeWidth);
    }

    /**
     * Converts dp to whole pixels with dip2px before storing, so a fractional pixel width is
     * rounded away.
     */
    public final TextStyle setTextStokeWidth(Context context, float dp) {
        this.textStokeWidth = (float) dip2px(context, dp);
        return this;
    }

    public final TextStyle setTextStokeWidth(float textStokeWidth) {
        this.textStokeWidth = textStokeWidth;
        return this;
    }

    public final int getStokeColor() {
        return this.stokeColor;
    }

    public final TextStyle setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
        return this;
    }

    public final Typeface getTypeface() {
        return this.typeface;
    }

    public final TextStyle setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public final float getShadowX() {
        return this.shadowX;
    }

    /**
     * Multiplies by scaledDensity, so the offset follows the font scale; setShadowX2Px stores a
     * pixel value as given.
     */
    public final TextStyle setShadowX(Context context, float value) {
        this.shadowX = value * context.getResources().getDisplayMetrics().scaledDensity;
        return this;
    }

    public final TextStyle setShadowX2Px(float shadowX) {
        this.shadowX = shadowX;
        return this;
    }

    public final TextStyle setShadowY2Px(float shadowY) {
        this.shadowY = shadowY;
        return this;
    }

    public final float getShadowY() {
        return this.shadowY;
    }

    public final TextStyle setShadowY(Context context, float value) {
        this.shadowY = value * context.getResources().getDisplayMetrics().scaledDensity;
        return this;
    }

    public final float getShadowRadius() {
        return this.shadowRadius;
    }

    /**
     * A zero radius combined with a nonzero offset is stored as 1, so set shadowX and shadowY
     * before the radius: with shadowX at 4, passing 0 stores 1. With both offsets at zero, 0 is
     * kept.
     */
    public final TextStyle setShadowRadius(float shadowRadius) {
        if (this.getShadowX() == 0.0F && this.getShadowY() == 0.0F || shadowRadius != 0.0F) {
            this.shadowRadius = shadowRadius;
        } else {
            this.shadowRadius = 1.0F;
        }

        return this;
    }

    public final int getShadowColor() {
        return this.shadowColor;
    }

    /**
     * Resets shadowAlpha to 100 but keeps the alpha byte of the given color; call setShadowAlpha
     * after this to apply a percentage.
     */
    public final TextStyle setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        this.shadowAlpha = 100;
        return this;
    }

    /**
     * Sets color before alpha, so alpha replaces the color's own alpha byte. A null typeface or
     * fillBitmap leaves the paint's current typeface or shader as it was, and each call creates a
     * new BitmapShader.
     */
    public final void fillProperty(Paint paint) {
        paint.setStrokeWidth(this.textStokeWidth);
        paint.setColor(this.color);
        paint.setAlpha(this.alpha);
        if (this.typeface != null) {
            paint.setTypeface(this.typeface);
        }

        // Paint.setLetterSpacing exists from API 21 on; on older devices the paint keeps its
        // letter spacing.
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(this.letterSpace);
        }

        if (this.fillBitmap != null) {
            paint.setShader(new BitmapShader(this.fillBitmap, this.fillTileX, this.fillTileY));
        }

    }

    /**
     * With enabled false the shadow is cleared. Otherwise a null or empty list applies the single
     * shadow fields, and an index past the end of the list clears the shadow (index 3 with three
     * entries, for example). A null entry falls back to the single fields. In the list branches a
     * radius above 25 skips setShadowLayer and leaves the paint's existing shadow; any exception
     * is swallowed.
     */
    public final void fillShadow(Paint paint, boolean enabled, int index) {
        try {
            if (enabled) {
                if (this.shadowValueBeans != null && this.shadowValueBeans.size() > 0) {
                    if (index >= this.shadowValueBeans.size()) {
                        paint.clearShadowLayer();
                    } else {
                        ShadowValue shadowValue = this.shadowValueBeans.get(index);
                        if (shadowValue != null) {
                            if (!(shadowValue.radius > 25.0F)) {
                                paint.setShadowLayer(shadowValue.radius, shadowValue.dx, shadowValue.dy,
                                        shadowValue.color);
                            }
                        } else if (!(this.shadowRadius > 25.0F)) {
                            paint.setShadowLayer(this.shadowRadius, this.shadowX, this.shadowY,
                                    this.shadowColor);
                        }
                    }
                } else {
                    paint.setShadowLayer(this.shadowRadius, this.shadowX, this.shadowY, this.shadowColor);
                }
            } else {
                paint.clearShadowLayer();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The gradient is built from the first layout seen and cached in shader; later calls reuse it
     * until the shader colors or direction change.
     * Any direction other than "1" to "5" returns without touching the paint's shader.
     */
    public final void fillShader(StaticLayout layout, Paint paint, boolean enabled) {
        if (this.shaderColor != null && enabled) {
            if (this.shader == null) {
                // Height runs from the top of the first line to the bottom of the last, and width
                // is the widest line's left-to-right extent, so the gradient spans the laid-out
                // text rather than the layout's full width.
                int lineCount = layout.getLineCount();
                float width = 0.0F;
                float height = layout.getLineBottom(lineCount - 1) - layout.getLineTop(0);

                for (int line = 0; line < lineCount; ++line) {
                    width = Math.max(width, layout.getLineRight(line) - layout.getLineLeft(line));
                }

                // Direction 1 is horizontal, 2 vertical, 3 top-left to bottom-right, 4 top-right
                // to bottom-left and 5 radial from the center with radius max(width, height);
                // every gradient tiles with MIRROR.
                switch (this.shaderDirection == null ? "" : this.shaderDirection) {
                    case "1":
                        this.shader = new LinearGradient(0.0F, 0.0F, width, 0.0F, this.shaderColor,
                                null, Shader.TileMode.MIRROR);
                        break;
                    case "2":
                        this.shader = new LinearGradient(0.0F, 0.0F, 0.0F, height, this.shaderColor,
                                null, Shader.TileMode.MIRROR);
                        break;
                    case "3":
                        this.shader = new LinearGradient(0.0F, 0.0F, width, height, this.shaderColor,
                                null, Shader.TileMode.MIRROR);
                        break;
                    case "4":
                        this.shader =
                                new LinearGradient(width, 0.0F, 0.0F, height, this.shaderColor, null,
                                        Shader.TileMode.MIRROR);
                        break;
                    case "5":
                        this.shader =
                                new RadialGradient(width / 2.0F, height / 2.0F, Math.max(width, height),
                                        this.shaderColor, null, Shader.TileMode.MIRROR);
                        break;
                    default:
                        // The cache stays null here, so each later call measures the layout again.
                        return;
                }
            }

            paint.setShader(this.shader);
        } else {
            // Clearing here also removes a bitmap fill that fillProperty set, if that ran first.
            paint.setShader((Shader) null);
        }

    }

    /**
     * Uses a fresh antialiased paint with only the size and letter spacing set, so the typeface,
     * stroke and color of this style do not affect the width.
     */
    public final float measureWidth(String text, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(this.letterSpace);
        }

        return paint.measureText(text);
    }

    /**
     * Rewrites only the alpha byte of shadowColor from a percentage: 50 gives 255 * 0.5 = 127.5,
     * truncated to 127; red, green and blue are kept.
     */
    public final TextStyle setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        int red = this.shadowColor >> 16 & 255;
        int green = this.shadowColor >> 8 & 255;
        int blue = this.shadowColor & 255;
        this.shadowColor = Color.argb((int) (255.0F * ((float) this.shadowAlpha / 100.0F)), red, green, blue);
        return this;
    }

    public final int getShadowAlpha() {
        return this.shadowAlpha;
    }

    public final float getLetterSpace() {
        return this.letterSpace;
    }

    /**
     * Linear conversion in which 20 maps to 0.05 em; setLetterSpaceByNet maps 16 to 0.05 em
     * instead.
     */
    public final TextStyle setLetterSpace(float value) {
        this.letterSpace = value / 20.0F * 0.05F;
        return this;
    }

    public final TextStyle setLetterSpaceByNet(float value) {
        this.letterSpace = value / 16.0F * 0.05F;
        return this;
    }

    public final Bitmap getFillBitmap() {
        return this.fillBitmap;
    }

    public final TextStyle setFillBitmap(Bitmap fillBitmap) {
        this.fillBitmap = fillBitmap;
        return this;
    }

    public final Shader.TileMode getFillTileX() {
        return this.fillTileX;
    }

    public final TextStyle setFillTileX(Shader.TileMode fillTileX) {
        this.fillTileX = fillTileX;
        return this;
    }

    public final Shader.TileMode getFillTileY() {
        return this.fillTileY;
    }

    public final TextStyle setFillTileY(Shader.TileMode fillTileY) {
        this.fillTileY = fillTileY;
        return this;
    }

    public final int getMaxLetter() {
        return this.maxLetter;
    }

    public final void setMaxLetter(int maxLetter) {
        this.maxLetter = maxLetter;
    }

    public final float getAngle() {
        return this.angle;
    }

    public final TextStyle setAngle(float angle) {
        this.angle = angle;
        return this;
    }

    public final float getTextAngle() {
        return this.textAngle;
    }

    public final TextStyle setTextAngle(float textAngle) {
        this.textAngle = textAngle;
        return this;
    }

    public final int getBlur() {
        return this.blur;
    }

    public final TextStyle setBlur(int blur) {
        this.blur = blur;
        return this;
    }

    public final int getHue() {
        return this.hue;
    }

    public final TextStyle setHue(int hue) {
        this.hue = hue;
        return this;
    }

    /**
     * Clearing the cache makes the next fillShader build a gradient with the new colors; the array
     * is stored by reference, so later edits to its contents reach the gradient only after the
     * cache is cleared again.
     */
    public final TextStyle setShaderColor(int[] shaderColor) {
        this.shaderColor = shaderColor;
        this.shader = null;
        return this;
    }

    public final TextStyle setShaderDirection(String shaderDirection) {
        this.shaderDirection = shaderDirection;
        this.shader = null;
        return this;
    }

    public final List<ShadowValue> getShadowValueBeans() {
        return this.shadowValueBeans;
    }

    /**
     * Stores the list by reference, so later changes to it change the shadows that fillShadow
     * applies.
     */
    public final TextStyle setShadowValueBeans(List<ShadowValue> shadowValueBeans) {
        this.shadowValueBeans = shadowValueBeans;
        return this;
    }

    public final int getCharacter() {
        return this.character;
    }

    public final void setCharacter(int character) {
        this.character = character;
    }

    public final int getCases() {
        return this.cases;
    }

    public final void setCases(int cases) {
        this.cases = cases;
    }

    public final boolean isHasChangedText() {
        return this.hasChangedText;
    }

    public final void setHasChangedText(boolean hasChangedText) {
        this.hasChangedText = hasChangedText;
    }

    /**
     * super.clone copies every field, including the cached shader, so unlike the copy constructor
     * the clone shares the shader along with typeface, fillBitmap and shaderColor. If super.clone
     * throws, the error is printed and null is returned.
     */
    @Override
    public final Object clone() {
        TextStyle copy = null;

        try {
            copy = (TextStyle) super.clone();
            // The shallow clone shares the list; give the copy its own before filling it.
            copy.shadowValueBeans = new ArrayList<>();

            for (ShadowValue shadowValue : this.shadowValueBeans) {
                // ShadowValue.clone is a field-by-field copy, which is enough because every field
                // of ShadowValue is a primitive.
                copy.shadowValueBeans.add((ShadowValue) shadowValue.clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return copy;
    }

    /**
     * One shadow layer; fillShadow reads its radius, dx, dy and color.
     */
    public static final class ShadowValue implements Serializable, Cloneable {
        float radius;
        public float alpha;
        public float dx;
        public int color;
        public float dy;

        public ShadowValue() {
        }

        public ShadowValue(ShadowValue other) {
            this.radius = other.radius;
            this.alpha = other.alpha;
            this.dx = other.dx;
            this.color = other.color;
            this.dy = other.dy;
        }

        /**
         * Same rule as TextStyle.setShadowRadius: with dx or dy nonzero a zero radius becomes 1,
         * so set the offsets first.
         */
        public final void setRadius(float radius) {
            if (this.dx == 0.0F && this.dy == 0.0F || radius != 0.0F) {
                this.radius = radius;
            } else {
                this.radius = 1.0F;
            }

        }

        /**
         * If cloning throws, the exception is discarded and null is returned.
         */
        @Override
        public final Object clone() {
            ShadowValue copy = null;

            try {
                copy = (ShadowValue) super.clone();
            } catch (Exception ignored) {
            }

            return copy;
        }
    }
}
