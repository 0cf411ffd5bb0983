/*
 * On a successful settings reply, copies the switch list's disturb value into the owning activity,
 * first as its disturbEnabled field and then as the checked state of its disturbSwitch.
 */
package com.fenmevia.belribex;

import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.entity.UserSettings;
import com.fenmevia.belribex.net.ApiCallback;

import java.lang.reflect.Type;

final class MsgSwitchListCallback extends ApiCallback<ApiResult<UserSettings>> {
    final MsgSettingActivity activity;

    MsgSwitchListCallback(MsgSettingActivity activity, Type type) {
        super(type);
        this.activity = activity;
    }

    @Override
    public final void onSuccess(ApiResult<UserSettings> response) {
        applySwitchList(response);
    }

    private void applySwitchList(ApiResult<UserSettings> settingsResp) {
        // Expects the result to carry data; only a missing switch list is tolerated, and then the
        // screen is left as it was.
        UserSettings.SwitchList switchList = settingsResp.getData().getSwitchList();
        if (switchList != null) {
            String disturb = switchList.getDisturb();
            // Only the exact string "1" turns the flag on; null, "0" or anything else turns it
            // off.
            activity.disturbEnabled = "1".equals(disturb);
            activity.disturbSwitch.setChecked(activity.disturbEnabled);
        }
    }
}
