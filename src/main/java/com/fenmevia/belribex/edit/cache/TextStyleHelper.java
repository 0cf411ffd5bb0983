/*
 * Reads a template JSON file and uses it to configure a StyleTextElement. It sets the element's
 * image and text rectangle, then builds a new TextStyle from the template's word settings:
 * shadows, stroke, alignment, colors, gradient, font sizes and angles. It can also recompute the
 * displayed text and the element's placement matrix on the canvas clip area. The font, text and
 * transform flags choose which of those optional parts run. Any exception is caught and printed,
 * so steps finished before a failure stay applied and the later steps are skipped.
 */
package com.fenmevia.belribex.edit.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.edit.entity.TemplateElement;
import com.belribex.belribex.util.FileCopier;
import com.belribex.belribex.view.MaskControllerView;
import com.belribex.belribex.view.StyleTextElement;
import com.belribex.belribex.view.TextStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TextStyleHelper {
    /**
     * Does nothing when styleText is null or no file exists at jsonPath. A null jsonPath makes new
     * File throw, and the outer catch absorbs it. The background, font and JSON paths and their
     * MD5 values are stored on the element only after every earlier step succeeds.
     */
    public static void applyWordStyle(Context context, MaskControllerView canvas
            , StyleTextElement styleText, Bitmap dynamicDrawable, String bgPath, String bgUrl,
                                      String bgMd5, String jsonPath, String jsonMd5, String fontPath, String fontUrl,
                                      String fontMd5, boolean transform, boolean text,
                                      boolean font) {
        try {
            if (styleText != null) {
                if (new File(jsonPath).exists()) {
                    Gson gson = new Gson();
                    String json = FileCopier.readText(jsonPath);
                    TemplateElement bean = gson.fromJson(json, TemplateElement.class);
                    RectF bgRect = bean.getBgRect();
                    RectF imgRect = bean.getImgRect();
                    RectF textRect = bean.getTextRect();
                    int width = canvas.getClipWidth();
                    int height = canvas.getClipHeight();
                    // k is the clip area's shorter side, and template units are scaled by k /
                    // bgRect.width(). For example, a 1080x1920 clip gives k = 1080, and with a
                    // bgRect 540 wide every template unit becomes 2 pixels.
                    int k = Math.min(width, height);// k / bgRect.width() 模板缩放比
                    // textRect基于原模板试用(图片相对于合成底图的位置)的位置,需换算成相对于图片位置.
                    int imgWidth = (int) (imgRect.right);
                    int imgHeight = (int) (imgRect.bottom);
                    int textLeft = (int) (textRect.left - imgRect.left);
                    int textRight = (int) (textLeft + textRect.right);
                    int textTop = (int) (textRect.top - imgRect.top);
                    int textBottom = (int) (textTop + textRect.bottom);
                    // The bitmap reaches setImage through this drawable's getBitmap; only the
                    // drawable is given the screen density.
                    BitmapDrawable cell = new BitmapDrawable(dynamicDrawable);
                    cell.setTargetDensity(context.getResources().getDisplayMetrics().densityDpi);
                    styleText.scale = 1f;
                    // imageSize is created lazily so that the x and y writes below cannot hit a
                    // null Point.
                    if (styleText.imageSize == null) {
                        styleText.imageSize = new Point();
                    }
                    styleText.imageSize.x = imgWidth;
                    if (styleText.imageSize == null) {
                        styleText.imageSize = new Point();
                    }
                    styleText.imageSize.y = imgHeight;//图片上原试用的初始宽高

                    styleText.setImage(cell.getBitmap(), new Rect(textLeft, textTop, textRight, textBottom));
                    styleText.bgPath = bgPath;
                    // A fresh TextStyle replaces the old one, so settings from a previous template
                    // do not carry over. The changed-text flag is read from the old style before
                    // the replacement, which requires styleText.textStyle to be non-null at this
                    // point.
                    TextStyle localTextStyle = new TextStyle(context);
                    //是否已经修改过文字,是为true,否为false
                    localTextStyle.setHasChangedText(styleText.textStyle.isHasChangedText());
                    styleText.textStyle = localTextStyle;
                    // The template font is loaded only when a path is given and the font flag is
                    // set; otherwise the new TextStyle keeps its own typeface.
                    if (!TextUtils.isEmpty(fontPath)) {
                        if (font)
                            localTextStyle.setTypeface(Typeface.createFromFile(fontPath));
                    }
                    String sDx0;
                    String sDy0;
                    sDx0 = bean.getWord().getShadowOffsetX();
                    if (!TextUtils.isEmpty(sDx0)) {
                        // A non-numeric offset string throws NumberFormatException, and every step
                        // after it is skipped.
                        localTextStyle.setShadowX2Px(Float.parseFloat(sDx0));
                    }
                    sDy0 = bean.getWord().getShadowOffsetY();
                    if (!TextUtils.isEmpty(sDy0)) {
                        localTextStyle.setShadowY2Px(Float.parseFloat(sDy0));
                    }
                    localTextStyle.setShadowRadius(bean.getWord().getShadowRadius());
                    // A missing or unparsable shadow color falls back to fully transparent.
                    localTextStyle.setShadowColor(parseColorOrDefault(bean.getWord().getShadowColor(), 0x00000000));
                    String sshadowAlpha0;
                    sshadowAlpha0 = bean.getWord().getShadowOpacity();
                    if (!TextUtils.isEmpty(sshadowAlpha0)) {
                        // Opacity is given as a fraction and stored as a whole-number percentage,
                        // truncated: "0.6" gives 60 and "0.555" gives 55.
                        localTextStyle.setShadowAlpha((int) (Float.parseFloat(sshadowAlpha0) * 100));
                    }

                    // 多层阴影
                    List<TemplateElement.WordShadow> wordShadows = bean.getWord().getShadows();

                    // Null shadow entries are skipped. The list is handed over only when the
                    // template has a shadows array, so an empty array sets an empty list, while a
                    // missing array leaves the TextStyle's default.
                    List<TextStyle.ShadowValue> shadowValueBeans = new ArrayList<TextStyle.ShadowValue>();
                    if (wordShadows != null) {
                        for (int i = 0; i < wordShadows.size(); i++) {
                            TemplateElement.WordShadow wordShadow = wordShadows.get(i);
                            if (wordShadow != null) {
                                TextStyle.ShadowValue shadowValue = new TextStyle.ShadowValue();
                                shadowValue.color = parseColorOrDefault(wordShadow.getShadowColor(), 0x00000000);
                                String dx;
                                dx = wordShadow.getShadowOffsetX();
                                if (!TextUtils.isEmpty(dx)) {
                                    shadowValue.dx = Float.parseFloat(dx);
                                }
                                String dy;
                                dy = wordShadow.getShadowOffsetY();
                                if (!TextUtils.isEmpty(dy)) {
                                    shadowValue.dy = Float.parseFloat(dy);
                                }
                                String sshadowAlpha;
                                sshadowAlpha = wordShadow.getShadowOpacity();
                                if (!TextUtils.isEmpty(sshadowAlpha)) {
                                    shadowValue.alpha = (int) (Float.parseFloat(sshadowAlpha) * 100);
                                }

                                String shadowRadius;
                                shadowRadius = wordShadow.getShadowRadius();
                                if (!TextUtils.isEmpty(shadowRadius)) {
                                    shadowValue.setRadius(Float.parseFloat(shadowRadius));
                                }

                                shadowValueBeans.add(shadowValue);
                            }
                        }
                        localTextStyle.setShadowValueBeans(shadowValueBeans);//多层阴影
                    }
                    String boldSize;
                    boldSize = bean.getWord().getStrokeWidth();
                    if (!TextUtils.isEmpty(boldSize)) {
                        localTextStyle.setTextStokeWidth(Float.parseFloat(boldSize));
                    }
                    String textAlignment = bean.getWord().getTextAlignment();
                    // Values other than "0", "1" and "2" leave the default alignment. A null value
                    // makes the String switch throw, which the outer catch absorbs.
                    switch (textAlignment) {
                        case "0":
                            localTextStyle.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                            break;
                        case "1":
                            localTextStyle.setAlignment(Layout.Alignment.ALIGN_CENTER);
                            break;
                        case "2":
                            localTextStyle.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                            break;
                    }
                    // The stroke color defaults to opaque black. The text color defaults to -1,
                    // which is 0xFFFFFFFF, opaque white.
                    localTextStyle.setStokeColor(parseColorOrDefault(bean.getWord().getStrokeColor(), 0xFF000000));
                    localTextStyle.setColor(parseColorOrDefault(bean.getWord().getTextColor(), -1));

                    localTextStyle.setLetterSpaceByNet(bean.getWord().getWordSpace());//字间距
                    localTextStyle.setLineSpacingExtra(bean.getWord().getLineSpace());//行间距
                    localTextStyle.setMaxLetter(bean.getWord().getLineMaxTextCount());//每行最大几个字
                    localTextStyle.setNormalTextSizePixels(bean.getWord().getFontSize());
                    localTextStyle.setMaxTextSizePixels(bean.getWord().getMaxFontSize());
                    localTextStyle.setMinTextSizePixels(bean.getWord().getMinFontSize());//最小字体
                    // Each gradient entry that cannot be parsed becomes white. The shader is
                    // applied only with two or more colors, because a single color is no gradient.
                    int[] colors = new int[bean.getWord().getGradientColors().size()];
                    for (int i = 0; i < bean.getWord().getGradientColors().size(); i++) {
                        colors[i] = parseColorOrDefault((String) bean.getWord().getGradientColors().get(i), -1);
                    }
                    if (colors.length >= 2) {
                        localTextStyle.setShaderColor(colors);
                    }
                    localTextStyle.setShaderDirection(bean.getWord().getGradientValue());
                    String sangle;
                    sangle = bean.getWord().getAngle();
                    if (!TextUtils.isEmpty(sangle)) {
                        // The word's own angle goes to setTextAngle, while the element-level angle
                        // from the bean goes to setAngle.
                        localTextStyle.setTextAngle(Float.parseFloat(sangle));
                    }

                    String sangle0;
                    sangle0 = bean.getAngle();
                    if (!TextUtils.isEmpty(sangle0)) {
                        localTextStyle.setAngle(Float.parseFloat(sangle0));
                    }
                    int character = bean.getWord().getCharacters();
                    // styleText.textStyle is localTextStyle at this point, so these calls
                    // configure the new style.
                    styleText.textStyle.setCharacter(character);
                    int cases = bean.getWord().getCases();
                    styleText.textStyle.setCases(cases);
                    if (text) {
                        boolean b = styleText.textStyle.isHasChangedText();
                        String tempText;
                        // If the user already edited the text, their displayText is kept.
                        // Otherwise the template's text is used, or the R.string.jc resource when
                        // the template text is empty.
                        if (b) {
                            // 已经修改过,完全沿用之前的替换文字
                            tempText = styleText.displayText;
                        } else {
                            if (TextUtils.isEmpty(bean.getWord().getText())) {
                                tempText = context.getString(R.string.jc);
                            } else {
                                tempText = bean.getWord().getText();
                            }
                        }
                        // The characters conversion runs first and the cases conversion runs on
                        // its result. Their third arguments differ, and swapping the order could
                        // change the output. updateLayout then re-measures the element with the
                        // new text.
                        String chTempText = StringCaseConverter.convertCase(bean.getWord().getCharacters(), tempText, false);
                        String toText = StringCaseConverter.convertCase(bean.getWord().getCases(), chTempText, true);
                        styleText.displayText = toText;
                        styleText.updateLayout();
                    }

                    // The matrix is rebuilt from scratch. It first moves the clip area to the
                    // centre of the canvas: a 1080x2000 canvas with a 1080x1920 clip gives a shift
                    // of (0, 40).
                    if (transform) {
                        Matrix matrix = styleText.matrix;
                        matrix.reset();
                        matrix.postTranslate((canvas.getWidth() - width) / 2f, (canvas.getHeight() - height) / 2f);
                        float dx = 0;
                        float dy = 0;
                        // Location types place the k-sized square inside a clip that is longer on
                        // one axis: type 1 centres it and type 2 pushes it to the far end. For a
                        // 1920x1080 clip, type 1 gives dx 420 and type 2 gives dx 840. The halving
                        // is integer division, so an odd difference of 5 gives 2.
                        if (bean.getWord().getLocationXType() == 1) {
                            if (width > height) {
                                float translateX = (width - height) / 2;
                                dx += translateX;
                            }
                        } else if (bean.getWord().getLocationXType() == 2) {
                            if (width > height) {
                                dx += (width - height);
                            }
                        }
                        if (bean.getWord().getLocationYType() == 1) {
                            if (width < height) {
                                float translateY = (height - width) / 2;
                                dy += translateY;
                            }
                        } else if (bean.getWord().getLocationYType() == 2) {
                            if (width < height) {
                                dy += (height - width);

                            }
                        }
                        matrix.postTranslate(dx, dy);
                        // The image offset within the background is scaled into clip pixels. The
                        // top offset is divided by the background's height, while the left offset
                        // uses its width.
                        matrix.postTranslate(imgRect.left / bgRect.width() * k, imgRect.top / bgRect.height() * k);//(left,top)图片在合成底图上的位置
                        // preScale makes the scale apply to the element's own coordinates before
                        // every translation above. It uses the background width for both axes, so
                        // scaling stays uniform.
                        matrix.preScale(k / bgRect.width(), k / bgRect.width());
                    }
                    // The files as the panel gives them (TextMaterialFragment.applyItem), under the
                    // names the editor keeps them by (StyleTextLayer).
                    styleText.bgPath = bgPath;
                    styleText.bgMd5 = bgMd5;
                    styleText.bgUrl = bgUrl;
                    styleText.fontUrl = fontUrl;
                    styleText.fontPath = fontPath;
                    styleText.fontMd5 = fontMd5;
                    // configJsonPath records the file just parsed, alongside its MD5.
                    styleText.configJsonPath = jsonPath;
                    styleText.jsonMd5 = jsonMd5;
                }
            }
        } catch (Exception e) {
            // The caller gets no signal of failure, and the element may be left half-configured.
            e.printStackTrace();
        }
    }

    /**
     * Accepts colors with or without a leading "#": "FF0000" becomes "#FF0000", which parses as
     * red. Null, empty or unparsable input returns defaultColor.
     */
    private static int parseColorOrDefault(String color, int defaultColor) {
        int temp = defaultColor;
        if (!TextUtils.isEmpty(color)) {
            if (!color.startsWith("#")) {
                color = "#" + color;
            }
            try {
                temp = Color.parseColor(color);
            } catch (Exception e) {
            }
        }
        return temp;
    }
}
