/*
 * Holds a text style (sizes, spacing, colour, stroke, shadow, bitmap fill and gradient) and
 * applies it to an Android Paint. fillProperty copies the basic values onto a Paint, fillShadow
 * picks either a per-position shadow from the ShadowValue list or the single shadow fields, and
 * fillShader builds a gradient sized to a StaticLayout. The gradient is cached in a transient
 * field until setShaderColor or setShaderDirection clears it. The copy constructor and clone both
 * give the copy its own list of ShadowValue copies, while the typeface, bitmap and colour array
 * are shared by reference. Typeface, bitmap and shader are transient, so a serialized copy comes
 * back without them.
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

@SuppressWarnings("unused")
public class PaintConfig implements Serializable, Cloneable {
    private static final long serialVersionUID = 3576262112619320430L;
    //文字最大，正常，最小字体大小
    private float maxTextSizePixels;
    /**
     * Stays 0 unless set, because the Context constructor only fills the normal and minimum sizes.
     */
    private float normalTextSizePixels;
    private float minTextSizePixels;
    //文字行间距，默认为1
    private float lineSpacingMultiplier = 1;
    //额外行间距,默认为0
    private float lineSpacingExtra = 0;
    //文字颜色
    private int color = Color.BLACK;
    //透明度
    private int alpha = 255;
    //文字描边宽度 默认无描边,单位为px
    private float textStokeWidth = 0;
    //文字排列方式
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    //文字描边颜色
    private int stokeColor = Color.BLACK;
    //文字样式
    private transient Typeface typeface;
    //文字阴影X轴偏移
    private float shadowX;
    //文字阴影Y轴偏移
    private float shadowY;
    //文字阴影半径
    private float shadowRadius;
    //文字阴影颜色
    private int shadowColor = Color.TRANSPARENT;
    //设置阴影透明度 0--100
    private int shadowAlpha;
    //文字填充背景
    private transient Bitmap fillBitmap;
    /**
     * Gradient built by fillShader and reused on later calls; setShaderColor and
     * setShaderDirection reset it to null so that the next call rebuilds it.
     */
    private transient Shader shader;
    //文字填充背景X轴平铺模式
    private Shader.TileMode fillTileX = Shader.TileMode.CLAMP;
    //文字填充背景Y轴平铺模式
    private Shader.TileMode fillTileY = Shader.TileMode.CLAMP;
    //文字最大字母数
    private int maxLetter = 10;
    //文字间距,正值或负值适用，单位为em
    private float letterSpace;
    //旋转角度
    private float angle;
    private float textAngle;
    //模糊
    private int blur;
    //色相
    private int hue;
    //字体渐变颜色
    private int[] shaderColor;
    /**
     * Read by fillShader as one of the codes "1" to "5"; null or any other value leaves the
     * paint's shader untouched.
     */
    private String shaderDirection;
    /**
     * Per-position shadows indexed by fillShadow's position argument; when this list is empty, the
     * single shadowX/shadowY/shadowRadius/shadowColor values are used instead.
     */
    private List<ShadowValue> shadowValueBeans = new ArrayList<>();
    private boolean hasChangedText=false;
    private int character=0;
    private int cases=0;//大小写

    /**
     * Sizes are converted from sp with the display's scaledDensity, so with a scaledDensity of 2
     * the minimum becomes 12px and the normal size 60px.
     */
    public PaintConfig(Context context) {
        this.minTextSizePixels = sp2px(context, 6f);
        this.normalTextSizePixels = sp2px(context, 30f);
    }

    /**
     * Expects the source's shadow list to be non-null; the cached shader is not copied, so the
     * copy rebuilds its gradient on first use while sharing the same shaderColor array.
     */
    public PaintConfig(PaintConfig bean) {
        this.maxTextSizePixels = bean.maxTextSizePixels;
        this.normalTextSizePixels = bean.normalTextSizePixels;
        this.minTextSizePixels = bean.minTextSizePixels;
        this.lineSpacingMultiplier = bean.lineSpacingMultiplier;
        this.lineSpacingExtra = bean.lineSpacingExtra;
        this.letterSpace = bean.letterSpace;
        this.color = bean.color;
        this.alpha = bean.alpha;
        this.textStokeWidth = bean.textStokeWidth;
        this.alignment = bean.alignment;
        this.stokeColor = bean.stokeColor;
        this.typeface = bean.typeface;
        this.shadowX = bean.shadowX;
        this.shadowY = bean.shadowY;
        this.shadowRadius = bean.shadowRadius;
        this.shadowColor = bean.shadowColor;
        this.shadowAlpha = bean.shadowAlpha;
        this.fillBitmap = bean.fillBitmap;
        this.fillTileX = bean.fillTileX;
        this.fillTileY = bean.fillTileY;
        this.maxLetter = bean.maxLetter;
        this.angle = bean.angle;
        this.textAngle = bean.textAngle;
        this.blur = bean.blur;
        this.hue = bean.hue;
        this.shaderColor = bean.shaderColor;
        this.shaderDirection = bean.shaderDirection;
        this.character = bean.character;
        this.cases = bean.cases;
        this.shadowValueBeans = new ArrayList<>();
        hasChangedText = bean.hasChangedText;
        for (ShadowValue v : bean.shadowValueBeans) {
            shadowValueBeans.add(new ShadowValue(v));
        }
    }

    public float getMaxTextSizePixels() {
        return maxTextSizePixels;
    }

    public void setMaxTextSizePixels(float maxTextSizePixels) {
        this.maxTextSizePixels = maxTextSizePixels;
    }

    public float getNormalTextSizePixels() {
        return normalTextSizePixels;
    }

    public PaintConfig setNormalTextSizePixels(float normalTextSizePixels) {
        this.normalTextSizePixels = normalTextSizePixels;
        return this;
    }

    public float getMinTextSizePixels() {
        return minTextSizePixels;
    }

    public PaintConfig setMinTextSizePixels(float minTextSizePixels) {
        this.minTextSizePixels = minTextSizePixels;

        return this;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public PaintConfig setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }

    public PaintConfig setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
        return this;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public PaintConfig setAlignment(Layout.Alignment alignment) { // 设置文字排版方式
        this.alignment = alignment;
        return this;
    }


    /**
     * Multiplies by scaledDensity without rounding, so the result follows the user's font scale as
     * well as screen density.
     */
    private static float sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return spValue * fontScale;
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel: 3dp at density 2.5 gives 7.5 +
     * 0.5 = 8. For negative values the cast truncates toward zero, so -3dp gives -7.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding in the other direction: 8px at density 2.5 gives 3.2 + 0.5, which truncates to
     * 3.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


    public int getColor() {
        return color;
    }

    public PaintConfig setColor(int color) {
        this.color = color;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }

    public PaintConfig setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public float getTextStokeWidth() {
        return textStokeWidth;
    }

    /**
     * Returns the stored pixel width converted to dp through px2dip, rounded to a whole number.
     */
    public float getTextStokeWidth2Px(Context context) {
        return px2dip(context, textStokeWidth);
    }

    /**
     * Treats the argument as dp and stores it as whole pixels via dip2px.
     */
    public PaintConfig setTextStokeWidth(Context context, float fontSize) {
        this.textStokeWidth = (float) dip2px(context, fontSize);
        return this;
    }

    public PaintConfig setTextStokeWidth(float textStokeWidth) {
        this.textStokeWidth = textStokeWidth;
        return this;
    }

    public int getStokeColor() {
        return stokeColor;
    }

    public PaintConfig setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
        return this;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public PaintConfig setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public float getShadowX() {
        return shadowX;
    }

    /**
     * Treats the offset as sp and scales it by scaledDensity; setShadowX2Px stores a pixel value
     * unchanged.
     */
    public PaintConfig setShadowX(Context context, float shadowX) {
        this.shadowX = sp2px(context, shadowX);
        return this;
    }


    public PaintConfig setShadowX2Px(float shadowX) {
        this.shadowX = shadowX;
        return this;
    }

    public PaintConfig setShadowY2Px(float shadowY) {
        this.shadowY = shadowY;
        return this;
    }

    public float getShadowY() {
        return shadowY;
    }

    public PaintConfig setShadowY(Context context, float shadowY) {
        this.shadowY = sp2px(context, shadowY);
        return this;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * The offsets must already be set for this rule to work. With shadowX 3 and radius 0 the
     * radius becomes 1; with both offsets 0 a radius of 0 is kept.
     */
    public PaintConfig setShadowRadius(float shadowRadius) {
        // 有偏移但半径为0时，半径取1
        if (getShadowX() == 0 && getShadowY() == 0 || shadowRadius != 0) {
            this.shadowRadius = shadowRadius;
        } else {
            this.shadowRadius = 1;
        }
        return this;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * Resets shadowAlpha to 100 but keeps whatever alpha the given colour carries, so
     * setShadowAlpha must be called afterwards for a custom percentage to take effect.
     */
    public PaintConfig setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        this.shadowAlpha = 100;
        return this;
    }

    /**
     * Sets the stroke width but not the paint style. A new BitmapShader is created on every call
     * when a fill bitmap exists; otherwise the paint's current shader is left as it was.
     * fillShader sets or clears the shader unless the direction is unrecognised, so the order of
     * the two calls decides which shader wins.
     */
    public void fillProperty(Paint paint) {
        paint.setStrokeWidth(textStokeWidth);
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        // Letter spacing needs API 21, so on older devices the letterSpace value has no effect.
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(letterSpace);
        }
        if (fillBitmap != null) {
            paint.setShader(new BitmapShader(fillBitmap, fillTileX, fillTileY));
        }
    }

    /**
     * Chooses the shadow in this order: no animation clears it; a null or empty list uses the
     * single shadow fields; a position past the end clears it; a null entry falls back to the
     * single fields; otherwise the entry at that position is used.
     */
    public void fillShadow(Paint paint, boolean startAnimation, int mSyncPosition) {
        try {
            if (startAnimation) {
                if (shadowValueBeans != null && shadowValueBeans.size() > 0) {
                    if (mSyncPosition >= shadowValueBeans.size()) {
                        paint.clearShadowLayer();
                    } else {
                        // A negative position throws here, and the catch below swallows it,
                        // leaving the paint's shadow unchanged.
                        ShadowValue shadowValueBean = shadowValueBeans.get(mSyncPosition);
                        if (shadowValueBean != null) {
                            // Radii above 25 are skipped rather than clamped, so the paint keeps
                            // whatever shadow layer it had before. This cap applies only on the
                            // list path.
                            if (!(shadowValueBean.radius > 25)) {
                                paint.setShadowLayer(shadowValueBean.radius, shadowValueBean.dx, shadowValueBean.dy, shadowValueBean.color);
                            }
                        } else {
                            if (!(shadowRadius > 25)) {
                                paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                            }
                        }
                    }
                } else {
                    paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
                }
            } else {
                paint.clearShadowLayer();
            }
        } catch (Exception e) {

        }
    }

    public void fillShader(StaticLayout layout, Paint paint, boolean real) {
        if (shaderColor != null && real) {
            if (shader == null) {
                int line = layout.getLineCount();
                float w = 0.0F;
                float h = layout.getLineBottom(line - 1) - layout.getLineTop(0);
                for (int i = 0; i < line; i++) {
                    float wi = layout.getLineRight(i) - layout.getLineLeft(i);
                    w = Math.max(w, wi);
                }
                // MIRROR tiling makes every gradient reflect back and forth beyond its end points
                // instead of stopping.
                switch (shaderDirection == null ? "" : shaderDirection) {
                    case "1":
                        //水平向右
                        shader = new LinearGradient(0.0F, 0.0F, w, 0.0F, shaderColor, null, Shader.TileMode.MIRROR);
                        break;
                    case "2":
                        //垂直向下
                        shader = new LinearGradient(0.0F, 0.0F, 0.0F, h, shaderColor, null, Shader.TileMode.MIRROR);
                        break;
                    case "3":
                        //从左上到右下
                        shader = new LinearGradient(0.0F, 0.0F, w, h, shaderColor, null, Shader.TileMode.MIRROR);
                        break;
                    case "4":
                        //从右上到左下
                        shader = new LinearGradient(w, 0.0F, 0.0F, h, shaderColor, null, Shader.TileMode.MIRROR);
                        break;
                    case "5":
                        //辐射
                        shader = new RadialGradient(w / 2.0F, h / 2.0F, Math.max(w, h), shaderColor, null, Shader.TileMode.MIRROR);
                        break;
                    default:
                        // Returns before setShader, so the paint keeps its current shader and
                        // nothing is cached for the next call.
                        return;
                }
            }
            paint.setShader(shader);
        } else {
            paint.setShader(null);
        }
    }

    /**
     * Measures with a fresh Paint that carries only the size and the letter spacing, so the
     * configured typeface and stroke are not part of the result.
     */
    public float measureWidth(String content, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= 21) {
            paint.setLetterSpacing(letterSpace);
        }
        return paint.measureText(content);
    }

    /**
     * Treats the argument as a percentage and rewrites only the alpha byte of shadowColor, keeping
     * its RGB: 50 gives 0.5 * 255 = 127.5, which truncates to 127. With the default transparent
     * colour the RGB is 0, so the shadow becomes black.
     */
    public PaintConfig setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        int red = (shadowColor >> 16) & 0xFF;
        int green = (shadowColor >> 8) & 0xFF;
        int blue = (shadowColor) & 0xFF;
        int alpha = (int) ((this.shadowAlpha / 100f) * 255f);
        shadowColor = Color.argb(alpha, red, green, blue);
        return this;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public float getLetterSpace() {
        return letterSpace;
    }

    /**
     * Converts a slider value to em so that 20 maps to 0.05 em; getLetterSpace returns the
     * converted em value, not the input.
     */
    public PaintConfig setLetterSpace(float letterSpace) {
        this.letterSpace = (letterSpace / 20F) * .05F;
        return this;
    }

    /**
     * Same conversion with a divisor of 16, so an input of 16 maps to 0.05 em.
     */
    public PaintConfig setLetterSpaceByNet(float letterSpace) {
        this.letterSpace = (letterSpace / 16F) * .05F;
        return this;
    }


    public Bitmap getFillBitmap() {
        return fillBitmap;
    }

    public PaintConfig setFillBitmap(Bitmap fillBitmap) {
        this.fillBitmap = fillBitmap;
        return this;
    }

    public Shader.TileMode getFillTileX() {
        return fillTileX;
    }

    public PaintConfig setFillTileX(Shader.TileMode fillTileX) {
        this.fillTileX = fillTileX;
        return this;
    }

    public Shader.TileMode getFillTileY() {
        return fillTileY;
    }

    public PaintConfig setFillTileY(Shader.TileMode fillTileY) {
        this.fillTileY = fillTileY;
        return this;
    }

    public int getMaxLetter() {
        return maxLetter;
    }

    public void setMaxLetter(int maxLetter) {
        this.maxLetter = maxLetter;
    }

    public float getAngle() {
        return angle;
    }

    public PaintConfig setAngle(float angle) {
        this.angle = angle;
        return this;
    }


    public float getTextAngle() {
        return textAngle;
    }

    public PaintConfig setTextAngle(float textAngle) {
        this.textAngle = textAngle;
        return this;
    }

    public int getBlur() {
        return blur;
    }

    public PaintConfig setBlur(int blur) {
        this.blur = blur;
        return this;
    }

    public int getHue() {
        return hue;
    }

    public PaintConfig setHue(int hue) {
        this.hue = hue;
        return this;
    }

    /**
     * Clearing the cached shader makes the next fillShader call build a gradient with the new
     * colours.
     */
    public PaintConfig setShaderColor(int[] shaderColor) {
        this.shaderColor = shaderColor;
        this.shader = null;
        return this;
    }

    public PaintConfig setShaderDirection(String shaderDirection) {
        this.shaderDirection = shaderDirection;
        this.shader = null;
        return this;
    }

    public List<ShadowValue> getShadowValueBeans() {
        return shadowValueBeans;
    }

    /**
     * Stores the caller's list itself, so later changes to that list change what fillShadow draws.
     */
    public PaintConfig setShadowValueBeans(List<ShadowValue> shadowValueBeans) {
        this.shadowValueBeans = shadowValueBeans;
        return this;
    }

    public int getCharacter() {
        return character;
    }

    public void setCharacter(int character) {
        this.character = character;
    }

    public int getCases() {
        return cases;
    }

    public void setCases(int cases) {
        this.cases = cases;
    }

    public boolean isHasChangedText() {
        return hasChangedText;
    }

    public void setHasChangedText(boolean hasChangedText) {
        this.hasChangedText = hasChangedText;
    }

    /**
     * One entry of the per-position shadow list; all of its fields are primitives, so a
     * field-by-field copy is enough.
     */
    public static final class ShadowValue implements Cloneable, Serializable {
        public float dx;
        public float dy;
        /**
         * Package-private, so code outside this package sets it only through setRadius.
         */
        float radius;
        public float spread;
        public int color;

        public ShadowValue() {
        }

        public ShadowValue(ShadowValue other) {
            radius = other.radius;
            spread = other.spread;
            dx = other.dx;
            color = other.color;
            dy = other.dy;
        }

        /**
         * Applies the same rule as setShadowRadius, so dx and dy should be assigned before calling
         * it.
         */
        public final void setRadius(float radius) {
            // 有偏移但半径为0时，半径取1
            if (dx == 0 && dy == 0 || radius != 0) {
                this.radius = radius;
            } else {
                this.radius = 1;
            }
        }

        @Override
        public final Object clone() {
            // Returns null if the copy fails; because the class implements Cloneable, super.clone
            // completes here.
            ShadowValue o = null;
            try {
                o = (ShadowValue) super.clone();
            } catch (Exception ignored) {
            }
            return o;
        }
    }

    /**
     * super.clone copies every field by reference, including the cached shader, typeface, bitmap
     * and colour array; only the shadow list is rebuilt from cloned entries. If an exception
     * occurs, the stack trace is printed and the result may be null.
     */
    @Override
    public Object clone() {
        PaintConfig bean = null;
        try {
            bean = (PaintConfig) super.clone();
            // 浅拷贝共享同一个列表，需换成新列表再深拷贝
            bean.shadowValueBeans = new ArrayList<>();
            for (ShadowValue s : shadowValueBeans) {
                bean.shadowValueBeans.add((ShadowValue) s.clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
