/*
 * Copies decoration image fields between the MediaInfo, HeaddressBean, CardBean and Decoration
 * types, and hands images to ImageUtils.loadAnimation for display. updateDecoration combines these
 * conversions into the DecorationBean held by BelribexApplication. Each converter creates a new
 * object and copies getter values field by field.
 */
package com.fenmevia.belribex.util;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.entity.CardBean;
import com.fenmevia.belribex.entity.Decoration;
import com.fenmevia.belribex.entity.DecorationBean;
import com.fenmevia.belribex.entity.HeaddressBean;
import com.fenmevia.belribex.entity.MediaInfo;

public final class ImageUtils2 {

    public static String styleTriple = "3";
    public static String styleSingle = "1";

    /**
     * Converts to a HeaddressBean and then shows it the same way as the overload below.
     */
    public static void displayImage(ImageView view, MediaInfo model) {
        HeaddressBean headdressBean = toMediaDetail(model);
        ImageUtils.loadAnimation(view, headdressBean);
    }

    public static void displayImage(ImageView imageView, HeaddressBean headdressBean) {
        ImageUtils.loadAnimation(imageView, headdressBean);
    }

    public static MediaInfo toMediaInfo(@NonNull HeaddressBean headdressBean) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setDecId(headdressBean.getDecId());
        mediaInfo.setCount(headdressBean.getCount());
        mediaInfo.setDup(headdressBean.getDup());
        mediaInfo.setFps(headdressBean.getFps());
        mediaInfo.setHeight(headdressBean.getHeight());
        mediaInfo.setWidth(headdressBean.getWidth());
        mediaInfo.setUrl(headdressBean.getUrl());
        return mediaInfo;
    }

    /**
     * Cards carry only id, size and url, so count, dup and fps keep whatever a new MediaInfo
     * starts with.
     */
    public static MediaInfo toMediaInfo(@NonNull CardBean cardBean) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setDecId(cardBean.getDecId());
        mediaInfo.setHeight(cardBean.getHeight());
        mediaInfo.setWidth(cardBean.getWidth());
        mediaInfo.setUrl(cardBean.getUrl());
        return mediaInfo;
    }

    /**
     * Inverse of the HeaddressBean overload of toMediaInfo, copying the same seven fields back.
     */
    public static HeaddressBean toMediaDetail(@android.support.annotation.NonNull MediaInfo image) {
        final HeaddressBean headdressBean = new HeaddressBean();
        headdressBean.setDecId(image.getDecId());
        headdressBean.setCount(image.getCount());
        headdressBean.setDup(image.getDup());
        headdressBean.setFps(image.getFps());
        headdressBean.setHeight(image.getHeight());
        headdressBean.setWidth(image.getWidth());
        headdressBean.setUrl(image.getUrl());
        return headdressBean;
    }

    /**
     *   函数名:   toCardImage
     *   函数描述: 用装饰数据填充卡框信息对象
     *   @param decoration 装饰数据对象
     *   @return 卡框信息对象
     */
    public static CardBean toCardImage(Decoration decoration) {
        CardBean card = new CardBean();
        card.setDecId(decoration.getDecId());
        card.setHeight(decoration.getHeight());
        card.setWidth(decoration.getWidth());
        card.setUrl(decoration.getUrl());
        return card;
    }

    /**
     *   函数名:   toCardImage
     *   函数描述: 用媒体信息填充卡框信息对象
     * @param image  媒体信息数据对象
     * @return 卡框信息对象
     */
    private static CardBean toCardImage(MediaInfo image) {
        // Copies the same four fields as the Decoration overload; the MediaInfo's count, dup and
        // fps are dropped.
        CardBean card = new CardBean();
        card.setDecId(image.getDecId());
        card.setHeight(image.getHeight());
        card.setWidth(image.getWidth());
        card.setUrl(image.getUrl());
        return card;
    }

    /**
     *   函数名:   updateDecoration
     *   函数描述:  更新应用中保存的头套与卡框信息
     * @param headMediaInfo 头套信息数据对象
     * @param cardMediaInfo 卡框信息数据对象
     */
    public static void updateDecoration(MediaInfo headMediaInfo, MediaInfo cardMediaInfo) {
        BelribexApplication app = BelribexApplication.getInstance();
        // With no application instance the call does nothing.
        if(app != null){
            DecorationBean decorationBean = app.decorationBean;
            // Starts a fresh bean when none is stored, so a first call with one null argument
            // leaves that part unset.
            if (decorationBean == null) {
                decorationBean = new DecorationBean();
            }
            // A null argument keeps the part already stored.
            if(headMediaInfo != null){
                decorationBean.setHeaddress(toMediaDetail(headMediaInfo));

            }
            if(cardMediaInfo != null){
                decorationBean.setCard(toCardImage(cardMediaInfo));
            }
            // Stores the bean back, which is what makes a newly created bean take effect.
            BelribexApplication.getInstance().decorationBean = decorationBean;
        }
    }
}
