/*
 * User center with three tabs. The account tab shows the native account bar with the username,
 * while the message and gift tabs load server pages into a WebView. TABS and PAGES are parallel
 * arrays indexed by tab number, and showTab keeps the tab selection, the bar and the WebView
 * visibility in step. startTab picks the opening tab through an intent extra.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.UiUtil;

/**
 * 用户中心: 账号 / 消息 / 礼包 三个标签
 */
public class UserCenterActivity extends Activity {
    private static final String TAG = Logger.tag("UserCenterActivity");
    /**
     * TABS holds the view names of the tab buttons, and PAGES at the same index holds the server
     * page name. Index 0 is null because the account tab loads no page.
     */
    private static final String[] TABS = {"my_center_account", "my_center_message", "my_center_gift"};
    private static final String[] PAGES = {null, "message", "gift"};

    private View accountBar;
    private WebView webView;

    public static void start(Context ctx) {
        // Tab 0 is the account tab.
        startTab(ctx, 0);
    }

    public static void startTab(Context ctx, int tab) {
        Intent intent = new Intent(ctx, UserCenterActivity.class);
        intent.putExtra("tab", tab);
        UiUtil.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_center"));
        accountBar = find("my_account_bar");
        webView = (WebView) find("my_web_view");
        webView.setWebViewClient(new WebViewClient()); // 页面内跳转留在 WebView 中
        TextView name = (TextView) find("my_name_tv");
        name.setText(DataCenter.getInstance().getUserData(this).getUsername());
        for (int i = 0; i < TABS.length; i++) {
            // The loop index is copied into a final local so each anonymous listener captures its
            // own tab number.
            final int tab = i;
            find(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        find("my_switch_account_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is asked of SdkCore with this activity as context before finish
                // closes the center.
                SdkCore.getInstance().switchAccount(UserCenterActivity.this);
                finish();
            }
        });
        find("my_close_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the extra is missing, the screen opens on the account tab, 0.
        showTab(getIntent().getIntExtra("tab", 0));
    }

    private void showTab(int tab) {
        Logger.d(TAG, "showTab() called with: tab = [" + tab + "]");
        for (int i = 0; i < TABS.length; i++) {
            // Only the button whose index matches is selected, so exactly one tab shows as active.
            find(TABS[i]).setSelected(i == tab);
        }
        accountBar.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        webView.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
        if (tab != 0) { // 消息和礼包为服务器页面
            // Each visit to the message or gift tab reloads the page. For example, tab 2 gives
            // PAGES[2] = "gift" and the URL {server}/page/gift?openId=…&token=….
            webView.loadUrl(ApiClient.getPageUrl(this, PAGES[tab]));
        }
    }

    private View find(String name) {
        // Looks up view ids by name at run time through ResourceUtil rather than through generated
        // R constants.
        return findViewById(ResourceUtil.getViewId(this, name));
    }
}
