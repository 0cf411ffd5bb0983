/*
 * Renders template text boxes onto an Android Canvas, and converts PosterText lists into TextStyle
 * or TemplateData lists. drawTexts builds fresh paints and then handles each element in turn: it
 * computes the scaled box and sets size, color, font, stroke and shadow. It then fills the
 * background, wraps the text (shrinking or truncating it if needed) and draws it one character at
 * a time. The box bounds and paints live in static fields shared by these helpers, so the helpers
 * only work inside a drawTexts call, after computeBounds has run for the current element. Paint
 * state left by one element carries into the next unless it is overwritten.
 */
package com.fenmevia.belribex.pins.render;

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

import com.fenmevia.belribex.pins.poster.Poster.PosterText;
import com.fenmevia.belribex.pins.template.TextStyle;
import com.belribex.adjust.TemplateData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextRenderer {

    /**
     * Box of the current element in canvas pixels, written by computeBounds and read by the color,
     * background, wrapping and drawing helpers; width is endX - originX and height is endY -
     * originY.
     */
    private static int originX, originY, endX, endY, width, height;
    /**
     * Paints exist only during drawTexts, because initPaints creates them and drawTexts nulls them
     * at the end. textPaint fills glyphs, strokePaint outlines them, shadowPaint draws the shadow
     * pass and fillPaint paints the background.
     */
    private static TextPaint textPaint;
    private static TextPaint strokePaint;
    private static TextPaint shadowPaint;
    private static Paint fillPaint;
    private static final String TAG = TextRenderer.class.getSimpleName();

    /**
     * Green outline paint of 2 dp, rebuilt by initPaints; drawTexts does not null it at the end.
     */
    private static Paint outlinePaint;

    /**
     * Copies each non-null PosterText into a new TextStyle field by field; null or empty input
     * gives null rather than an empty list. Points are copied only when the source list is
     * non-empty, skipping null points, so otherwise the TextStyle keeps its default points.
     */
    public static List<TextStyle> toTextElements(List<PosterText> posterTexts) {
        if (posterTexts == null || posterTexts.size() <= 0)
            return null;
        List<TextStyle> ts = new ArrayList<TextStyle>();
        for (PosterText posterText : posterTexts) {
            if (posterText == null)
                continue;
            TextStyle t = new TextStyle();
            t.setBackground_color(posterText.getBackground_color());
            t.setBackground_color_style(posterText.getBackground_color_style());
            t.setText_type(posterText.getText_type());
            t.setFont_name(posterText.getFont_name());
            t.setFont_size(posterText.getFont_size());
            t.setMax_font_size(posterText.getMax_font_size());
            t.setMin_font_size(posterText.getMin_font_size());
            t.setStroke_color(posterText.getStroke_color());
            t.setStroke_size(posterText.getStroke_size());
            t.setColor(posterText.getColor());
            t.setColor_style(posterText.getColor_style());
            t.setLine_space(posterText.getLine_space());
            t.setLabel_space(posterText.getLabel_space());
            t.setAlignment(posterText.getAlignment());
            t.setText(posterText.getText());
            t.setMax_length(posterText.getMax_length());
            t.setShadow_enabled(posterText.getShadow_enabled());
            t.setShadow_radius(posterText.getShadow_radius());
            t.setShadow_color(posterText.getShadow_color());
            t.setShadow_opacity(posterText.getShadow_opacity());
            t.setShadow_dx(posterText.getShadow_dx());
            t.setShadow_dy(posterText.getShadow_dy());
            List<PosterText.Point2> points = posterText.getPoints();
            if (points != null && points.size() > 0) {
                List<TextStyle.Point2> tps = new ArrayList<TextStyle.Point2>();
                for (PosterText.Point2 p : points) {
                    if (p == null)
                        continue;
                    TextStyle.Point2 pt = new TextStyle.Point2();
                    pt.setX(p.getX());
                    pt.setY(p.getY());
                    tps.add(pt);
                }
                t.setPoints(tps);
            }
            ts.add(t);
        }
        return ts;
    }

    /**
     * Same walk as toTextElements, but it fills public TemplateData fields, e.g. font size into
     * scaleX, text into author and alignment into musicPath, and points become TemplatePoint
     * entries. Null or empty input returns null.
     */
    public static List<TemplateData> toTextItems(List<PosterText> posterTexts) {
        if (posterTexts == null || posterTexts.size() <= 0)
            return null;
        List<TemplateData> ts = new ArrayList<TemplateData>();
        for (PosterText posterText : posterTexts) {
            if (posterText == null)
                continue;
            TemplateData t = new TemplateData();
            t.tags = posterText.getBackground_color();
            t.version = posterText.getBackground_color_style();
            t.frameCount = posterText.getText_type();
            t.title = posterText.getFont_name();
            t.scaleX = posterText.getFont_size();
            t.scaleY = posterText.getMax_font_size();
            t.rotation = posterText.getMin_font_size();
            t.previewPath = posterText.getStroke_color();
            t.opacity = posterText.getStroke_size();
            t.keywords = posterText.getColor();
            t.blendMode = posterText.getColor_style();
            t.startTime = posterText.getLine_space();
            t.endTime = posterText.getLabel_space();
            t.musicPath = posterText.getAlignment();
            t.author = posterText.getText();
            t.maxTracks = posterText.getMax_length();
            t.category = posterText.getShadow_enabled();
            t.speed = posterText.getShadow_radius();
            t.thumbnailUrl = posterText.getShadow_color();
            t.volume = posterText.getShadow_opacity();
            t.fadeInTime = posterText.getShadow_dx();
            t.fadeOutTime = posterText.getShadow_dy();
            List<PosterText.Point2> points = posterText.getPoints();
            if (points != null && points.size() > 0) {
                List<TemplateData.TemplatePoint> tps = new ArrayList<TemplateData.TemplatePoint>();
                for (PosterText.Point2 p : points) {
                    if (p == null)
                        continue;
                    TemplateData.TemplatePoint pt = new TemplateData.TemplatePoint();
                    pt.posX = p.getX();
                    pt.posY = p.getY();
                    tps.add(pt);
                }
                t.points = tps;
            }
            ts.add(t);
        }
        return ts;
    }

    /**
     * Scale multiplies every stored coordinate, size and spacing: font size 20 at scale 1.5 sets
     * 30 px on all three text paints.
     */
    public static void drawTexts(Context context, Canvas canvas, List<TextStyle> elements, float scale) {
        initPaints(context);
        if (elements != null && elements.size() > 0) {
            for (TextStyle e : elements) {
                if (e == null)
                    continue;
                // Bounds must come first, because applyTextColor and drawBackground build their
                // gradients from them and wrapText and drawLine measure against width and height.
                computeBounds(e, scale);
                float ts = e.getFont_size() * scale;
                textPaint.setTextSize(ts);
                strokePaint.setTextSize(ts);
                shadowPaint.setTextSize(ts);
                applyTextColor(e);
                // The typeface is set before wrapping because measureText results depend on it.
                applyFont(e, context);
                // applyStroke runs first, so the shadow radius adds this element's stroke width.
                applyStroke(e);
                applyShadow(e);
                // The background is drawn before the lines so the text lands on top of it.
                drawBackground(e, canvas);
                // wrapText may shrink the paints' size; drawLines then reads that reduced size for
                // the line positions.
                String wrappedText = wrapText(e, scale);
                drawLines(e, wrappedText, canvas, scale);
            }
        }
        // Paints are released after each call, and the next call rebuilds them in initPaints.
        textPaint = null;
        shadowPaint = null;
        fillPaint = null;
        strokePaint = null;
    }

    /**
     * Creates a fresh set of paints for one drawTexts call. The outline width is 2 dp rounded to
     * pixels: density 2.75 gives (int)(5.5 + 0.5) = 6 px.
     */
    private static void initPaints(Context context) {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        shadowPaint = new TextPaint();
        shadowPaint.setColor(Color.WHITE);
        fillPaint = new Paint();
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        float scale = context.getResources().getDisplayMetrics().density;
        int strokeWidth = (int) (2.0f * scale + 0.5f);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setColor(Color.GREEN);
    }

    /**
     * Counts non-overlapping matches of keyword. The keyword is compiled as a regular expression;
     * callers pass a single space, which has no special meaning there.
     */
    private static int countMatches(String str, String keyword) {
        Pattern p = Pattern.compile(keyword);
        Matcher m = p.matcher(str);
        int count = 0;
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Returns the element text with line breaks inserted so each line fits width. While the block
     * is taller than height and above the minimum size, it shrinks the text by 1 px per pass and
     * wraps again; each pass restarts from the raw text, discarding earlier breaks. If the text
     * still does not fit, trailing lines are dropped. Text of type 2 is first formatted as a date
     * pattern.
     */
    private static String wrapText(TextStyle e, float scale) {
        String wrappedText;
        float currentTextSize;
        float lineSpace;
        float totalHeight;
        // Wrap the text; while it is too tall and above the minimum size, shrink it and wrap again
        while (true) {
            String text = e.getText();
            wrappedText = formatDate(e.getText_type(), text);
            String[] lines = wrappedText.split("\\n");
            currentTextSize = textPaint.getTextSize();
            float minTextSize = e.getMin_font_size() * scale;
            lineSpace = e.getLine_space() * scale;
            float labelSpace = e.getLabel_space() * scale;
            // offset is the start of the current line inside wrappedText, so each inserted break
            // lands in the right place even after earlier lines grew.
            int offset = 0;
            for (String line : lines) {
                String origin_line = line;
                line = line.replace("\n", "");
                int charCount = line.length();
                int spaceCount = countMatches(line, " ");
                // Letter-spacing gaps counted into the width: "ab cd" has 5 chars and 1 space,
                // giving 5 - 1 - 2 = 2 gaps of labelSpace.
                int num_words = charCount - 1 - spaceCount * 2;
                float lineWidth = textPaint.measureText(origin_line) + num_words * labelSpace;
                int inserted = 0;
                while (lineWidth > width) {
                    // 溢出的字符数
                    int overflow = countOverflowChars(origin_line, labelSpace);
                    if (overflow > 0) {
                        // countOverflowChars returns one more than the number of characters to
                        // drop, hence the + 1. Example: a 10-char line whose first 9 fit returns
                        // 2, so index = 10 - 2 + 1 = 9 and the break goes before the 10th
                        // character.
                        int index = line.length() - overflow + 1;
                        StringBuilder wb = new StringBuilder(wrappedText);
                        // offset指之前line的字符数，inserted指之前在本line已插入换行符的数量
                        wb.insert(offset + index + inserted, "\n");
                        wrappedText = wb.toString();
                        // the rest of the original line after the inserted break
                        origin_line = line.substring(index, line.length());
                        charCount = origin_line.length();
                        spaceCount = countMatches(origin_line, " ");
                        num_words = charCount - 1 - spaceCount * 2;
                        // 当前line的宽度
                        lineWidth = textPaint.measureText(origin_line) + num_words * labelSpace;
                        // 已插入换行符数加一
                        inserted++;
                    }
                }
                // 累计总字符数
                offset = offset + line.length() + 1 + inserted;
            }
            // Height is lines times size plus the gaps between lines: 3 lines at size 30 with line
            // space 10 give 3*30 + 2*10 = 110. If that is at most height, the wrapped text is
            // returned.
            int actualLines = wrappedText.split("\\n").length;
            totalHeight = actualLines * currentTextSize + (actualLines - 1) * lineSpace;
            if (!(totalHeight > height)) {
                return wrappedText;
            }
            // A minimum of 0 or less disables shrinking, and shrinking stops once the size reaches
            // the minimum; either way control falls through to truncation.
            if (!(minTextSize > 0) || !(currentTextSize > minTextSize)) {
                break;
            }
            // All three text paints shrink together so stroke and shadow glyphs stay the same size
            // as the fill.
            float smallerTextSize = currentTextSize - 1;
            textPaint.setTextSize(smallerTextSize);
            strokePaint.setTextSize(smallerTextSize);
            shadowPaint.setTextSize(smallerTextSize);
        }
        // The text cannot shrink any further, so drop lines from the bottom until it fits
        while (totalHeight > height) {
            // Each step cuts the text at its last break. A single remaining line has no break and
            // is kept even if it is too tall.
            int i = wrappedText.lastIndexOf("\n");
            if (i >= 0 && i < wrappedText.length()) {
                wrappedText = wrappedText.substring(0, i);
                totalHeight = wrappedText.split("\\n").length * currentTextSize
                        + (wrappedText.split("\\n").length - 1) * lineSpace;
            } else {
                break;
            }
        }
        return wrappedText;
    }

    /**
     * Measures the text with letter spacing and trims one character at a time from the end until
     * the prefix fits width or nothing is left. The counter is incremented after the prefix is
     * chosen, so the first step remeasures the whole text and the result exceeds the dropped count
     * by one. A text that already fits returns 0.
     */
    private static int countOverflowChars(String text, float labelSpace) {
        String origin_text = text;
        text = text.replace("\n", "");
        int charCount = text.length();
        int spaceCount = countMatches(text, " ");
        int num_words = charCount - 1 - spaceCount * 2;
        float width1 = textPaint.measureText(origin_text) + num_words * labelSpace;
        int overflow = 0;
        while (charCount - overflow > 0 && width1 > width) {
            String tmp = origin_text.substring(0, charCount - overflow);
            char prev = overflow > 0 ? origin_text.charAt(charCount - overflow) : 0;
            char next = overflow > 0 && overflow <= charCount - 1 ? origin_text.charAt(charCount - overflow - 1) : 0;
            overflow = overflow + 1;
            int new_charCount = tmp.length();
            int new_spaceCount = countMatches(tmp, " ");
            int new_num_words = new_charCount - 1 - new_spaceCount * 2;
            width1 = textPaint.measureText(tmp) + new_num_words * labelSpace;
        }
        return overflow;
    }

    /**
     * Draws each wrapped line with drawLine, advancing the baseline by the current text size plus
     * line spacing.
     */
    private static void drawLines(TextStyle e, String wrappedText, Canvas canvas, float scale) {
        // Example: size 30 and line space 10 put baselines at originY + 30, 70, 110.
        float y = textPaint.getTextSize();
        float lineSpace = e.getLine_space() * scale;
        e.getLabel_space();
        String[] lines = wrappedText.split("\\n");
        for (String line : lines) {
            drawLine(e, line, y, lineSpace, canvas, scale);
            y = textPaint.getTextSize() + y + lineSpace;
        }
    }

    /**
     * lineHeight is the baseline offset from originY. The horizontal start follows alignment:
     * center and right subtract the measured text plus (n - 1) label gaps from width, while left,
     * null or any other value starts at 0. Example: width 200, text 120, 4 chars and label space 5
     * give gaps of 15 and a centered x of (200 - 135) / 2 = 32.5.
     */
    private static void drawLine(TextStyle e, String line, float lineHeight,
            float lineSpace, Canvas canvas, float scale) {
        int num_words = line.length();
        float labelSpace = e.getLabel_space() * scale;
        float labelPattern = (num_words - 1) * labelSpace;
        float x = 0.0f;
        String alignment = e.getAlignment();
        if (alignment != null) {
            switch (alignment) {
                case "center":
                    x = (width - (textPaint.measureText(line) + labelPattern)) / 2;
                    break;
                case "left":
                    break;
                case "right":
                    x = width - (textPaint.measureText(line) + labelPattern);
                    break;
            }
        }
        float temp = 0;
        // Each character is drawn three times at the same spot: shadow pass first, then fill, then
        // stroke, so the outline sits above the fill.
        for (int i = 0; i < num_words; ++i) {
            char c = line.charAt(i);
            String space = String.valueOf(c);
            canvas.drawText(String.valueOf(c), originX + x + temp, originY
                    + lineHeight, shadowPaint);
            canvas.drawText(String.valueOf(c), originX + x + temp, originY
                    + lineHeight, textPaint);
            canvas.drawText(String.valueOf(c), originX + x + temp, originY
                    + lineHeight, strokePaint);
            // Spaces advance by their own width only; every other character adds labelSpace after
            // itself.
            if (space.equals(" ")) {
                temp = temp + textPaint.measureText(space);
            } else {
                temp = temp + textPaint.measureText(space) + labelSpace;
            }
        }
    }

    /**
     * Reads the first point as the top-left corner and the second as the bottom-right, then scales
     * both and truncates them to int. The element must carry at least two points, and a reversed
     * pair gives a negative width or height.
     */
    private static void computeBounds(TextStyle e, float scale) {
        List<TextStyle.Point2> points = e.getPoints();
        TextStyle.Point2 topLeft = points.get(0);
        TextStyle.Point2 bottomRight = points.get(1);
        originX = (int) (topLeft.getX() * scale);
        originY = (int) (topLeft.getY() * scale);
        endX = (int) (bottomRight.getX() * scale);
        endY = (int) (bottomRight.getY() * scale);
        width = endX - originX;
        height = endY - originY;
    }

    /**
     * Loads fonts/<font_name> from the app assets onto all three text paints. A null name leaves
     * the typeface as it was, and so does a load failure, which is caught and printed; either way
     * the previous element's typeface or the default stays.
     */
    private static void applyFont(TextStyle e, Context context) {
        String fontName = e.getFont_name();
        if (fontName != null) {
            AssetManager assetManager = context.getAssets();
            String font = "fonts/" + fontName;
            Typeface tf = null;
            try {
                tf = Typeface.createFromAsset(assetManager, font);
                if (tf != null) {
                    textPaint.setTypeface(tf);
                    strokePaint.setTypeface(tf);
                    shadowPaint.setTypeface(tf);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Two or more colors use the first two according to color_style: 2 is a horizontal gradient
     * across the box, 1 is vertical, 3 is radial from the box center, and anything else is the
     * first color solid. A single color is drawn solid. A null or empty list, or a null entry,
     * leaves the previous color or shader in place. Only textPaint is colored, and
     * Color.parseColor throws on an unparseable string, which nothing here catches.
     */
    private static void applyTextColor(TextStyle e) {
        List<String> cl = e.getColor();
        if (cl != null && cl.size() > 0) {
            if (cl.size() >= 2) {
                String sc = cl.get(0);
                String ec = cl.get(1);
                if (sc != null && ec != null) {
                    int cs = e.getColor_style();
                    if (cs == 2) { // horizontal gradient
                        LinearGradient linearGradient = new LinearGradient(originX, height / 2, endX, height / 2,
                                Color.parseColor(sc), Color.parseColor(ec), Shader.TileMode.CLAMP);
                        textPaint.setShader(linearGradient);
                    } else if (cs == 1) { // vertical gradient
                        LinearGradient linearGradient = new LinearGradient(width / 2, originY, width / 2, endY,
                                Color.parseColor(sc), Color.parseColor(ec), Shader.TileMode.CLAMP);
                        textPaint.setShader(linearGradient);
                    } else if (cs == 3) { // radial gradient
                        // Radius is half the longer side: a 300 x 100 box gives 150. width / 2 is
                        // integer division done before widening to float.
                        float radius = 0.0f;
                        if (width > height)
                            radius = width / 2;
                        else
                            radius = height / 2;
                        RadialGradient radialGradient = new RadialGradient(originX + width / 2, originY
                                + height / 2, radius, Color.parseColor(sc), Color.parseColor(ec), Shader.TileMode.CLAMP);
                        textPaint.setShader(radialGradient);
                    } else { // same color
                        int c = Color.parseColor(sc);
                        textPaint.setShader(null);
                        textPaint.setColor(c);
                    }
                }

            } else {
                String c = cl.get(0);
                if (c != null) {
                    textPaint.setShader(null);
                    textPaint.setColor(Color.parseColor(c));
                }
            }

        }
    }

    /**
     * Clears the previous shadow first so elements without one do not inherit it. A layer is set
     * only when shadow_enabled is 1 and a color is given. Opacity 0.5 gives alpha (int)127.5 =
     * 127, and radius 20 plus stroke width 8 is clamped from 28 to 25.
     */
    private static void applyShadow(TextStyle e) {
        shadowPaint.clearShadowLayer();
        int sh = e.getShadow_enabled();
        if (sh == 1) {
            String sc = e.getShadow_color();
            if (sc != null) {
                float so = e.getShadow_opacity();
                int alpha = (int) (so * 255.0f);
                int color = Color.parseColor(sc);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                color = Color.argb(alpha, r, g, b);
                float radius = e.getShadow_radius() + strokePaint.getStrokeWidth();
                radius = radius < 0 ? 0 : radius;
                radius = radius > 25.0f ? 25.0f : radius;
                float dx = e.getShadow_dx();
                float dy = e.getShadow_dy();
                shadowPaint.setShadowLayer(radius, dx, dy, color);
            }
        }
    }

    /**
     * Fills the whole box when background_color is non-empty, choosing the gradient from the same
     * color_style field the text uses. If either of two entries is null, or a single entry is
     * null, the rectangle is still drawn with whatever fillPaint last held.
     */
    private static void drawBackground(TextStyle e, Canvas canvas) {
        List<String> bcl = e.getBackground_color();
        if (bcl != null && bcl.size() > 0) {
            if (bcl.size() >= 2) {
                String sc = bcl.get(0);
                String ec = bcl.get(1);
                if (sc != null && ec != null) {
                    int cs = e.getColor_style();
                    if (cs == 2) { // horizontal gradient
                        LinearGradient linearGradient = new LinearGradient(originX, height / 2, endX, height / 2,
                                Color.parseColor(sc), Color.parseColor(ec), Shader.TileMode.CLAMP);
                        fillPaint.setShader(linearGradient);
                    } else if (cs == 1) { // vertical gradient
                        LinearGradient linearGradient = new LinearGradient(width / 2, originY, width / 2, endY,
                                Color.parseColor(sc), Color.parseColor(ec), Shader.TileMode.CLAMP);
                        fillPaint.setShader(linearGradient);
                    } else if (cs == 3) { // radial gradient
                        float radius = 0.0f;
                        if (width > height)
                            radius = width / 2;
                        else
                            radius = height / 2;
                        RadialGradient radialGradient = new RadialGradient(originX + width / 2, originY
                                + height / 2, radius, Color.parseColor(sc), Color.parseColor(ec), Shader.TileMode.CLAMP);
                        fillPaint.setShader(radialGradient);
                    } else { // same color
                        int c = Color.parseColor(sc);
                        fillPaint.setShader(null);
                        fillPaint.setColor(c);
                    }
                }

            } else {
                String c = bcl.get(0);
                if (c != null) {
                    fillPaint.setShader(null);
                    fillPaint.setColor(Color.parseColor(c));
                }
            }
            canvas.drawRect(originX, originY, endX, endY, fillPaint);
        }
    }

    /**
     * Stroke color resets to transparent for each element, so no outline shows unless stroke_color
     * is non-empty. The width is set only in that case, so an element without a stroke keeps the
     * previous element's width, which applyShadow adds to the shadow radius.
     */
    private static void applyStroke(TextStyle e) {
        strokePaint.setColor(Color.TRANSPARENT);
        String sc = e.getStroke_color();
        if (sc != null && !TextUtils.isEmpty(sc)) {
            strokePaint.setColor(Color.parseColor(sc));
            float ss = e.getStroke_size();
            strokePaint.setStrokeWidth(ss);
        }
    }

    /**
     * Text type 2 treats the text as a SimpleDateFormat pattern filled with the current time in
     * English, e.g. "MMM" becomes the abbreviated month. An invalid pattern is caught and printed,
     * and the text comes back unchanged; other types pass through untouched. wrapText calls this
     * on every pass.
     */
    private static String formatDate(int textType, String text) {
        if (textType != 2)
            return text;
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(text, Locale.ENGLISH);
            text = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

}
