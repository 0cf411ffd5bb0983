/*
 * Sets up the sharing SDK with an app key and per-platform credentials read from string resources.
 * It then builds share actions for an image file, for a web link with an empty thumbnail, or for a
 * web link with a given thumbnail. initShareSdk registers the platform credentials that the share
 * calls rely on. Each share result goes to the caller's listener.
 */
package com.fenmevia.belribex.util;

import android.app.Activity;
import android.content.Context;

import com.fenmevia.belribex.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public final class ShareHelper {
    public static void initShareSdk(Context context) {
        // The SDK is initialised before its instance is fetched and the platforms are configured.
        com.umeng.socialize.UMShareAPI.init(context, context.getString(R.string.umeng_id));
        UMShareAPI.get(context);
        configPlatforms(context);
    }

    /**
     * 平台 ID，Secret
     */
    private static void configPlatforms(Context context) {
        // Each of three platforms gets an ID or key and a secret read from resources; the third
        // also gets a fixed redirect address.
        String weChatId = context.getString(R.string.r0);
        String weChatSecret = context.getString(R.string.r1);

        com.umeng.socialize.PlatformConfig.setWeixin(weChatId, weChatSecret);

        String qqId = context.getString(R.string.mn);
        String qqSecret = context.getString(R.string.mo);

        com.umeng.socialize.PlatformConfig.setQQZone(qqId, qqSecret);

        String weiBoKey = context.getString(R.string.qw);
        String weiBoSecret = context.getString(R.string.qx);

        com.umeng.socialize.PlatformConfig.setSinaWeibo(weiBoKey, weiBoSecret, "http://sns.whalecloud.com");
    }

    /**
     * 用于直接分享图片。
     *
     * @param image    图片不要过大。
     * @param title    可以用 null。
     */
    public static void shareImage(Activity activity, String image, String title, com.umeng.socialize.bean.SHARE_MEDIA platform, UMShareListener listener) {
        File file = new File(image);
        // The shared image comes from the file at the given path and is scaled rather than
        // quality-compressed when the SDK shrinks it, while the thumbnail is built from the same
        // path passed as a string.
        UMImage imageMedia = new UMImage(activity, file);

        imageMedia.compressStyle = UMImage.CompressStyle.SCALE;
        imageMedia.setThumb(new UMImage(activity, image));
        // With a null title only the image is shared; otherwise the title goes along as text.
        if (title == null) {
            new ShareAction(activity).setPlatform(platform).withMedia(imageMedia).setCallback(listener).share();
        } else {
            new ShareAction(activity).setPlatform(platform).withMedia(imageMedia).withText(title)
                    .setCallback(listener).share();
        }
    }

    public static void shareWebLink(Activity activity, String link, String description, String title,
                                    com.umeng.socialize.bean.SHARE_MEDIA platform, UMShareListener listener) {
        // This thumbnail has no image source.
        UMImage image = new UMImage(activity);
        com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(link);
        // A null description or title is simply left unset on the link.
        if (description != null) {
            web.setDescription(description);
        }
        if (title != null) {
            web.setTitle(title);
        }
        web.setThumb(image);

        new ShareAction(activity).setPlatform(platform).withMedia(web)
                .setCallback(listener).share();
    }

    public static void shareWebLinkWithThumb(Activity activity, String image, String link, String description,
                                             String title, com.umeng.socialize.bean.SHARE_MEDIA platform, UMShareListener listener) {
        // Unlike shareWebLink, the thumbnail here comes from the image argument.
        UMImage imageMedia = new UMImage(activity, image);
        com.umeng.socialize.media.UMWeb web = new com.umeng.socialize.media.UMWeb(link);
        if (description != null) {
            web.setDescription(description);
        }
        if (title != null) {
            web.setTitle(title);
        }
        web.setThumb(imageMedia);

        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }
}
