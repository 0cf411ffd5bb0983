// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as the target app (WeChat, QQ, Weibo) would on a device that has it, signed in
// to the platform's account there: a sign-in completes with that account, a share is done.
// A web link to share (obfuscated in the code as com.umeng.socialize.media.i).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }

    public void setTitle(String title) {
        setQzoneTitle(title);
    }

    public void setThumb(UMImage thumb) {
        setImage(thumb);
    }
}
