/*
 * Fetches the unread message count and shows a message notice page, relaying results to callers on
 * the UI thread. showMessageNotice shows a loading indicator unless silent mode is on, then
 * requests the notice. If there is no page to open it finishes at once; otherwise it stores the
 * caller's callback in a static field and the notice in the singleton before opening
 * NoticeActivity. finishMessage, run when that page closes, optionally reports the stored notice
 * as read and then fires the stored callback, so it relies on showMessageNotice having stored them
 * first.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.bean.NoticeData;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.error.ErrorMessage;
import com.rensavex.core.util.DeviceUtil;
import com.rensavex.core.util.UiUtil;

public class MessageManager {
    private static final String TAG = Logger.tag("MessageManager");
    private static MessageManager instance;
    /**
     * This field is shared across calls and holds the callback of the latest notice that opened a
     * page; each later opening replaces it.
     */
    private static ResultCallback<Void> callback;
    /**
     * Holds the notice currently shown, so that reportNotice can send its id and type.
     */
    private NoticeData pendingNotice;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * 获取消息条数
     */
    public static void fetchUnreadCount(final Context ctx, final ApiCallback<Integer> callback) {
        // Both outcomes are reposted to the UI thread. An empty server message is replaced with
        // the localized text for the error code.
        ApiClient.getUnreadMsgCount(ctx, new ApiCallback<Integer>() {
            public void onSuccess(Integer unReadNums) {
                handleCount(unReadNums);
            }

            public void handleCount(final Integer unReadNums) {
                if (callback != null) {

                    UiUtil.runOnUiThread(new Runnable(){
                        public void run() {
                            callback.onSuccess(unReadNums);
                        }
                    });
                }
            }

            public void onError(final int errCode, final String msg) {
                if (callback != null) {

                    UiUtil.runOnUiThread(new Runnable(){
                        public void run() {
                            callback.onError(errCode, StringUtil.isEmpty(msg) ? ErrorMessage.getMessage(ctx, errCode) : msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 展示消息公告
     */
    public void showMessageNotice(final Context context, final ResultCallback<Void> callback) {

        // The whole sequence runs on the UI thread, starting with the loading indicator.
        UiUtil.runOnUiThread(new Runnable(){
            public void run() {

                if (!UiUtil.isSilentMode(context)) {
                    DeviceUtil.getInstance().showLoading(context);
                }

                ApiClient.getMessageNotice(context, new ApiCallback<NoticeData>() {
                    @Override
                    public void onSuccess(NoticeData data) {
                        handleNotice(data);
                    }

                    public void handleNotice(NoticeData data) {

                        // The loading indicator is hidden on both the success and error paths,
                        // using the same silent-mode check that decided whether to show it.
                        if (!UiUtil.isSilentMode(context)) {
                            DeviceUtil.getInstance().hideLoading(context);
                        }

                        // A missing notice or an empty URL completes the callback immediately.
                        // Only a notice with a URL opens a page, and it defers the callback until
                        // finishMessage.
                        if (data == null || StringUtil.isEmpty(data.getUrl())) {
                            notifyCallback(callback);

                        } else {
                            MessageManager.callback = callback;
                            pendingNotice = data;
                            openNoticeUrl(context, data.getUrl());
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {

                        if (!UiUtil.isSilentMode(context)) {
                            DeviceUtil.getInstance().hideLoading(context);
                        }

                        notifyCallback(callback);
                    }
                });
            }
        });
    }

    private void openNoticeUrl(final Context context, final String url) {

        UiUtil.runOnUiThread(new Runnable(){
            public void run() {
                // Message notices open NoticeActivity with the value 2, while NoticeManager uses 0
                // or 1.
                NoticeActivity.start(context, 2, url);
            }
        });
    }

    /**
     * 上报通知已查看
     */
    private void reportNotice(Context context) {
        if (pendingNotice != null) {
            // The read report passes null as its callback, so its outcome is not observed here.
            ApiClient.reportNoticeRead(context, pendingNotice.getNoticeId(),
                    pendingNotice.getType(), null);
        }
    }

    private void notifyCallback(final ResultCallback<Void> callback) {
        if (callback != null) {
            UiUtil.runOnUiThread(new Runnable(){
                public void run() {
                    callback.onResult(null);
                }
            });
        }
    }

    /**
     * 消息公告页面关闭
     */
    public void finishMessage(Context context, boolean reportView) {
        // The stored callback fires whether or not the view is reported.
        if (reportView) {
            reportNotice(context);
        }
        notifyCallback(callback);
    }
}
