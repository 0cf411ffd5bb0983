/*
 * Draws a list of text boxes onto a canvas, each read from a TemplateData that gives two corner
 * points, colors, a font, a stroke, a shadow and spacing values. drawTextItems builds fresh
 * paints, then for each item stores its scaled box in the static bounds fields and sets up the
 * fill, typeface, stroke and shadow paints. It then paints the background box, wraps and shrinks
 * the text to fit the box, and draws it line by line, one character at a time, so letter spacing
 * can go between glyphs. The paints and bounds are static fields that every step reads, so the
 * steps rely on running in this order within one call, and two calls running at once would
 * overwrite each other's state.
 */
package com.belribex.bitmap;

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

import com.belribex.adjust.TemplateData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRenderer {
    private static final String TAG = TextRenderer.class.getSimpleName();
    /**
     * Set by initPaints and read by every step of drawTextItems; they keep one item's settings
     * until a later item overwrites them.
     */
    private static TextPaint textPaint;
    private static TextPaint shadowTextPaint;
    private static Paint fillPaint;
    private static TextPaint strokeTextPaint;
    private static Paint strokePaint;
    /**
     * The current item's box in canvas pixels, set by setBounds; width is right minus left and
     * height is bottom minus top.
     */
    private static int left;
    private static int right;
    private static int top;
    private static int bottom;
    private static int width;
    private static int height;

    public static void drawTextItems(Context context, Canvas canvas, List<TemplateData> list, float scale) {
        // Paints are rebuilt on every call. Within one call, anything an item does not set, such
        // as typeface or shader, carries over to the next item.
        initPaints(context);

        if (list != null && list.size() > 0) {
            for (TemplateData templateData : list) {
                if (templateData != null) {
                    setBounds(templateData, scale);

                    // The item's scaleX times the canvas scale is the starting text size;
                    // wrapTextToBounds may lower it later for this item.
                    float textSize = templateData.scaleX * scale;
                    textPaint.setTextSize(textSize);
                    strokeTextPaint.setTextSize(textSize);
                    shadowTextPaint.setTextSize(textSize);

                    applyFillPaint(templateData);

                    applyTypeface(templateData, context);
                    // applyStroke runs first, so the stroke width added to the shadow radius is
                    // the one set for this item.
                    applyStroke(templateData);
                    applyShadow(templateData);
                    // The background box is drawn before the text so the glyphs lie on top of it.
                    drawBackground(templateData, canvas);

                    // Wrapping has to come before drawing because it can shrink the text size that
                    // drawTextLines then reads from textPaint.
                    String wrappedText = wrapTextToBounds(templateData, scale);
                    drawTextLines(templateData, wrappedText, canvas, scale);
                }
            }
        }
        // The paints are released after the last item; the next call builds new ones in
        // initPaints.
        textPaint = null;
        shadowTextPaint = null;
        fillPaint = null;
        strokeTextPaint = null;
    }

    private static void initPaints(Context context) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // -1 is opaque white as an ARGB int, the text color until an item sets its own.
        textPaint.setColor(-1);

        shadowTextPaint = new TextPaint();
        shadowTextPaint.setColor(-1);

        fillPaint = new Paint();

        strokeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Stroke style makes this paint draw only the glyph outlines, which drawLine lays over the
        // fill.
        strokeTextPaint.setStyle(Paint.Style.STROKE);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth((int) ((context.getResources().getDisplayMetrics().density * 2.0f) + 0.5f));
        strokePaint.setColor(-16711936);
    }

    /**
     * Counts non-overlapping matches of the regex; wrapTextToBounds uses it with a single space to
     * count the spaces in a line.
     */
    private static int countMatches(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        int i = 0;
        while (matcher.find()) {
            i++;
        }
        return i;
    }

    /**
     * Breaks the text into lines that fit the box width, shrinks the text size down to the
     * minimum while the lines are too high, then drops trailing lines that still do not fit.
     */
    private static String wrapTextToBounds(TemplateData templateData, float scale) {
        String str;
        float textSize;
        float lineSpacing;
        float totalHeight;

        // Each pass rebuilds the text from the item, so line breaks inserted at a larger size are
        // dropped before the text is wrapped again at the smaller one.
        while (true) {
            // The author field supplies the text to draw.
            String text = templateData.author;
            str = formatText(templateData.frameCount, text);
            String[] lines = str.split("\\n");
            textSize = textPaint.getTextSize();
            // rotation gives the smallest size the text may shrink to, startTime the gap between
            // lines and endTime the extra space after each character, all scaled like the box.
            float minTextSize = templateData.rotation * scale;
            lineSpacing = templateData.startTime * scale;
            float letterSpacing = templateData.endTime * scale;
            int offset = 0;
            for (String line : lines) {
                String cleaned = line.replace("\n", "");
                int length = cleaned.length();
                Matcher matcher = Pattern.compile(" ").matcher(cleaned);
                int spaces = 0;
                while (matcher.find()) {
                    spaces++;
                }
                length--;
                int inserted = 0;
                // The width adds letter spacing for the characters minus one and minus twice the
                // spaces; for "ab cd" that is (5 - 1 - 2) times the spacing.
                float lineWidth = textPaint.measureText(line) + (length - (spaces << 1)) * letterSpacing;
                String rest = line;
                while (lineWidth > width) {
                    int cutCount = findBreakCount(rest, letterSpacing);
                    if (cutCount > 0) {
                        // findBreakCount returns one more than the number of characters cut, so
                        // this is the length of the prefix that fits: a 10-character line whose
                        // 7-character prefix fits gives a count of 4 and a break at 7.
                        int breakIndex = line.length() - cutCount + 1;
                        StringBuilder builder = new StringBuilder(str);
                        // The break goes into the whole text, so its position adds this line's
                        // offset in str and the newlines already inserted into this line.
                        builder.insert(offset + breakIndex + inserted, "\n");
                        str = builder.toString();
                        rest = line.substring(breakIndex, line.length());
                        lineWidth = (rest.length() - 1 - (countMatches(rest, " ") << 1)) * letterSpacing
                                + textPaint.measureText(rest);
                        inserted++;
                    }
                }
                // Moves past this line, its own newline and the newlines inserted into it, keeping
                // later insert positions in step with str.
                offset = line.length() + offset + 1 + inserted;
            }
            int lineCount = str.split("\\n").length;
            // Every line is one text size high, with spacing only between lines; four lines of
            // size 10 with spacing 2 take 3 * 2 + 4 * 10 = 46.
            totalHeight = (lineCount - 1) * lineSpacing + lineCount * textSize;
            if (!(totalHeight > height)) {
                return str;
            }
            // Shrinking stops when no positive minimum is set or the size has reached it;
            // otherwise the size drops by one pixel on all three text paints and the wrap is tried
            // again.
            if (!(minTextSize > 0.0F) || !(textSize > minTextSize)) {
                break;
            }
            float smallerSize = textSize - 1.0F;
            textPaint.setTextSize(smallerSize);
            strokeTextPaint.setTextSize(smallerSize);
            shadowTextPaint.setTextSize(smallerSize);
        }
        int remainingLines;
        // Text that is still too high loses its last line, one at a time, until the rest fits.
        for (; totalHeight > height; totalHeight = (remainingLines - 1) * lineSpacing + remainingLines * textSize) {
            int lastIndexOf = str.lastIndexOf("\n");
            // With no newline left, the single remaining line is returned even if it is taller
            // than the box.
            if (lastIndexOf < 0 || lastIndexOf >= str.length()) {
                return str;
            }
            str = str.substring(0, lastIndexOf);
            remainingLines = str.split("\\n").length;
        }
        return str;
    }

    /**
     * Returns how many characters have to be cut from the end of the line until it fits the box width.
     */
    private static int findBreakCount(String str, float letterSpacing) {
        String cleaned = str.replace("\n", "");
        int length = cleaned.length();
        Matcher matcher = Pattern.compile(" ").matcher(cleaned);
        int spaces = 0;
        while (matcher.find()) {
            spaces++;
        }
        float lineWidth = textPaint.measureText(str) + (length - 1 - (spaces << 1)) * letterSpacing;
        int count = 0;
        String sub;
        int subLength;
        int subSpaces;
        // Each pass measures a prefix one character shorter, starting with the whole string, and
        // stops once it fits the box width or no characters are left; the count therefore includes
        // the pass for the full string.
        for (; length - count > 0 && lineWidth > width;
             lineWidth = textPaint.measureText(sub) + (subLength - (subSpaces << 1)) * letterSpacing) {
            sub = str.substring(0, length - count);
            if (count > 0) {
                str.charAt(length - count);
            }
            if (count > 0 && count <= length - 1) {
                str.charAt(length - count - 1);
            }
            count++;
            subLength = sub.length();
            Matcher subMatcher = Pattern.compile(" ").matcher(sub);
            subSpaces = 0;
            while (subMatcher.find()) {
                subSpaces++;
            }
            subLength--;
        }
        return count;
    }

    private static void drawTextLines(TemplateData templateData, String str, Canvas canvas, float scale) {
        // The first baseline sits one text size below the box top, so the first line's glyphs
        // start inside the box.
        float baseline = textPaint.getTextSize();
        float lineSpacing = templateData.startTime * scale;
        String[] lines = str.split("\\n");
        for (String line : lines) {
            drawLine(templateData, line, baseline, lineSpacing, canvas, scale);
            // The size read here is the one wrapTextToBounds may have lowered, so the line pitch
            // matches the height it checked.
            baseline = textPaint.getTextSize() + baseline + lineSpacing;
        }
    }

    private static void drawLine(TemplateData templateData, String str, float baseline, float lineSpacing,
                                 Canvas canvas, float scale) {
        int length = str.length();
        float letterSpacing = templateData.endTime * scale;
        // Letter spacing goes only between characters, so n characters add n - 1 gaps when the
        // line is centred or right-aligned.
        float totalSpacing = (length - 1) * letterSpacing;
        float offsetX = 0.0F;
        String align = templateData.musicPath;
        if (align != null) {
            switch (align) {
                case "center":
                    offsetX = (width - (textPaint.measureText(str) + totalSpacing)) / 2.0F;
                    break;
                case "right":
                    offsetX = width - (textPaint.measureText(str) + totalSpacing);
                    break;
                default:
                    break;
            }
        }
        float advance = 0.0F;
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            String character = String.valueOf(c);
            float x = left + offsetX + advance;
            // With top 0, size 20 and spacing 5, the baselines are at 20, 45, 70.
            float y = top + baseline;
            // Each character is drawn three times at the same point: the shadow beneath, then the
            // fill, then the outline on top.
            canvas.drawText(String.valueOf(c), x, y, shadowTextPaint);
            canvas.drawText(String.valueOf(c), x, y, textPaint);
            canvas.drawText(String.valueOf(c), x, y, strokeTextPaint);
            // spaces get no extra letter spacing
            advance = character.equals(" ")
                    ? textPaint.measureText(character) + advance
                    : textPaint.measureText(character) + advance + letterSpacing;
        }
    }

    private static void setBounds(TemplateData templateData, float scale) {
        List<TemplateData.TemplatePoint> points = templateData.points;
        // points must hold at least two entries, the first the top-left corner and the second the
        // bottom-right; scaled values are truncated, so posX 10.7 at scale 2 gives left 21.
        TemplateData.TemplatePoint topLeft = points.get(0);
        TemplateData.TemplatePoint bottomRight = points.get(1);
        left = (int) (topLeft.posX * scale);
        top = (int) (topLeft.posY * scale);
        right = (int) (bottomRight.posX * scale);
        bottom = (int) (bottomRight.posY * scale);
        width = right - left;
        height = bottom - top;
    }

    private static void applyTypeface(TemplateData templateData, Context context) {
        String fontName = templateData.title;
        if (fontName != null) {
            AssetManager assets = context.getAssets();
            // Fonts are looked up by name in the assets fonts folder; if loading throws, the error
            // is printed and the previous typeface stays on all three paints.
            String fontPath = "fonts/".concat(String.valueOf(fontName));
            try {
                Typeface typeface = Typeface.createFromAsset(assets, fontPath);
                if (typeface != null) {
                    textPaint.setTypeface(typeface);
                    strokeTextPaint.setTypeface(typeface);
                    shadowTextPaint.setTypeface(typeface);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void applyFillPaint(TemplateData templateData) {
        // keywords holds the text colors; one color gives a solid fill, two give a gradient chosen
        // by blendMode, and an empty or missing list leaves the fill as the previous item set it.
        List<String> list = templateData.keywords;
        if (list != null && list.size() > 0) {
            if (list.size() >= 2) {
                String startColor = list.get(0);
                String endColor = list.get(1);
                if (startColor != null && endColor != null) {
                    int gradientType = templateData.blendMode;
                    // Type 2 runs from the box's left edge to its right edge.
                    if (gradientType == 2) {
                        float x0 = left;
                        float y0 = height / 2;
                        float x1 = right;
                        float y1 = height / 2;
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // parse, and nothing here catches it, so drawTextItems stops.
                        int startColorValue = Color.parseColor(startColor);
                        int endColorValue = Color.parseColor(endColor);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, startColorValue, endColorValue, mode);
                        textPaint.setShader(gradient);
                    } else if (gradientType == 1) {
                        float x0 = width / 2;
                        float y0 = top;
                        float x1 = width / 2;
                        float y1 = bottom;
                        int startColorValue = Color.parseColor(startColor);
                        int endColorValue = Color.parseColor(endColor);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, startColorValue, endColorValue, mode);
                        textPaint.setShader(gradient);
                    } else if (gradientType == 3) {
                        int boxWidth = width;
                        int boxHeight = height;
                        float radius = boxWidth > boxHeight ? (float) (boxWidth / 2) : boxHeight / 2;
                        int boxLeft = left;
                        float centerX = boxWidth / 2 + boxLeft;
                        int boxTop = top;
                        float centerY = boxHeight / 2 + boxTop;
                        int startColorValue = Color.parseColor(startColor);
                        int endColorValue = Color.parseColor(endColor);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        RadialGradient gradient = new RadialGradient(centerX, centerY, radius, startColorValue, endColorValue, mode);
                        textPaint.setShader(gradient);
                    } else {
                        // Any other type uses the first color as a solid fill and clears the
                        // shader, which would otherwise take the color's place.
                        textPaint.setShader(null);
                        textPaint.setColor(Color.parseColor(startColor));
                    }
                }
            } else {
                String color = list.get(0);
                if (color != null) {
                    textPaint.setShader(null);
                    textPaint.setColor(Color.parseColor(color));
                }
            }
        }
    }

    private static void applyShadow(TemplateData templateData) {
        // The shadow is cleared first so an item without one does not keep the last item's shadow.
        shadowTextPaint.clearShadowLayer();
        float maxRadius = 25.0F;
        float radius = 0.0F;
        // A shadow is drawn only when category is 1 and thumbnailUrl holds a color.
        if (templateData.category == 1) {
            String shadowColor = templateData.thumbnailUrl;
            if (shadowColor != null) {
                // volume is the shadow's opacity from 0 to 1; 0.5 gives alpha 127.
                int alpha = (int) (templateData.volume * 255.0F);
                int shadowColorValue = Color.parseColor(shadowColor);
                int argb = Color.argb(alpha, Color.red(shadowColorValue), Color.green(shadowColorValue), Color.blue(shadowColorValue));
                // The blur radius is speed plus the stroke width, floored at zero and capped at
                // 25; speed 20 with stroke width 8 gives 25.
                float rawRadius = templateData.speed + strokeTextPaint.getStrokeWidth();
                if (!(rawRadius < 0.0F)) {
                    radius = rawRadius;
                }
                float clampedRadius = !(radius > 25.0F) ? radius : maxRadius;
                // fadeInTime and fadeOutTime are the shadow's x and y offsets, not multiplied by
                // the scale.
                float dx = templateData.fadeInTime;
                float dy = templateData.fadeOutTime;
                shadowTextPaint.setShadowLayer(clampedRadius, dx, dy, argb);
            }
        }
    }

    private static void drawBackground(TemplateData templateData, Canvas canvas) {
        // tags and version drive the background box the same way keywords and blendMode drive the
        // text fill; with no tags no box is drawn.
        List<String> list = templateData.tags;
        if (list != null && list.size() > 0) {
            if (list.size() >= 2) {
                String startColor = list.get(0);
                String endColor = list.get(1);
                if (startColor != null && endColor != null) {
                    int gradientType = templateData.version;
                    if (gradientType == 2) {
                        float x0 = left;
                        float y0 = height / 2;
                        float x1 = right;
                        float y1 = height / 2;
                        int startColorValue = Color.parseColor(startColor);
                        int endColorValue = Color.parseColor(endColor);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, startColorValue, endColorValue, mode);
                        fillPaint.setShader(gradient);
                    } else if (gradientType == 1) {
                        float x0 = width / 2;
                        float y0 = top;
                        float x1 = width / 2;
                        float y1 = bottom;
                        int startColorValue = Color.parseColor(startColor);
                        int endColorValue = Color.parseColor(endColor);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, startColorValue, endColorValue, mode);
                        fillPaint.setShader(gradient);
                    } else if (gradientType == 3) {
                        int boxWidth = width;
                        int boxHeight = height;
                        float radius = boxWidth > boxHeight ? (float) (boxWidth / 2) : boxHeight / 2;
                        int boxLeft = left;
                        float centerX = boxWidth / 2 + boxLeft;
                        int boxTop = top;
                        float centerY = boxHeight / 2 + boxTop;
                        int startColorValue = Color.parseColor(startColor);
                        int endColorValue = Color.parseColor(endColor);
                        Shader.TileMode mode = Shader.TileMode.CLAMP;
                        RadialGradient gradient = new RadialGradient(centerX, centerY, radius, startColorValue, endColorValue, mode);
                        fillPaint.setShader(gradient);
                    } else {
                        fillPaint.setShader(null);
                        fillPaint.setColor(Color.parseColor(startColor));
                    }
                }
            } else {
                String color = list.get(0);
                if (color != null) {
                    fillPaint.setShader(null);
                    fillPaint.setColor(Color.parseColor(color));
                }
            }
            // When two tags are given but one is null, the box is still drawn with whatever the
            // paint last held.
            canvas.drawRect(left, top, right, bottom, fillPaint);
        }
    }

    private static void applyStroke(TemplateData templateData) {
        // Transparent by default, so without a stroke color the stroke pass draws nothing visible.
        strokeTextPaint.setColor(0);
        String strokeColor = templateData.previewPath;
        if (strokeColor != null && !TextUtils.isEmpty(strokeColor)) {
            strokeTextPaint.setColor(Color.parseColor(strokeColor));
            // The stroke width comes from opacity, in unscaled pixels.
            float strokeWidth = templateData.opacity;
            strokeTextPaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * For text type 2 the text is a date pattern that is filled with the current date.
     */
    private static String formatText(int textType, String text) {
        // A pattern that SimpleDateFormat rejects is printed and the raw text is returned
        // unchanged; other text types pass through as they are.
        if (textType == 2) {
            Date date = new Date();
            try {
                text = new SimpleDateFormat(text, Locale.ENGLISH).format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
