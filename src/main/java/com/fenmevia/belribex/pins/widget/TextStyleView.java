/*
 * A View that draws a list of poster text entries. onDraw turns textBeanList into TextStyle
 * elements through TextRenderer.toTextElements and passes them, with the current scale, to
 * TextRenderer.drawTexts. The private helpers configure this view's own fill and stroke TextPaints
 * from one PosterText: the font is loaded from assets, one or two colours become a solid colour or
 * a linear or radial gradient laid out from the offset and size fields, and an optional shadow and
 * stroke colour and width are applied. Callers fill or replace entries through the public list or
 * setTextBeanAt.
 */
package com.fenmevia.belribex.pins.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.fenmevia.belribex.pins.template.TextStyle;
import com.fenmevia.belribex.pins.poster.Poster.PosterText;
import com.fenmevia.belribex.pins.render.TextRenderer;

import java.util.List;

public class TextStyleView extends View {
    private final static String TAG = TextStyleView.class.getSimpleName();

    /**
     * Set directly by callers; null or empty means onDraw draws nothing.
     */
    public List<PosterText> textBeanList;

    private TextPaint fillPaint;
    private Paint backPaint;
    private TextPaint strokePaint;
    private Paint debugPaint;
    /**
     * Gradient geometry for setTextColor: linear gradients start at offsetX or offsetY and end at
     * gradientEndX or gradientEndY.
     */
    private int offsetX;
    private int offsetY;
    private int gradientEndX;
    private int gradientEndY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Passed to TextRenderer.drawTexts; setScale does not invalidate, so a new value shows on the
     * next draw.
     */
    private float scale = 1.0f;

    public TextStyleView(Context context) {
        super(context, null, 0);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        backPaint = new Paint();

        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        debugPaint = new Paint();
        debugPaint.setStyle(Paint.Style.STROKE);
        // 2dp rounded to whole pixels.
        debugPaint.setStrokeWidth((int) (getContext().getResources().getDisplayMetrics().density * 2 + 0.5f));
        debugPaint.setColor(Color.GREEN);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public List<PosterText> getTextBeanList() {
        return textBeanList;
    }

    /**
     * Precondition: textBeanList is non-null, or size() throws; an out-of-range index or a null
     * bean leaves the list unchanged.
     */
    public final void setTextBeanAt(final int index, final PosterText bean) {
        if (index >= 0 && index < textBeanList.size()) {
            if (bean != null) {
                textBeanList.set(index, bean);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (textBeanList != null && textBeanList.size() > 0) {
            // The conversion is redone on every draw; a null result skips drawing.
            List<TextStyle> styles = TextRenderer.toTextElements(textBeanList);
            if (styles != null) {
                TextRenderer.drawTexts(getContext(), canvas, styles, scale);
            }
        }
    }

    private void setTypeFace(PosterText element) {
        String fontName = element.getFont_name();
        if (fontName != null) {
            Typeface typeface = null;
            AssetManager aManager = getContext().getAssets();
            // Fonts come from the app's assets under fonts/; if loading fails, the stack trace is
            // printed and both paints keep their previous typeface.
            String fontPath = "fonts/" + fontName;
            try {
                typeface = Typeface.createFromAsset(aManager, fontPath);
                if (typeface != null) {
                    fillPaint.setTypeface(typeface);
                    strokePaint.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setTextColor(PosterText element) {
        List<String> textColors = element.getColor();
        if (textColors != null && textColors.size() > 0) {
            // With two or more colours only the first two are read; a null in either leaves the
            // paint unchanged.
            if (textColors.size() >= 2) {
                String startColor = textColors.get(0);
                String endColor = textColors.get(1);
                if (startColor != null && endColor != null) {
                    int style = element.getColor_style();
                    // 2: horizontal gradient, 1: vertical gradient, 3: radial gradient, otherwise solid color
                    if (style == 2) {
                        // Gradient from offsetX to gradientEndX along mid-height; Color.parseColor
                        // throws IllegalArgumentException for an unparsable string, and nothing
                        // here catches it.
                        LinearGradient shader = new LinearGradient(offsetX, viewHeight / 2, gradientEndX,
                                viewHeight / 2, Color.parseColor(startColor), Color.parseColor(endColor),
                                Shader.TileMode.CLAMP);
                        fillPaint.setShader(shader);
                    } else if (style == 1) {
                        LinearGradient shader = new LinearGradient(viewWidth / 2, offsetY, viewWidth / 2,
                                gradientEndY, Color.parseColor(startColor), Color.parseColor(endColor),
                                Shader.TileMode.CLAMP);
                        fillPaint.setShader(shader);
                    } else if (style == 3) {
                        // The radius is half the longer side with integer division, for example
                        // 300 by 200 gives 150.
                        float gradientRadius = (viewWidth > viewHeight) ? (viewWidth / 2) : (viewHeight / 2);
                        RadialGradient shader = new RadialGradient(offsetX + viewWidth / 2, offsetY + viewHeight / 2,
                                gradientRadius, Color.parseColor(startColor), Color.parseColor(endColor),
                                Shader.TileMode.CLAMP);
                        fillPaint.setShader(shader);
                    } else {
                        // Any other style value paints only the first colour, solid.
                        fillPaint.setColor(Color.parseColor(startColor));
                    }
                }
            } else {
                String color = textColors.get(0);
                if (color != null) {
                    fillPaint.setColor(Color.parseColor(color));
                }
            }
        }
    }

    private void setTextShadow(PosterText element) {
        if (element.getShadow_enabled() == 1) {
            String shadowColor = element.getShadow_color();
            if (shadowColor != null) {
                // Opacity is expected as 0 to 1 and truncated onto 0 to 255, for example 0.5 gives
                // 127.
                int alpha = (int) (element.getShadow_opacity() * 255);
                int color = Color.parseColor(shadowColor);
                // The parsed colour's own alpha is replaced by the shadow opacity.
                color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
                float shadowWidth = element.getShadow_radius();
                float shadowDx = element.getShadow_dx();
                float shadowDy = element.getShadow_dy();
                fillPaint.setShadowLayer(shadowWidth, shadowDx, shadowDy, color);
            }
        }
    }

    private void setStrokePaint(PosterText element) {
        // Reset first, so an entry without a stroke colour gets an invisible stroke instead of
        // keeping the previous colour.
        strokePaint.setColor(Color.TRANSPARENT);
        String strokeColor = element.getStroke_color();
        if (strokeColor == null || TextUtils.isEmpty(strokeColor)) {
            return;
        }
        strokePaint.setColor(Color.parseColor(strokeColor));
        // Stroke size is used as the paint's stroke width in pixels, as given.
        float strokeSize = element.getStroke_size();
        strokePaint.setStrokeWidth(strokeSize);
        float textSize = strokePaint.getTextSize();
        strokePaint.setTextSize(textSize);
    }
}
