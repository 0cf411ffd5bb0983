// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as the target app (WeChat, QQ, Weibo) would on a device that has it, signed in
// to the platform's account there: a sign-in completes with that account, a share is done.
// A shared media object (the first commit's BaseMediaObject implements it).
package com.umeng.socialize.media;

public interface UMediaObject {
    String getMediaUrl();

    boolean hasMediaUrl();
}
