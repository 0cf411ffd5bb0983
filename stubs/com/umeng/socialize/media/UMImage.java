// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as the target app (WeChat, QQ, Weibo) would on a device that has it, signed in
// to the platform's account there: a sign-in completes with that account, a share is done.
// An image to share, from a file or a URL/path; it is kept and never sent.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage extends BaseMediaObject {
    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle;

    public UMImage(Context context) {
    }

    public UMImage(Context context, File file) {
        super(file.getPath());
    }

    public UMImage(Context context, String image) {
        super(image);
    }

    public void setThumb(UMImage thumb) {
        setImage(thumb);
    }
}
