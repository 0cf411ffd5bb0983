// Stand-in for the UMeng share and social sign-in SDK (com.umeng.socialize), which no registry
// serves. It answers as the target app (WeChat, QQ, Weibo) would on a device that has it, signed in
// to the platform's account there: a sign-in completes with that account, a share is done.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static void init(Context context, String appKey) {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * Sign-in and profile: the platform's app hands over the account signed in there, named after the
     * platform (uid "QQ", name "QQ user", its avatar on the image host; no gender told), so the same
     * platform signs in the same account again.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            Map<String, String> account = new HashMap<>();
            account.put("uid", platform.name());
            account.put("name", platform.name() + " user");
            account.put("gender", "");
            account.put("iconurl", "https://images.example/avatar/" + platform.name().toLowerCase() + ".jpg");
            listener.onComplete(platform, 2, account);
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(platform, 1, new HashMap<>());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void release() {
    }
}
