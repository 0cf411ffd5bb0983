// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as on a device without the target app (WeChat, QQ, Weibo): nothing is shared
// or signed in, and listeners get an error.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static void init(Context context, String appKey) {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Sign-in and profile: the platform's app is not installed, so the listener gets an error. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, 2, new IllegalStateException(platform + " is not installed"));
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onError(platform, 1, new IllegalStateException(platform + " is not installed"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
