/*
 * Shows a notice page from a URL in a WebView, as a full screen, a dialog or a message notice
 * chosen by mode. On close it tells the matching manager that the notice is done: MessageManager
 * for mode 2 and NoticeManager for the others. Close and back share one path, which reports only
 * once.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.prompt.MessageManager;
import com.rensavex.core.prompt.NoticeManager;
import com.rensavex.core.util.UiUtil;

/**
 * 公告界面: mode 0 全屏, 1 弹窗, 2 消息公告. 关闭后流程继续
 */
public class NoticeActivity extends Activity {

    private static final String TAG = Logger.tag("NoticeActivity");

    private int mode;
    private boolean closed;

    public static void start(Context ctx, int mode, String url) {
        Intent intent = new Intent(ctx, NoticeActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("url", url);
        UiUtil.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra("mode", 0);
        // The dialog theme has to be set before super.onCreate and setContentView so the window
        // uses it; a missing mode means full screen.
        if (mode == 1) { //弹窗样式
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_notice"));
        // Touching outside a dialog-style window would otherwise finish it without running close,
        // and the manager would never hear of it.
        setFinishOnTouchOutside(false);
        String url = getIntent().getStringExtra("url");
        Logger.d(TAG, "onCreate: mode = " + mode + ", url = " + url);
        WebView webView = findViewById(ResourceUtil.getViewId(this, "my_web_view"));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(ResourceUtil.getViewId(this, "my_close_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // super is not called here, because close finishes the activity itself.
        close();
    }

    private void close() {
        if (closed) { //只回调一次
            return;
        }
        closed = true;
        finish();
        // Mode 2 finishes the message with true; modes 0 and 1, and any other value, go to
        // NoticeManager.
        if (mode == 2) {
            MessageManager.getInstance().finishMessage(this, true);
        } else {
            NoticeManager.getInstance().onFinish();
        }
    }
}
