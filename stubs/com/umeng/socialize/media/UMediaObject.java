// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as on a device without the target app (WeChat, QQ, Weibo): nothing is shared
// or signed in, and listeners get an error.
// A shared media object (the first commit's BaseMediaObject implements it).
package com.umeng.socialize.media;

public interface UMediaObject {
    String getMediaUrl();

    boolean hasMediaUrl();
}
