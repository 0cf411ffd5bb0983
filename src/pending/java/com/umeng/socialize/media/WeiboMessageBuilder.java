/*
 * Turns one ShareContent into a Weibo multi-message. buildMessage picks a branch by the share type
 * held in the base class, and each branch fills either an image object or a media object, plus a
 * text object. The web page, music and video builders each take a fresh identify value, title,
 * description and thumbnail from the matching media. The web page builder first asks RestAPI to
 * convert the link, so a returned URL can replace the media URL. Text comes from the shared text
 * field and falls back to the media description for media shares.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.net.LinkCardResponse;
import com.umeng.socialize.net.LinkcardRequest;
import com.umeng.socialize.net.RestAPI;
import com.umeng.socialize.utils.ContextHolder;
import com.umeng.socialize.utils.ShareLog;
import com.umeng.socialize.utils.ShareMessages;
import com.umeng.socialize.weibo.util.IdentifyGenerator;

public final class WeiboMessageBuilder extends BaseShareContent {
    public WeiboMessageBuilder(ShareContent shareContent)  {
        super(shareContent);
    }

    /**
     * 根据分享的内容和类型组装微博分享消息
     *
     * @return 微博分享消息
     */
    public final WeiboMultiMessage buildMessage() {
        WeiboMultiMessage message = new WeiboMultiMessage();
        // 2、3：图片；16：网页；4：音乐；8：视频；其余按纯文本处理
        if (shareType == 2 || shareType == 3) {
            message.imageObject = buildImageObject();
            if (!TextUtils.isEmpty(text)) {
                TextObject object = new TextObject();
                object.text = text;
                message.textObject = object;
            }
        } else if (shareType == 16) {
            message.mediaObject = buildWebpageObject();
            attachText(message);

        } else if (shareType == 4) {
            message.mediaObject = buildMusicObject();
            attachText(message);
        } else if (shareType == 8) {
            message.mediaObject = buildVideoObject();
            attachText(message);
        } else {
            // Any other type, plain text included, always gets a text object, even when text is
            // null or empty.
            TextObject object = new TextObject();
            object.text = text;
            message.textObject = object;
        }
        return message;

    }

    /**
     * Always sets req.textObject to the share text when present, else to the media description,
     * else to an object with no text. The returned message is the same instance, and callers
     * ignore it.
     */
    private WeiboMultiMessage attachText(WeiboMultiMessage req) {
        if (!TextUtils.isEmpty(text)) {
            TextObject object = new TextObject();
            object.text = text;
            req.textObject = object;
        } else {
            TextObject object = new TextObject();
            if (media != null && !TextUtils.isEmpty(media.getDescription())) {
                object.text = media.getDescription();
            }
            req.textObject = object;
        }
        return req;
    }

    /**
     * Needs the image field to be non-null. A file-backed source is sent as a path, otherwise as
     * raw bytes, which stay null when there is no source.
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        if (image.imageSource != null && image.imageSource.getFile() != null) {
            imageObject.imagePath = image.imageSource.getFile().toString();
        } else {
            imageObject.imageData = image.imageSource != null ? image.imageSource.getBytes() : null;
        }
        imageObject.thumbData = getThumbData(image);
        imageObject.description = text;
        return imageObject;

    }

    private WebpageObject buildWebpageObject() {

        // A missing context is only logged, and the request below is still built with it.
        if (ContextHolder.context == null) {
            ShareLog.log(ShareMessages.CONTEXT_NULL);
        }

        Context context = ContextHolder.context;
        LinkcardRequest request = new LinkcardRequest(context);
        request.setMedia(webpageMedia);
        LinkCardResponse response = RestAPI.convertLinkCard(request);

        WebpageObject webpage = new WebpageObject();

        webpage.identify = IdentifyGenerator.generate();
        webpage.title = getTitle(webpageMedia);
        webpage.description = getDescription(webpageMedia);

        if (webpageMedia.getImage() != null) {
            webpage.thumbData = getThumbData(webpageMedia);
        } else {
            ShareLog.log(ShareMessages.THUMB_NULL);
        }

        // Prefers the converted link from the response, and a null response or empty URL falls
        // back to the media's own URL.
        if (response != null && !TextUtils.isEmpty(response.url)) {
            webpage.actionUrl = response.url;
        } else {
            webpage.actionUrl = webpageMedia.getMediaUrl();
        }

        webpage.defaultText = text;

        return webpage;

    }

    private MusicObject buildMusicObject() {
        MusicObject musicObject = new MusicObject();
        musicObject.identify = IdentifyGenerator.generate();
        musicObject.title = getTitle(musicMedia);
        musicObject.description = getDescription(musicMedia);

        if (musicMedia.getImage() != null) {
            musicObject.thumbData = getThumbData(musicMedia);
        } else {
            ShareLog.log(ShareMessages.THUMB_NULL);
        }

        musicObject.actionUrl = musicMedia.actionUrl;

        // Optional URLs are copied only when non-empty, so an empty one leaves the Weibo object's
        // field untouched.
        if (!TextUtils.isEmpty(musicMedia.dataUrl)) {
            musicObject.dataUrl = musicMedia.dataUrl;
        }

        if (!TextUtils.isEmpty(musicMedia.dataHdUrl)) {
            musicObject.dataHdUrl = musicMedia.dataHdUrl;
        }

        if (!TextUtils.isEmpty(musicMedia.h5Url)) {
            musicObject.h5Url = musicMedia.h5Url;
        }

        // Non-positive durations fall back to 10: a duration of 0 or -5 gives 10, while 245 stays
        // 245.
        if (musicMedia.duration > 0) {
            musicObject.duration = musicMedia.duration;
        } else {
            musicObject.duration = 10;
        }

        // Unlike the video builder, defaultText stays unset when text is empty.
        if (!TextUtils.isEmpty(text)) {
            musicObject.defaultText = text;
        }

        return musicObject;
    }


    private VideoObject buildVideoObject() {
        VideoObject videoObject = new VideoObject();

        videoObject.identify = IdentifyGenerator.generate();
        videoObject.title = getTitle(videoMedia);
        videoObject.description = getDescription(videoMedia);

        if (videoMedia.getImage() != null) {
            videoObject.thumbData = getThumbData(videoMedia);
        } else {
            ShareLog.log(ShareMessages.THUMB_NULL);
        }

        // The video action URL is the media URL, while music uses its own actionUrl field.
        videoObject.actionUrl = videoMedia.getMediaUrl();

        if (!TextUtils.isEmpty(videoMedia.dataUrl)) {
            videoObject.dataUrl = videoMedia.dataUrl;
        }

        if (!TextUtils.isEmpty(videoMedia.dataHdUrl)) {
            videoObject.dataHdUrl = videoMedia.dataHdUrl;
        }

        if (!TextUtils.isEmpty(videoMedia.h5Url)) {
            videoObject.h5Url = videoMedia.h5Url;
        }

        if (videoMedia.duration > 0) {
            videoObject.duration = videoMedia.duration;
        } else {
            videoObject.duration = 10;
        }

        // Overrides the description taken above when the video's own description is non-empty.
        if (!TextUtils.isEmpty(videoMedia.getDescription())) {
            videoObject.description = videoMedia.getDescription();
        }

        videoObject.defaultText = text;
        return videoObject;
    }
}
