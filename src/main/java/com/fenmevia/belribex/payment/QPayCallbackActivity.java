package com.fenmevia.belribex.payment;

import android.app.Activity;
import android.os.Bundle;

import com.belribex.payment.QPayPlatform;

/** The screen mobile QQ answers a wallet payment to (scheme "qwallet" + app id); passes the answer on. */
public class QPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new QPayPlatform(this).handleIntent(getIntent());
        finish();
    }
}
