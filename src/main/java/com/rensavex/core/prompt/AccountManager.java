/*
 * Drives login, registration, quick registration and logout through ApiClient, and on success
 * stores credentials, updates the shared GlobalData and notifies SdkCore. Every login-style call
 * goes through one callback factory. It moves the result onto the UI thread, saves the account
 * through onLogin, then calls the caller's callback and SdkCore, in that order. The static ready
 * flag records whether a login has completed and is cleared on logout.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.common.util.Logger;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.bean.CollectInfo;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.util.AccountStore;
import com.rensavex.core.util.SpUtil;
import com.rensavex.core.util.UiUtil;

import org.json.JSONObject;

/**
 * 账号: 登录、注册、登出和角色数据上报. 登录和注册的结果在 UI 线程上回调
 */
public class AccountManager {
    private static final String TAG = Logger.tag("AccountManager");
    /** 本次初始化后是否已有登录完成 */
    private static boolean ready;

    /**
     * A plain static write with no locking; onLogin and logout also write this flag.
     */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    /** type 0: 账号密码, 1: token */
    public static void login(Context ctx, String username, String secret, int type,
            ApiCallback<Void> callback) {
        // Any type other than 0 takes the token path, and its callback stores login type 1, so a
        // type of 2, for example, is saved as a token login.
        if (type == 0) {
            ApiClient.login(ctx, username, secret, loginCallback(ctx, username, secret, 0, false, callback));
        } else {
            ApiClient.loginByToken(ctx, username, secret,
                    loginCallback(ctx, username, secret, 1, false, callback));
        }
    }

    public static void register(Context ctx, String username, String password,
            ApiCallback<Void> callback) {
        // Registration reuses the password-login callback with type 0, so a successful register
        // stores the credentials exactly as a login does.
        ApiClient.register(ctx, username, password,
                loginCallback(ctx, username, password, 0, false, callback));
    }

    public static void quickRegister(Context ctx, ApiCallback<Void> callback) {
        // No name or password is known here; the callback takes the name from the current user
        // data and the password from the response.
        ApiClient.quickRegister(ctx, loginCallback(ctx, null, null, 0, true, callback));
    }

    private static ApiCallback<JSONObject> loginCallback(final Context ctx, final String username,
            final String secret, final int type, final boolean isQuickRegister,
            final ApiCallback<Void> callback) {
        return new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                UiUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For quick register, the null username argument is replaced by the name
                        // held in the current user data.
                        String name = isQuickRegister
                                ? DataCenter.getInstance().getUserData(ctx).getUsername() : username;
                        // A response without a password field yields an empty string, which is
                        // then stored.
                        String password = isQuickRegister ? data.optString("password") : secret;
                        // Saving runs before the caller's callback, so the caller already sees the
                        // stored account and the cleared loginRequired flag.
                        onLogin(ctx, name, password, type);
                        callback.onSuccess(null);
                        // SdkCore gets the quick-register flag and the accountState field, which
                        // is 0 when absent.
                        SdkCore.getInstance().onLoginSuccess2(ctx, isQuickRegister,
                                data.optInt("accountState"));
                    }
                });
            }

            @Override
            public void onError(final int error, final String msg) {
                // Errors are also delivered on the UI thread, matching the success path.
                UiUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error, msg);
                    }
                });
            }
        };
    }

    /** 保存登录凭据和账号记录(无账号记录模式除外), 清除需要登录界面的标记 */
    private static void onLogin(Context ctx, String username, String secret, int type) {
        // The token comes from the current user data, not from the arguments, so both record types
        // store whatever token that data holds.
        String token = DataCenter.getInstance().getUserData(ctx).getToken();
        // In no-account-record mode nothing goes to preferences or the account store, but
        // loginRequired and ready are still updated.
        if (!UiUtil.isNoAccountRecordMode()) {
            SpUtil sp = SpUtil.getInstance(ctx);
            sp.put("user_login_type", type);
            if (type == 0) {
                sp.put("username", username);
                sp.put("password", secret);
                // The stored type code differs from the login type: login type 0 is saved as 1 and
                // login type 1 as 2.
                new AccountStore(ctx).save(new AccountInfo(username, secret, token, 1));
            } else {
                // For a token login, the username argument is saved under the phone key next to
                // the token.
                sp.put("sms_login_phone", username);
                sp.put("sms_login_token", token);
                new AccountStore(ctx).save(new AccountInfo(username, "", token, 2));
            }
        }
        GlobalData global = DataCenter.getInstance().getGlobalData(ctx);
        global.setLoginRequired(false);
        // Persists only GlobalData; user data is not written here.
        DataCenter.getInstance().save(ctx);
        ready = true;
    }

    /** 服务器登出, 清除登录用户, 下次登录显示登录界面 */
    public static void logout(final Context ctx, final ApiCallback<Void> callback) {
        // Local state is cleared only after the server confirms. On error the user stays logged in
        // locally, and neither path is moved to the UI thread here.
        ApiClient.logout(ctx, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Installs and writes an empty user, so isLogin turns false afterwards.
                DataCenter.getInstance().setUserData(ctx, null);
                DataCenter.getInstance().getGlobalData(ctx).setLoginRequired(true);
                DataCenter.getInstance().save(ctx);
                ready = false;
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(int error, String msg) {
                Logger.e(TAG, "logout: " + error + " " + msg);
                // The callback may be null in both logout branches.
                if (callback != null) {
                    callback.onError(error, msg);
                }
            }
        });
    }

    public static void submitCollectData(Context ctx, CollectInfo info, ApiCallback<Void> callback) {
        // Passes straight through to ApiClient with no local state change.
        ApiClient.submitCollectData(ctx, info, callback);
    }
}
