/*
 * Registration screen built on the LoginBaseActivity helpers. onClick binds a listener by view
 * name, text reads a field, checkInput validates, and request() is handed to AccountManager. Its
 * four buttons give account registration, quick registration, a switch to the login screen and
 * cancel.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.util.UiUtil;

/**
 * 注册界面: 账号注册, 快速注册, 或去登录
 */
public class RegisterActivity extends LoginBaseActivity {
    private static final String TAG = Logger.tag("RegisterActivity");

    public static void start(Context ctx) {
        UiUtil.startActivity(ctx, new Intent(ctx, RegisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_register"));
        onClick("my_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password is passed exactly as typed, so
                // leading or trailing spaces stay part of it.
                String username = text("my_account_et").trim();
                String password = text("my_password_et");
                // AccountManager.register is called only when checkInput accepts both values;
                // otherwise nothing is sent.
                if (checkInput(username, password)) {
                    Logger.d(TAG, "register: " + username);
                    AccountManager.register(getApplicationContext(), username, password, request());
                }
            }
        });
        onClick("my_quick_register_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick registration sends no input; ApiClient.quickRegister lets the server
                // generate the account and its password.
                AccountManager.quickRegister(getApplicationContext(), request());
            }
        });
        onClick("my_goto_login_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the login screen through the base class's handOver rather than
                // LoginActivity's own start.
                handOver(new Intent(RegisterActivity.this, LoginActivity.class));
            }
        });
        onClick("my_close_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
