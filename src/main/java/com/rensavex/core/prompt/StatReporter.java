/*
 * Turns SDK milestones into named events for ApiClient.reportEvent and sends log text through
 * ApiClient.uploadLogs. Most public methods pass a fixed event name, such as "login_success", with
 * an optional extra string. The mark*Read methods also save a read flag for one float-window page
 * in SpUtil before reporting it. No event report passes a callback, so its outcome is not seen
 * here.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.common.util.Logger;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.util.SpUtil;

/**
 * 统计事件与日志上报
 */
public class StatReporter {

    public static void reportInit(Context ctx) {
        report(ctx, "init", null);
    }

    public static void reportInitFinished(Context ctx, int result) {
        // The result code travels as text in the extra field, e.g. 0 becomes "0".
        report(ctx, "init_finished", String.valueOf(result));
    }

    public static void reportLogin(Context ctx) {
        report(ctx, "login", null);
    }

    public static void reportLoginSuccess(Context ctx) {
        report(ctx, "login_success", null);
    }

    public static void reportLoginInfo(Context ctx) {
        report(ctx, "login_info", null);
    }

    public static void reportLoginCancel(Context ctx) {
        report(ctx, "login_cancel", null);
    }

    public static void reportMsgCheck(Context ctx) {
        report(ctx, "msg_check", null);
    }

    public static void reportMsgCheckDone(Context ctx) {
        report(ctx, "msg_check_done", null);
    }

    public static void reportFloatClick(Context ctx) {
        report(ctx, "float_click", null);
    }

    /** 上传 SDK 的日志 */
    public static void reportLogUpload(Context ctx) {
        // Sends everything Logger has collected as upload type 1, without a callback.
        ApiClient.uploadLogs(ctx, 1, Logger.getLogs(), null);
    }

    /** 上报错误日志 */
    public static void reportError(Context ctx, int type, String logs, ApiCallback<Void> callback) {
        ApiClient.uploadLogs(ctx, type, logs, callback);
    }

    public static void markUserInfoRead(Context ctx, boolean read) {
        markRead(ctx, "user_info", read);
    }

    public static void markAccountRead(Context ctx, boolean read) {
        markRead(ctx, "account", read);
    }

    public static void markSafeRead(Context ctx, boolean read) {
        markRead(ctx, "safe", read);
    }

    public static void markVoucherRead(Context ctx, boolean read) {
        markRead(ctx, "voucher", read);
    }

    public static void markHelpRead(Context ctx, boolean read) {
        markRead(ctx, "help", read);
    }

    /** 记录悬浮窗某项的页面已读并上报 */
    private static void markRead(Context ctx, String page, boolean read) {
        // The same "read_" + page string is both the preference key and the event name, e.g.
        // markHelpRead(ctx, true) stores read_help = true and reports event "read_help" with extra
        // "true".
        SpUtil.getInstance(ctx).put("read_" + page, read);
        report(ctx, "read_" + page, String.valueOf(read));
    }

    private static void report(Context ctx, String event, String extra) {
        // Every event goes through here with a null callback, so a failed report is not seen by
        // callers.
        ApiClient.reportEvent(ctx, event, extra, null);
    }
}
