package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Art-text element: a template image (setImage) with the display text laid out in the image's
 * text rect with textStyle. Its size is imageSize. The path, url and md5 fields record the
 * template's files for the project's StyleTextLayer.
 */
public final class StyleTextElement extends BaseSticker {
    public String text;
    public String displayText;
    public TextStyle textStyle;
    public Point imageSize;
    public String fontUrl, fontMd5, fontPath, bgPath, bgUrl, bgMd5, jsonMd5, configJsonPath;
    public String stylePath, textPath, maskPath, previewPath;
    private Bitmap image;
    private final Rect textRect = new Rect();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    public StyleTextElement(Context context) {
        super(context);
        textStyle = new TextStyle(context);
    }

    public StyleTextElement(Context context, StyleTextElement other) {
        super(other);
        textStyle = new TextStyle(other.textStyle);
        imageSize = other.imageSize == null ? null : new Point(other.imageSize);
        image = other.image;
        textRect.set(other.textRect);
        text = other.text;
        displayText = other.displayText;
        fontUrl = other.fontUrl;
        fontMd5 = other.fontMd5;
        fontPath = other.fontPath;
        bgPath = other.bgPath;
        bgUrl = other.bgUrl;
        bgMd5 = other.bgMd5;
        jsonMd5 = other.jsonMd5;
        configJsonPath = other.configJsonPath;
        stylePath = other.stylePath;
        textPath = other.textPath;
        maskPath = other.maskPath;
        previewPath = other.previewPath;
        updateLayout();
    }

    /** Sets the template image and the rect (in image pixels) the text is laid out in. */
    public void setImage(Bitmap image, Rect textRect) {
        this.image = image;
        this.textRect.set(textRect);
        updateLayout();
    }

    /** Lays out displayText (or text when none) in the text rect. */
    public void updateLayout() {
        String shown = displayText != null ? displayText : text;
        if (shown == null) {
            layout = null;
            return;
        }
        textStyle.fillProperty(textPaint);
        textPaint.setTextSize(textStyle.getNormalTextSizePixels());
        layout = new StaticLayout(shown, textPaint, Math.max(1, textRect.width()), textStyle.getAlignment(),
                textStyle.getLineSpacingMultiplier(), textStyle.getLineSpacingExtra(), true);
    }

    /** Shows the current text, where one was typed (else the style's own text stays), and lays it out again. */
    public void updateRotation() {
        if (text != null) displayText = text;
        updateLayout();
    }

    @Override
    public void draw(Canvas canvas, boolean drawBg) {
        if (drawBg) {
            return;
        }
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (layout != null) {
            canvas.save();
            if (image != null && image.getWidth() > 0) {
                float k = (float) getWidth() / image.getWidth();
                canvas.scale(k, k);
            }
            canvas.translate(textRect.left, textRect.top);
            textPaint.setColor(textStyle.getColor());
            textPaint.setAlpha(textStyle.getAlpha());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getWidth() {
        return imageSize != null ? imageSize.x : image != null ? image.getWidth() : 1;
    }

    @Override
    public int getHeight() {
        return imageSize != null ? imageSize.y : image != null ? image.getHeight() : 1;
    }

    @Override
    public BaseSticker copy() {
        updateLayout();
        return new StyleTextElement(null, this);
    }
}
