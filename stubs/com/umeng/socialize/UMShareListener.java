// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as the target app (WeChat, QQ, Weibo) would on a device that has it, signed in
// to the platform's account there: a sign-in completes with that account, a share is done.
// Listener of a share.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
