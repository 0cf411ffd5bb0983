/*
 * Shows the message settings screen with a do-not-disturb switch and keeps it in step with the
 * server. onCreate builds the toolbar and finds the switch through initView. It then requests the
 * switch list with common headers and hands the reply to MsgSwitchListCallback. Going back calls
 * saveDisturbSwitch, which posts the switch state only when it differs from disturbEnabled.
 */
package com.fenmevia.belribex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.lzy.okgo.model.Response;
import com.fenmevia.belribex.base.BaseActivity;
import com.fenmevia.belribex.net.ApiCallback;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.StatusBarHelper;
import com.fenmevia.belribex.util.ToolbarHelper;
import com.belribex.commons.ResourceIds;

import kotlin.jvm.internal.Intrinsics;

public class MsgSettingActivity extends BaseActivity {
    /**
     * Baseline the switch is compared with on leaving; it starts as true and is package-private,
     * so code in this package can update it.
     */
    boolean disturbEnabled = true;
    Switch disturbSwitch;

    /**
     * Plays the entering slide on the calling activity; finish plays the matching exit pair.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MsgSettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(ResourceIds.AnimIds.push_in_from_left, ResourceIds.AnimIds.push_in_from_right);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceIds.AnimIds.push_out_from_left, ResourceIds.AnimIds.push_out_from_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        StatusBarHelper.setStatusBarColor(this, android.support.v4.content.ContextCompat.getColor(this, R.color.e6));
        StatusBarHelper.setDarkStatusBarMode(this);

        initView();

        // Tagging the request with this activity ties it to the activity in OkGo, where requests
        // can be cancelled by tag.
        com.lzy.okgo.request.GetRequest req = com.lzy.okgo.OkGo.get("https://api.photoapp.example/v1/".concat(String.valueOf("push/switchList")));
        ApiRequests.addCommonHeaders(this, req.getHeaders(), null);
        req.tag(this).execute(new MsgSwitchListCallback(this, ApiCallback.class));
    }

    @Override
    public final void initView() {
        View layoutToolbar = findViewById(R.id.p6);

        String title = this.getString(R.string.g5);
        Intrinsics.checkNotNullParameter(layoutToolbar, "layoutToolbar");
        Intrinsics.checkNotNullParameter(title, "title");
        ToolbarHelper.Companion.setTitle(layoutToolbar, title);

        Intrinsics.checkNotNullParameter(layoutToolbar, "layoutToolbar");
        ImageView ivLeft = layoutToolbar.findViewById(R.id.ky);
        ivLeft.setImageResource(R.drawable.vs);
        Intrinsics.checkNotNullExpressionValue(ivLeft, "ivLeft");
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                com.growingio.android.sdk.b.g.ʻ(this, it);
                MsgSettingActivity.this.onBackPressed();
            }
        });

        // Must be set before onBackPressed runs, since saveDisturbSwitch reads it without a null
        // check.
        disturbSwitch = findViewById(R.id.z4);
    }

    @Override
    public final void initData() {
        com.lzy.okgo.request.GetRequest req = com.lzy.okgo.OkGo.get("https://api.photoapp.example/v1/".concat(String.valueOf("push/switchList")));
        ApiRequests.addCommonHeaders(this, req.getHeaders(), null);
        req.tag(this).execute(new MsgSwitchListCallback(this, ApiCallback.class));
    }

    @Override
    public void onBackPressed() {
        saveDisturbSwitch();
        super.onBackPressed();
    }

    // Sends the switch state to the server only when it was changed.
    private void saveDisturbSwitch() {
        // Example: with the baseline true, unchecking the switch sends isSwitch "0" with type "1",
        // while leaving it checked sends nothing.
        if (disturbEnabled != disturbSwitch.isChecked()) {
            com.lzy.okgo.model.HttpParams params = new com.lzy.okgo.model.HttpParams();
            params.put("isSwitch", disturbSwitch.isChecked() ? "1" : "0");
            params.put("type", "1");
            com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post("https://api.photoapp.example/v1/"
                    .concat(String.valueOf("push/editPushSwtich")));
            ApiRequests.addCommonHeaders(this, httpRequest.getHeaders(), null);
            // Fire-and-forget: the success body is ignored, and the screen closes without waiting
            // for the reply.
            httpRequest.params(params).execute(new com.lzy.okgo.callback.StringCallback() {
                @Override
                public final void onSuccess(Response<String> response) { }
            });
        }
    }
}
