package com.fenmevia.belribex.util;

import android.app.Activity;
import android.view.View;

import com.fenmevia.belribex.LoginActivity;

/** A click that needs a signed-in user: runs onClickAllowed when logged in, else opens the login screen. */
public abstract class LoginClickListener implements View.OnClickListener {
    private final Activity activity;

    public LoginClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity == null || activity.isFinishing()) return;
        if (UserSession.isLoggedIn(activity)) {
            onClickAllowed();
        } else {
            LoginActivity.Launcher.start(activity);
        }
    }

    protected abstract void onClickAllowed();
}
