/*
 * Shows the saved account's name, then after 1.5 seconds logs in with the password or token passed
 * in the intent. Switching account during the wait cancels the pending login and hands over to
 * LoginActivity. A failed login also hands over there, with the error text, while success and
 * cancel are handled by LoginBaseActivity.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.util.UiUtil;

/**
 * 自动登录: 显示账号, 稍等后用保存的密码或 token 登录, 期间可切换账号
 */
public class AutoLoginActivity extends LoginBaseActivity {
    private static final String TAG = Logger.tag("AutoLoginActivity");
    private static final long DELAY = 1500;

    /**
     * Bound to the main looper, so the delayed login runs on the UI thread and can be removed
     * through this same handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            // The extras are read when the task runs, and request() shows the loading dialog only
            // then, not during the wait.
            Intent intent = getIntent();
            int type = intent.getIntExtra("type", 0);
            Logger.d(TAG, "auto login, type " + type);
            AccountManager.login(getApplicationContext(), intent.getStringExtra("username"),
                    intent.getStringExtra("password"), type, request());
        }
    };

    /** type 0: 密码, 1: token */
    public static void start(Context ctx, String username, String password, int type) {
        Intent intent = new Intent(ctx, AutoLoginActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("type", type);
        UiUtil.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_auto_login"));
        String text = ResourceUtil.getString(this, "my_auto_login_account");
        ((TextView) view("my_welcome_tv"))
                .setText(String.format(text, getIntent().getStringExtra("username")));
        onClick("my_switch_account_btn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending task first stops a login from starting after this screen
                // has handed over.
                handler.removeCallbacks(loginTask);
                handOver(new Intent(AutoLoginActivity.this, LoginActivity.class));
            }
        });
        // Nothing logs in until this delay passes, which gives the player time to use the switch
        // button.
        handler.postDelayed(loginTask, DELAY);
    }

    /** 自动登录失败: 转到登录界面并显示原因 */
    @Override
    protected void onLoginError(String msg) {
        handOver(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_MSG, msg));
    }

    @Override
    protected void cancel() {
        // Stops the delayed login when the player closes the screen, before the cancel callback is
        // sent.
        handler.removeCallbacks(loginTask);
        super.cancel();
    }
}
