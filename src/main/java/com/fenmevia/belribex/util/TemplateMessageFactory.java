/*
 * Builds a new MediaItem with type code 1 that carries a template id, the sender's user id, a zip
 * path and a scale string, copied straight from the arguments.
 */
package com.fenmevia.belribex.util;

import com.fenmevia.belribex.entity.MediaItem;

public final class TemplateMessageFactory {
    public static MediaItem createTemplateMessage(String tid, String fromUserId, String zipPath, String scale) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setType(1);
        mediaItem.setTid(tid);
        mediaItem.setFromUserId(fromUserId);
        mediaItem.setZipPath(zipPath);
        mediaItem.setScale(scale);
        return mediaItem;
    }
}
