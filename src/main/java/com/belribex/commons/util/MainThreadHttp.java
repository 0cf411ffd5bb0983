/*
 * Runs HttpUtil.get on a new background thread and relays the outcome to the main thread.
 * parseStream runs on the worker thread, while onResponse and onError are posted to a Handler on
 * the main looper. That Handler is created once, lazily.
 */
package com.belribex.commons.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class MainThreadHttp {
    private static volatile Handler mainHandler = null;

    private MainThreadHttp() {
    }

    /**
     * Double-checked locking on a volatile field, so only one Handler is created even when threads
     * race.
     */
    private static Handler getMainHandler() {
        if (mainHandler == null) {
            synchronized (MainThreadHttp.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    /**
     * The callback must not be null, because the wrapper calls it unconditionally. Each call
     * starts its own thread and sends no query parameters.
     */
    public static void getAsync(final String url, final HttpUtil.ResponseCallback callback) {
        final HttpUtil.ResponseCallback mainThreadCallback = new HttpUtil.ResponseCallback() {
            @Override
            public void onResponse(final int responseCode, final Object obj) {
                MainThreadHttp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(responseCode, obj);
                    }
                });
            }

            @Override
            public void onError(final IOException ex) {
                MainThreadHttp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(ex);
                    }
                });
            }

            @Override
            public Object parseStream(InputStream inputStream) {
                // Parsing stays on the worker thread because HttpUtil.get closes the stream right
                // after onResponse returns.
                return callback.parseStream(inputStream);
            }
        };
        (new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.get(url, null, mainThreadCallback);
            }
        })).start();
    }
}
