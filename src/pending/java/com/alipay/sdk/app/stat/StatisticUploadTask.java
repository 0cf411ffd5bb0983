/*
 * Uploads SDK statistics log text to a fixed HTTPS endpoint. It first resends any log that
 * preferences kept from an earlier failed run, removing it once post returns non-null. Then it
 * posts the current log. If that post throws IOException, the current log is stored under the same
 * preference key for the next run, replacing any record still kept there.
 */
package com.alipay.sdk.app.stat;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.net.http.HttpClient;
import com.alipay.sdk.util.PrefsHelper;

import java.io.IOException;

/**
 * SDK 统计数据上传任务
 */
final class StatisticUploadTask implements Runnable {
    final String logData;
    final Context context;

    StatisticUploadTask(Context context, String logData) {
        this.context = context;
        this.logData = logData;
    }

    @Override
    public final void run() {
        HttpClient httpClient = new HttpClient();
        try {
            // Any failure here is swallowed so that the current log is still sent below.
            String lastLogData = PrefsHelper.get(context, "alipay_cashier_statistic_record", null);
            if (!TextUtils.isEmpty(lastLogData)) {
                // A null response leaves the saved record in place for the next run.
                if (httpClient.post(context, lastLogData, "https://mcgw.alipay.com/sdklog.do", true) != null) {
                    PrefsHelper.remove(context, "alipay_cashier_statistic_record");
                }
            }
        } catch (Throwable e) {
        }

        try {
            if (!TextUtils.isEmpty(logData)) {
                // An empty logData is skipped, so nothing is sent and nothing is saved.
                httpClient.post(context, logData, "https://mcgw.alipay.com/sdklog.do", true);
            }
        } catch (IOException e) {
            PrefsHelper.put(context, "alipay_cashier_statistic_record", logData);
        } catch (Throwable e) {
        }
    }
}
