/*
 * Runs the device activation request at most once per install, using a stored flag to skip it
 * later. Also runs the init request, which marks GlobalData as initialized on success. Both
 * forward their results to the caller's callback.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.util.SpUtil;

/**
 * 设备激活与初始化请求
 */
public class Activator {
    private static final String KEY_ACTIVATED = "device_activated";

    /** 每次安装只激活一次 */
    public static void activate(final Context ctx, final ApiCallback<Void> callback) {
        // Once the flag is set, no request is made and success is reported at once, on the
        // caller's thread.
        if (SpUtil.getInstance(ctx).get(KEY_ACTIVATED, false)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        ApiClient.activate(ctx, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The flag is written only on success, so a failed activation is tried again on
                // the next call.
                SpUtil.getInstance(ctx).put(KEY_ACTIVATED, true);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (callback != null) {
                    callback.onError(error, msg);
                }
            }
        });
    }

    /** 初始化请求, 成功后(初始化数据已由 ApiClient 保存)标记已初始化 */
    public static void init(final Context ctx, final ApiCallback<InitData> callback) {
        ApiClient.init(ctx, new ApiCallback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                // initialized is not persisted in GlobalData, so each new process starts with it
                // false until init succeeds.
                DataCenter.getInstance().getGlobalData(ctx).setInitialized(true);
                // The callback is required here: both branches call it without a null check.
                callback.onSuccess(data);
            }

            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }
        });
    }
}
