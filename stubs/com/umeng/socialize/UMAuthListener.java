// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as the target app (WeChat, QQ, Weibo) would on a device that has it, signed in
// to the platform's account there: a sign-in completes with that account, a share is done.
// Listener of a sign-in; action is 1 for deleting an authorization, 2 for reading the profile.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
