/*
 * An account and password login screen built on LoginBaseActivity. Login sends a password request
 * (type 0) through AccountManager, the register link hands over to RegisterActivity without a
 * cancel callback, and close reports cancel once.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.util.UiUtil;

/**
 * 账号密码登录界面
 */
public class LoginActivity extends LoginBaseActivity {
    private static final String TAG = Logger.tag("LoginActivity");
    /** 打开时要提示的消息, 如自动登录失败的原因 */
    static final String EXTRA_MSG = "msg";

    public static void start(Context ctx) {
        UiUtil.startActivity(ctx, new Intent(ctx, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_login"));
        // Shows a reason passed by the screen that opened this one, such as a failed auto login;
        // with no extra, the null text is ignored by showTip.
        ToastUtil.showTip(this, getIntent().getStringExtra(EXTRA_MSG));
        onClick("my_login_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the account is trimmed: " bob " logs in as "bob", while any spaces in the
                // password are sent as typed.
                String username = text("my_account_et").trim();
                String password = text("my_password_et");
                if (checkInput(username, password)) {
                    Logger.d(TAG, "login: " + username);
                    // request() is called only after the input check passes, so the loading dialog
                    // never shows for rejected input.
                    AccountManager.login(getApplicationContext(), username, password, 0, request());
                }
            }
        });
        onClick("my_goto_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handOver(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        // Close goes through cancel, so the game hears one login cancel unless this screen already
        // succeeded or handed over.
        onClick("my_close_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
