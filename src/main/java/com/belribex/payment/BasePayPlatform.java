/*
 * Defines the common base for payment platforms. A subclass names itself with getPlatformName()
 * and starts a payment in pay(). It reads its settings from the assets/Pay.xml element whose tag
 * equals that name, through getParam. It reports each outcome with sendPayResult as a local
 * broadcast, which PaymentManager's receiver turns into a listener callback. Settings are parsed
 * on the first getParam call and then cached for the life of the object.
 */
package com.belribex.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class BasePayPlatform {
    /**
     * Stays null until the first getParam call fills it from parseConfig; after that it is reused
     * and never re-read.
     */
    private Map<String, String> params;
    /**
     * Serves both to open the Pay.xml asset and to reach LocalBroadcastManager, and is kept for
     * the object's lifetime.
     */
    private Context context;

    public BasePayPlatform(Context context) {
        this.context = context;
    }

    public abstract String getPlatformName();

    public abstract void pay(Activity activity, String orderInfo);

    /**
     * Returns false by default. PaymentManager asks each created platform in turn and stops at the
     * first true, so an override should return true only for requests it owns.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void destroy() {
    }

    /**
     * Each broadcast carries all three extras that PaymentManager's receiver demands. That
     * receiver rejects a result code of -1.
     */
    protected final void sendPayResult(int resultCode, String resultMsg) {
        new StringBuilder().append(this.getPlatformName()).append(" sendPayResult: ").append(resultCode).append(", ").append(resultMsg);
        Intent i = new Intent();
        i.setAction(PaymentManager.INTENT_PAY_RESULT);
        i.putExtra("extra_platform", this.getPlatformName());
        i.putExtra("extra_result_code", resultCode);
        i.putExtra("extra_result_msg", resultMsg);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i);
    }

    /**
     * Throws instead of returning null in four cases: Pay.xml can't be parsed, it has no tag for
     * this platform, the key is missing, or the key's value is an empty string.
     */
    protected final String getParam(String key) {
        if (this.params == null) {
            try {
                this.params = this.parseConfig();
                if (this.params == null) {
                    throw new RuntimeException("Can not parse assets/Pay.xml");
                }
                if (this.params.isEmpty()) {
                    throw new RuntimeException("Can not find platform: " + this.getPlatformName());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        final String value = this.params.get(key);
        if (value == null) {
            throw new RuntimeException("Can not find param: " + key);
        }
        if ("".equals(value)) {
            throw new RuntimeException("Can not use empty param: " + key);
        }
        return value;
    }

    /**
     * Any start tag whose name equals getPlatformName() adds all of its attributes. If such a tag
     * appears twice, a repeated attribute name keeps the later value.
     */
    private Map<String, String> parseConfig() throws Exception {
        Map<String, String> params = null;

        final XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(true);
        final XmlPullParser parser = pullParserFactory.newPullParser();
        final InputStream is = this.context.getAssets().open("Pay.xml");
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    params = new HashMap<>();
                    break;
                }
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    if (this.getPlatformName().equals(name)) {
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            final String attrName = parser.getAttributeName(i);
                            final String attrValue = parser.getAttributeValue(i);
                            params.put(attrName, attrValue);
                            new StringBuilder().append(name).append("[").append(attrName).append("]: ").append(attrValue);
                        }
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
        is.close();

        return params;
    }

    /**
     * Example: t = 1234567890123 and randomNum = 42 give "1234567890123000042". substring(3) drops
     * "123" and leaves "4567890123000042".
     */
    protected static String generateNonce() {
        final long t = System.currentTimeMillis();
        int randomNum = new Random().nextInt(1000000);
        return (t + String.format(Locale.getDefault(), "%06d", randomNum)).substring(3);
    }
}
