/*
 * Web-page media whose toMap and getThumbData feed sharing requests, using the URL, title and
 * image kept by BaseMediaObject.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.net.utils.SocializeProtocolConstants;

import java.util.HashMap;
import java.util.Map;

public final class WebpageMediaObject extends BaseMediaObject {

    public String linkUrl;
    public String actionUrl;

    @Override
    public final Map<String, Object> toMap() {
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        // Without a media URL the map comes back empty, and the title is only sent together with
        // the URL and type.
        if (hasMediaUrl()) {
            map.put(SocializeProtocolConstants.PROTOCOL_KEY_FURL, mediaUrl);
            map.put(SocializeProtocolConstants.PROTOCOL_KEY_FTYPE,
                    UMediaObject.MediaType.WEBPAGE);
            //标题
            map.put(SocializeProtocolConstants.PROTOCOL_KEY_TITLE, qzoneTitle);
        }
        return map;
    }

    /**
     * 获取缩略图的字节数据
     */
    @Override
    public final byte[] getThumbData() {
        // Returns null when no thumbnail image was set.
        if (image != null) {
            return image.getThumbData();
        }
        return null;
    }


}
