package com.belribex.push;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送模块管理器.
 */
public class PushManager {

    /**
     * 推送厂商
     */
    public static final class PushProvider {
        /**
         * 腾讯云移动推送 TPNS.
         */
        public static final int TPNS = 1;
        private static final int[] constants = {TPNS};

        public static int[] values() {
            return constants.clone();
        }

        protected PushProvider() {
        }
    }

    private static PushManager instance;

    /**
     * 推送厂商
     */
    private int provider = PushProvider.TPNS;

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    public final void initProvider(int provider, Context context, Map<String, String> config) {
        this.provider = provider;
        switch (provider) {
            case PushProvider.TPNS: {
                configurePush(context, config);
                break;
            }
        }
    }

    private static void configurePush(Context context, Map<String, String> config) {
        XGPushConfig.enableDebug(context, false);
        XGPushConfig.setMiPushAppId(context, config.get("XG_XIAOMI_APP_ID"));
        XGPushConfig.setMiPushAppKey(context, config.get("XG_XIAOMI_APP_KEY"));
        XGPushConfig.setMzPushAppId(context, config.get("XG_MEIZU_APP_ID"));
        XGPushConfig.setMzPushAppKey(context, config.get("XG_MEIZU_APP_KEY"));
        XGPushConfig.setOppoPushAppId(context, config.get("XG_OPPO_APP_ID"));
        XGPushConfig.setOppoPushAppKey(context, config.get("XG_OPPO_APP_KEY"));
        XGPushConfig.enableOtherPush(context, true);
    }

    public interface Callback {
        void onSuccess(Map<String, String> params);

        void onFail();
    }

    /**
     * 注册推送功能.
     */
    public final void register(Context context, final Callback callback) {
        switch (provider) {
            case PushProvider.TPNS: {
                XGPushManager.registerPush(context, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        if (callback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", data != null ? data.toString() : "");
                            map.put("flag", String.valueOf(flag));
                            callback.onSuccess(map);
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        if (callback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", data != null ? data.toString() : "");
                            map.put("errCode", String.valueOf(errCode));
                            map.put("msg", msg);
                            callback.onFail();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * 绑定用户
     *
     * @param account 用户标识
     */
    public final void bindAccount(Context context, String account, final Callback callback) {
        switch (provider) {
            case PushProvider.TPNS: {
                XGPushManager.bindAccount(context, account, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        if (callback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", data != null ? data.toString() : "");
                            map.put("flag", String.valueOf(flag));
                            callback.onSuccess(map);
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        if (callback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", data != null ? data.toString() : "");
                            map.put("errCode", String.valueOf(errCode));
                            map.put("msg", msg);
                            callback.onFail();
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * 解绑所有用户
     */
    public final void unbindAllAccounts(Context context, final Callback callback) {
        switch (provider) {
            case PushProvider.TPNS: {
                XGPushManager.delAllAccount(context, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        if (callback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", data != null ? data.toString() : "");
                            map.put("flag", String.valueOf(flag));
                            callback.onSuccess(map);
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        if (callback != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("data", data != null ? data.toString() : "");
                            map.put("errCode", String.valueOf(errCode));
                            map.put("msg", msg);
                            callback.onFail();
                        }
                    }
                });
                break;
            }
        }
    }
}
