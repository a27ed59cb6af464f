/*
 * Opens the server's help page in a WebView, using the address ApiClient builds for the page name
 * "help". The close button and the default back behaviour both just finish the screen, with no
 * callback to the game.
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
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.util.UiUtil;

/**
 * 帮助: 服务器的帮助页面
 */
public class HelpActivity extends Activity {
    private static final String TAG = Logger.tag("HelpActivity");

    public static void start(Context ctx) {
        UiUtil.startActivity(ctx, new Intent(ctx, HelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_help"));
        WebView webView = findViewById(ResourceUtil.getViewId(this, "my_web_view"));
        webView.setWebViewClient(new WebViewClient()); // 页面内跳转留在 WebView 中
        String url = ApiClient.getPageUrl(this, "help");
        Logger.d(TAG, "onCreate: url = [" + url + "]");
        webView.loadUrl(url);
        findViewById(ResourceUtil.getViewId(this, "my_close_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
