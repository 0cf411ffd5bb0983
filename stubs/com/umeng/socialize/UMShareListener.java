// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as on a device without the target app (WeChat, QQ, Weibo): nothing is shared
// or signed in, and listeners get an error.
// Listener of a share.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
