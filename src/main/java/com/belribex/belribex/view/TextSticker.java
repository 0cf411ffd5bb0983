/*
 * Draws styled text inside a padded box, using a StaticLayout built on a shared TextPaint. setText
 * loads the TextStyle into the paint and rebuilds the layout. In the default mode the layout is as
 * wide as the box or the widest line, whichever is larger. In fit mode, updateRotation picks the
 * largest size that fits the box, or cuts the text to the lines that fit. draw paints stroke and
 * fill passes from that layout, and the reported size adds the padding on both sides.
 */
package com.belribex.belribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.belribex.belribex.R;

/**
 * A sticker which draws text and can scale the text to fit its bounds.
 */
public final class TextSticker extends BaseSticker {

    private final Context context;

    private final TextPaint textPaint;
    private Point size = new Point();
    /**
     * 默认的padding
     */
    private int padding;
    //原始的text
    private String sourceText;
    //当前的内容
    public String text;
    //内容含义1
    public String fontPath;
    //内容含义2
    public String fontMd5;

    //标签
    public String fontUrl;

    // The layout which which will be used for drawing the text.
    private StaticLayout layout;

    //是否显示，默认显示
    public boolean visible2 = true;

    //元素的样式，包括alignment、color、stroke、shadow等等
    public TextStyle style;

    //autoSizeStep cursor
    private int autoSizeSteps = 0;
    private boolean autoSize;
    /**
     * Makes setText apply the style's normal text size only on its first non-null call.
     */
    private boolean textSizeInitialized;
    private boolean hasPadding = true;

    //max lines
    private int cachedMaxLines = -1;

    public TextSticker(Context context) {
        super(context);
        this.context = context;
        style = new TextStyle(context);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFilterBitmap(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        size.x = 200;
        size.y = 75;
        autoSize = false;
        // hasPadding is still true from its initializer here, so padding is half the delete icon's
        // width, for example 24 px for a 48 px icon.
        if (hasPadding) {
            //设置padding
            padding = context.getResources().getDrawable(R.drawable.edit_stickers_delete).getIntrinsicWidth() / 2;
        }
    }

    public TextSticker(Context context, TextSticker start) {
        super(start);
        this.context = context;
        style = new TextStyle(start.style);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setFilterBitmap(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        // Size, fit mode and style are copied before the final setText because setText reads them
        // to build the layout. textSizeInitialized is false, so the normal size is applied afresh.
        size.set(start.size.x, start.size.y);
        sourceText = start.sourceText;
        padding = start.padding;
        visible2 = start.visible2;
        textSizeInitialized = false;
        autoSizeSteps = start.autoSizeSteps;
        hasPadding = start.hasPadding;
        cachedMaxLines = start.cachedMaxLines;
        autoSize = start.autoSize;
        fontUrl = start.fontUrl;
        setText(start.text);
    }

    @Override
    public final void draw(Canvas canvas, boolean drawBg) {
        //取消描边背景绘制
        if (drawBg || !visible2 || layout == null) {
            return;
        }
        canvas.save();
        // 按padding偏移绘制
        if (hasPadding) {
            canvas.translate(padding, padding);
        }

        //存储画布切换前的快照
        canvas.save();
        // There is one pass per shadow entry, at least one. Two shadows with a stroke give two
        // stroke passes and one fill pass.
        int shadowLayers = 1;
        if (style.getShadowValueBeans() != null) {
            shadowLayers = Math.max(shadowLayers, style.getShadowValueBeans().size());
        }

        if (style.getTextStokeWidth() > 0) {
            for (int i = 0; i < shadowLayers; i++) {
                // 每次绘制时微调textSize，计数达到上限后重置为正常字号
                if (autoSizeSteps < 100000) {
                    float textSize = textPaint.getTextSize();
                    textSize += 0.00001f;
                    textPaint.setTextSize(textSize);
                    autoSizeSteps++;
                } else {
                    textPaint.setTextSize(style.getNormalTextSizePixels());
                    autoSizeSteps = 0;
                }

                style.fillShadow(textPaint, true, i);
                textPaint.setColor(style.getStokeColor());
                textPaint.setAlpha(style.getAlpha());
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeWidth(style.getTextStokeWidth());
                // The layout draws with this same paint object, so the color, style and width just
                // set decide how this pass looks.
                layout.draw(canvas);
            }
        }

        if (style.getTextStokeWidth() > 0) {
            //有描边时，填充只绘制一层
            shadowLayers = 1;
        }
        for (int i = 0; i < shadowLayers; i++) {
            style.fillShadow(textPaint, style.getTextStokeWidth() <= 0, i);
            textPaint.setColor(style.getColor());
            textPaint.setAlpha(style.getAlpha());
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(0);
            layout.draw(canvas);
        }

        //还原画布切换前的快照
        canvas.restore();
        //还原画布
        canvas.restore();
    }

    @Override
    public final int getWidth() {
        if (hasPadding) {
            // With a 180 px layout, a 200 px box and 24 px padding, the width is 200 + 48 = 248.
            return (layout == null ? size.x : Math.max(layout.getWidth(), size.x)) + (padding << 1);
        } else {
            return layout == null ? size.x : Math.max(layout.getWidth(), size.x);
        }
    }

    @Override
    public final int getHeight() {
        if (hasPadding) {
            // Before API 21 the line spacing extra is subtracted from the layout height; the float
            // sum is cast to int.
            return (int) ((layout == null ? size.y : Math.max(Build.VERSION.SDK_INT < 21 ? layout.getHeight() - style.getLineSpacingExtra() : layout.getHeight(), size.y)) + (padding << 1));
        } else {
            return (int) (layout == null ? size.y : Math.max(Build.VERSION.SDK_INT < 21 ? layout.getHeight() - style.getLineSpacingExtra() : layout.getHeight(), size.y));
        }
    }

    @Override
    public final BaseSticker copy() {
        setText(this.text);
        return new TextSticker(context, this);
    }


    /**
     * Sets the text to be displayed.
     *
     * @param text the text to be displayed
     */
    public final TextSticker setText(String text) {
        if (text == null) {
            // Null clears the layout but keeps the previous text, so getWidth and getHeight fall
            // back to the box size.
            layout = null;
            return this;
        }
        this.text = text;
        //读取样式
        style.fillProperty(textPaint);
        //当第一次绘制的时候需要拿到初始的大小，除此之外，任何状态均不需要重新填充
        if (!textSizeInitialized) {
            textSizeInitialized = true;
            textPaint.setTextSize(style.getNormalTextSizePixels());
        }
        //创建一个layout布局，测量文字大小
        if (autoSize) { //横向拉伸
            updateRotation();
        } else {
            // The wrap width is the box width or the widest line at normal size, whichever is
            // larger; a 260 px line in a 200 px box gives 260.
            int maxWidth = Math.max(size.x, measureWidth(text));
            layout = new StaticLayout(text, textPaint, maxWidth, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra(), true);
        }
        return this;
    }

    /**
     * 横向拉伸时，计算内容和textSize的状态
     */
    private void updateRotation() {
        // Whitespace at both ends is dropped. The range is widened so that the normal size lies
        // between the minimum and maximum. Every fit layout uses half the style's line spacing
        // extra.
        final String trimmedText = trim(text);
        //最大的字体
        final float maxTextSizePixels = Math.max(style.getMaxTextSizePixels(), style.getNormalTextSizePixels());
        //最小的字体，但需要小于正常字体
        final float minTextSizePixels = Math.min(style.getMinTextSizePixels(), style.getNormalTextSizePixels());
        //指定的区域
        final int maxHeight = size.y;

        //先使用最小字体测量
        textPaint.setTextSize(minTextSizePixels);
        StaticLayout measureLayout = new StaticLayout(trimmedText, textPaint, size.x, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
        // If the text is too tall even at the smallest size, it is cut after the last line that
        // fits, at the minimum size.
        if (measureLayout.getHeight() > maxHeight) {
            //这个宽度不够，不能调整字号，仅显示从头算起的几行字
            int columns = maxLinesFor(minTextSizePixels);

            // Find the last line
            int lineCount = measureLayout.getLineCount();
            // This is the index of the last kept line. Room for 3 lines in a 5-line layout gives
            // 2, and the index stays within 0 and the last line.
            columns = Math.min(lineCount - 1, Math.max(0, columns - 1));
            int endPos = measureLayout.getLineEnd(columns);

            if (endPos <= trimmedText.length() && endPos > 0 && trimmedText.charAt(endPos - 1) == '\n') {
                // If we happened to get a newline as the last character, skip it
                endPos--;
            }
            //只显示前endPos个字符
            textPaint.setTextSize(minTextSizePixels);
            layout = new StaticLayout(trimmedText.substring(0, Math.min(trimmedText.length(), endPos)), textPaint, size.x, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
        } else {
            // Shorter than the box: the size grows in 1 px steps. An exact fit falls through to
            // the minimum size below.
            if (measureLayout.getHeight() < maxHeight) {
                //计算得来的高度小于指定区域的高度，尝试是否需要放大
                String[] brokenTexts = trimmedText.split("\n");
                float rawTextSize = minTextSizePixels;
                float textSizeOfDidOverstepBounds = minTextSizePixels;
                while (true) {
                    // The layout built at the last size was too tall, so the result falls back to
                    // the size before it.
                    if (measureLayout.getHeight() > maxHeight) {
                        //如果高度大于，则表示上一个字号是合适的
                        rawTextSize = textSizeOfDidOverstepBounds;
                        break;
                    } else {
                        if (rawTextSize >= minTextSizePixels && rawTextSize + 1f <= maxTextSizePixels) {
                            textPaint.setTextSize(rawTextSize + 1f);
                        } else {
                            break;
                        }
                    }
                    float largestLineWidth = 0;
                    int i = 0;
                    for (int k = brokenTexts.length; i < k; ++i) {
                        largestLineWidth = Math.max(largestLineWidth, textPaint.measureText(brokenTexts[i]));
                    }
                    //行宽超出范围时停止放大
                    if (largestLineWidth > size.x) {
                        // A line wider than the box at the next size ends the search at the
                        // current size, whose layout already fit.
                        break;
                    }

                    measureLayout = new StaticLayout(trimmedText, textPaint, size.x, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
                    textSizeOfDidOverstepBounds = rawTextSize;
                    ++rawTextSize;
                }

                //计算bestSize
                float bestSize = Math.max(0, rawTextSize);
                // rawTextSize now holds the largest tried size whose layout fit the box height and
                // whose lines fit its width.
                textPaint.setTextSize(bestSize);
                layout = new StaticLayout(trimmedText, textPaint, size.x, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
                return;
            }
            //使用最小字体
            textPaint.setTextSize(minTextSizePixels);
            layout = new StaticLayout(trimmedText, textPaint, size.x, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
        }
    }

    private static String trim(String text) {
        int len = text.length();
        int st = 0;
        // Strips characters at or below a space from both ends, so an all-blank string becomes
        // empty.
        while (st < len && (text.charAt(st) <= ' ')) {
            st++;
        }
        while (st < len && (text.charAt(len - 1) <= ' ')) {
            len--;
        }
        return (st > 0 || len < text.length()) ? text.substring(st, len) : text;
    }

    private int maxLinesFor(float fontSize) {
        // Measured once, by stacking lines of "M" until the layout is taller than the box; later
        // calls return the stored count.
        if (cachedMaxLines == -1) {
            final TextPaint paint = new TextPaint(textPaint);
            paint.setTextSize(fontSize);

            StringBuilder rulerBuilder = new StringBuilder();
            rulerBuilder.append("M");

            while (true) {
                StaticLayout layout = new StaticLayout(rulerBuilder.toString(), paint, size.x, style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
                if (layout.getHeight() > size.y) {
                    // With 30 px lines in a 75 px box, 3 lines reach 90 px, which gives 2.
                    cachedMaxLines = Math.max(0, layout.getLineCount() - 1);
                    break;
                }
                rulerBuilder.append("\nM");
            }
        }
        return cachedMaxLines;
    }

    /**
     * 以正常字号测量各行中最宽的一行
     */
    private int measureWidth(String measureString) {
        int numberOfColumnsForText = 0;
        if (null != measureString) {
            // Measures on a separate paint set to normal size, so the main paint's current size is
            // ignored. The widest line is truncated to int, and null gives 0.
            final TextPaint measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            style.fillProperty(measurePaint);
            measurePaint.setTextSize(style.getNormalTextSizePixels());
            final String[] brokenTexts = measureString.split("\n");
            for (String text : brokenTexts) {
                numberOfColumnsForText = (int) Math.max(numberOfColumnsForText, measurePaint.measureText(text));
            }
        }
        return numberOfColumnsForText;
    }
}
