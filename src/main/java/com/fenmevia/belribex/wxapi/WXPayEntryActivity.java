package com.fenmevia.belribex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.belribex.payment.WxPayPlatform;

/** The screen the WeChat app answers a payment to (the WeChat SDK names it); passes the answer on. */
public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WxPayPlatform(this).handleIntent(getIntent());
        finish();
    }
}
