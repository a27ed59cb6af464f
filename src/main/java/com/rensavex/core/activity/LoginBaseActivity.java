/*
 * The shared base for login screens: it finds views by resource name, checks input, builds the
 * callback for a login request, and makes sure the game hears at most one cancel. The handled flag
 * is the shared state. Success, hand-over and cancel each set it, and only cancel reports, and
 * only while the flag is still unset.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.error.ErrorMessage;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.DeviceUtil;
import com.rensavex.core.util.UiUtil;

/**
 * 登录类界面的公共部分: 输入检查, 登录请求的结果, 关闭时回调取消
 */
abstract class LoginBaseActivity extends Activity {
    private static final String TAG = Logger.tag("LoginBaseActivity");

    /** 已登录成功或已转到另一个登录界面, 关闭时不再回调取消 */
    private boolean handled;

    protected View view(String name) {
        return findViewById(ResourceUtil.getViewId(this, name));
    }

    protected String text(String name) {
        return ((EditText) view(name)).getText().toString();
    }

    protected void onClick(String name, View.OnClickListener listener) {
        view(name).setOnClickListener(listener);
    }

    /** 账号或密码为空时提示并返回 false */
    protected boolean checkInput(String username, String password) {
        // The account is checked first, so when both fields are empty only the account message
        // shows.
        String error = StringUtil.isEmpty(username) ? "my_input_error_account_empty"
                : StringUtil.isEmpty(password) ? "my_input_error_password_empty" : null;
        if (error != null) {
            ToastUtil.showTip(this, ResourceUtil.getString(this, error));
        }
        return error == null;
    }

    /** 显示加载框, 返回登录请求的回调: 成功关闭界面, 失败交给 onLoginError */
    protected ApiCallback<Void> request() {
        // The loading dialog appears as soon as this is called, before the request is sent, and
        // both outcomes hide it.
        DeviceUtil.getInstance().showLoading(this);
        return new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                DeviceUtil.getInstance().hide();
                // Set before finish, so a later back or close on this screen cannot report cancel
                // after a successful login.
                handled = true;
                finish();
            }

            @Override
            public void onError(int error, String msg) {
                Logger.d(TAG, "login error: " + error + " " + msg);
                DeviceUtil.getInstance().hide();
                // An empty server message is replaced by ErrorMessage's text for the error code;
                // subclasses decide in onLoginError what to do with it.
                onLoginError(StringUtil.isEmpty(msg)
                        ? ErrorMessage.getMessage(LoginBaseActivity.this, error) : msg);
            }
        };
    }

    protected void onLoginError(String msg) {
        ToastUtil.showTip(this, msg);
    }

    /** 转到另一个登录界面, 本界面关闭且不回调取消 */
    protected void handOver(Intent intent) {
        // Set first, so closing this screen during the hand-over is not taken as the player
        // cancelling.
        handled = true;
        UiUtil.startActivity(this, intent);
        finish();
    }

    /** 用户关闭界面: 回调一次取消 */
    protected void cancel() {
        // Back and close may both reach here; only the first call reports cancel, and every call
        // finishes.
        if (!handled) {
            handled = true;
            SdkCore.getInstance().callbackLoginCancel2();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back so that back reports cancel like the close button; cancel
        // finishes the screen itself.
        cancel();
    }
}
