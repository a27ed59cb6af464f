/*
 * Keeps one app-wide loading dialog: a non-cancelable Dialog holding only a ProgressBar, shown
 * over an Activity and dismissed later. Both the show and hide steps run on the UI thread, so the
 * loading field is only changed there.
 */
package com.rensavex.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载框
 */
public class DeviceUtil {
    private static DeviceUtil instance;
    private Dialog loading;

    private DeviceUtil() {
    }

    public static synchronized DeviceUtil getInstance() {
        if (instance == null) {
            instance = new DeviceUtil();
        }
        return instance;
    }

    /** 只有界面(Activity)上才能显示加载框 */
    public void showLoading(Context ctx) {
        if (ctx instanceof Activity) {
            showLoading((Activity) ctx);
        }
    }

    public void showLoading(final Activity activity) {
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is closing or a dialog is already up, so repeated
                // calls do not stack dialogs.
                if (activity.isFinishing() || isShowing()) {
                    return;
                }
                loading = new Dialog(activity);
                loading.setContentView(new ProgressBar(activity));
                loading.setCancelable(false);
                loading.show();
            }
        });
    }

    private boolean isShowing() {
        return loading != null && loading.isShowing();
    }

    public void hideLoading(Context ctx) {
        // Dismisses the one shared dialog, whichever context is passed.
        hide();
    }

    public void hide() {
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.dismiss();
                    // Cleared so isShowing turns false and the next showLoading creates a fresh
                    // dialog.
                    loading = null;
                }
            }
        });
    }
}
