/*
 * Decides whether to show the init or the login notice and opens it, based on the notice type in
 * init data and a per-day counter kept in shared preferences. Types 1 and 3 belong to the init
 * entry, and types 2 and 4 to the login entry. Types 3 and 4 show on every call with mode 1, while
 * types 1 and 2 open with mode 0 and are capped per day by the notice show limit. When a notice
 * opens, the caller's callback is kept in a static field and fired by onFinish; otherwise it is
 * posted to the UI thread right away.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.util.SpUtil;
import com.rensavex.core.util.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告管理
 *
 */
public class NoticeManager {

    private static NoticeManager instance;
    /**
     * Holds the callback of the latest notice that was opened. onFinish reads it, and each later
     * opening replaces it.
     */
    private static ResultCallback<Void> callback;

    //类型的含义
    private static final int TYPE_INIT = 0;
    /**
     * These entry types only select the preference key for the daily counter; they are separate
     * from the server notice type.
     */
    private static final int TYPE_LOGIN = 1;

    private NoticeManager() {
    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * 展示初始化公告
     */
    public void showInitNotice(final Context ctx, final ResultCallback<Void> callback) {
        // Any type other than 1 or 3, including the login-only types, completes the callback
        // straight away.
        int type = DataCenter.getInstance().getInitData(ctx).getNoticeType();
        if (type == 1 || type == 3) {
            showNoticeOfType(ctx, TYPE_INIT, callback);
        } else {

            //完事时的回掉
            UiUtil.runOnUiThread(new Runnable(){
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }

    /**
     * 展示登录公告
     */
    public void showLoginNotice(final Context ctx, final ResultCallback<Void> callback) {
        int type = DataCenter.getInstance().getInitData(ctx).getNoticeType();
        if (type == 2 ||
                type == 4) {
            showNoticeOfType(ctx, TYPE_LOGIN, callback);
        } else {

            //完事时的回掉
            UiUtil.runOnUiThread(new Runnable(){
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }

    /**
     * 展示公告
     */
    private void showNoticeOfType(Context ctx, int type, final ResultCallback<Void> callback) {
        //检测是否需要展示
        if (shouldShowNotice(ctx, type)) {

            //前期准备
            NoticeManager.callback = callback;
            int serverType = DataCenter.getInstance().getInitData(ctx).getNoticeType();
            // Types 3 and 4 open with mode 1, and types 1 and 2 with mode 0.
            boolean isDialog = serverType != 1 &&
                    serverType != 2;
            String noticeUrl = DataCenter.getInstance().getInitData(ctx).getNoticeUrl();

            //开始执行
            NoticeActivity.start(ctx, isDialog ? 1 : 0, noticeUrl);
            //记录
            recordShown(ctx, type);

        } else {

            UiUtil.runOnUiThread(new Runnable(){
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }

    /**
     * 检测是否需要展示公告
     */
    private boolean shouldShowNotice(Context ctx, int type) {
        boolean shouldShow = true;

        //空检测
        int serverType = DataCenter.getInstance().getInitData(ctx).getNoticeType();
        String noticeUrl = DataCenter.getInstance().getInitData(ctx).getNoticeUrl();
        // Type 0 or an empty URL disables the notice. With a URL, types 3 and 4 always show, and
        // any other type falls through to the daily limit.
        if (serverType == 0 ||
                StringUtil.isEmpty(noticeUrl)) {
            shouldShow = false;
        } else if ((serverType == 3 ||
                    serverType == 4) &&
                !StringUtil.isEmpty(noticeUrl)) {
            //每次显示
        } else {
            //判断当天显示次数
            String key = type == TYPE_LOGIN ? "notice_login_count" :
                    "notice_init_count";

            try {
                // The stored value has the form date-count, with the date as yyyyMMdd in the
                // device's default time zone. A value from another day fails the prefix check, so
                // shouldShow stays true.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String dateStr = format.format(new Date(System.currentTimeMillis()));
                String content = SpUtil.getInstance(ctx).getString(key, "");

                if (!StringUtil.isEmpty(content) && content.startsWith(dateStr)) {
                    String numStr = content.split("-")[1];
                    int showNum = Integer.parseInt(numStr);
                    // Example: a stored count of 2 with a limit of 3 shows the notice again, while
                    // a count of 3 does not. An unparsable count is caught and leaves shouldShow
                    // true.
                    shouldShow = showNum < DataCenter.getInstance().getInitData(ctx).getNoticeShowLimit();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return shouldShow;
    }

    /**
     * 记录展示过
     */
    private void recordShown(Context ctx, int type) {
        try {
            String key = type == TYPE_LOGIN ? "notice_login_count" :
                    "notice_init_count";
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String dateStr = format.format(new Date(System.currentTimeMillis()));
            String content = SpUtil.getInstance(ctx).getString(key, "");

            int times = 0;

            String newContent = "";
            // On the same day the count goes up by one; on any other day, or with no stored value,
            // it restarts at 1. If the stored count cannot be parsed, nothing is written.
            if (!StringUtil.isEmpty(content) && content.startsWith(dateStr)) {
                String numStr = content.split("-")[1];
                times = Integer.parseInt(numStr);
                newContent = dateStr + "-" + (++times);
            } else {
                newContent = dateStr + "-" + 1;
            }
            SpUtil.getInstance(ctx).putString(key, newContent);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭公告界面
     */
    public void onFinish() {
        if (callback != null) {
            UiUtil.runOnUiThread(new Runnable(){
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }
}
