package com.belribex.record;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Reports a recording to its callback on the main thread: message 1 starts it (progress then
 * follows every 100 ms), 3 (segment saved) and 4 (segment discarded) stop it.
 */
public final class RecordHandler {
    public RecordCallback callback;
    private long startTime;
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    startTime = System.currentTimeMillis();
                    callback.onRecordStart();
                    sendEmptyMessageDelayed(2, 100);
                    break;
                case 2:
                    callback.onRecordProgress(System.currentTimeMillis() - startTime);
                    sendEmptyMessageDelayed(2, 100);
                    break;
                case 3:
                case 4:
                    removeMessages(2);
                    callback.onRecordStop();
                    break;
            }
        }
    };

    public interface RecordCallback {
        void onRecordStart();

        void onRecordProgress(long millis);

        void onRecordStop();
    }
}
