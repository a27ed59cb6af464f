/*
 * Holds the application context that init stores, and offers helpers to run code on the main
 * thread and to start activities from any context. It also reads permission state and
 * configuration flags held by DataCenter.
 */
package com.rensavex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.PermissionHelper;

/**
 * 界面相关工具: 应用上下文, UI 线程, 配置开关
 */
public class UiUtil {
    private static Context appContext;

    /** 由壳在初始化时设置 */
    public static void init(Context ctx) {
        // Only the application context is kept, so the stored context outlives any Activity passed
        // in.
        appContext = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    /** 在 UI 线程上执行, 已在 UI 线程时直接执行 */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once; from any other thread it is posted and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** 打开界面, 非 Activity 的上下文需要新任务 */
    public static void startActivity(final Context ctx, final Intent intent) {
        if (!(ctx instanceof Activity)) {
            // Without this flag, starting an activity from an application or service context
            // fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ctx.startActivity(intent);
            }
        });
    }

    public static boolean shouldRequestPermissions(Context ctx) {
        // Before API 23, permissions are granted at install, so nothing needs to be requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : PermissionHelper.PERMISSIONS) {
            // Returns true on the first permission that is not granted; it stays false only when
            // all of them are granted.
            if (ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoAccountRecordMode() {
        // Unlike the methods below, this reads the context saved by init, so init must have run
        // first.
        return DataCenter.getInstance().getConfigData(appContext).isNoAccountRecordMode();
    }

    public static boolean showInitLoading(Context ctx) {
        return DataCenter.getInstance().getConfigData(ctx).isShowInitLoading();
    }

    public static boolean isAsyncMsgCheck(Context ctx) {
        return DataCenter.getInstance().getConfigData(ctx).isAsyncMsgCheck();
    }

    public static boolean isSilentMode(Context ctx) {
        return DataCenter.getInstance().getConfigData(ctx).isSilentMode();
    }

    public static boolean hasNewGift(Context ctx) {
        // True for any positive count of new gifts; zero means no new gift.
        return DataCenter.getInstance().getUserData(ctx).getNewGiftCount() > 0;
    }
}
