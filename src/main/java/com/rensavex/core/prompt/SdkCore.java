/*
 * Runs the SDK's host-facing flows (initialization, login, account switching, payment, exit and
 * the float window) and sends each outcome to the host through one HostCallback. Each outcome
 * carries a function name such as "func_init" or "func_pay" and an integer result code.
 * Initialization is a chain of steps: store the configuration, request permissions if needed,
 * activate, call init (with a retry dialog on failure), then check for an update and show the init
 * notice before reporting completion. Login is also a chain: real-name check, login notice and
 * message notice, then the user info is reported. State is shared through the DataCenter singleton
 * and SpUtil preferences. Results produced before setHostCallback is called are logged and
 * dropped.
 */
package com.rensavex.core.prompt;

import android.app.Activity;
import android.content.Context;

import com.rensavex.common.net.Downloader;
import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.common.util.permission.PermissionResult;
import com.rensavex.core.activity.AutoLoginActivity;
import com.rensavex.core.activity.ExitActivity;
import com.rensavex.core.activity.HelpActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.activity.PayCenterActivity;
import com.rensavex.core.activity.QueryVoucherActivity;
import com.rensavex.core.activity.RegisterActivity;
import com.rensavex.core.activity.UpdateActivity;
import com.rensavex.core.activity.UserCenterActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.bean.CollectInfo;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.callback.HostCallback;
import com.rensavex.core.callback.PluginListener;
import com.rensavex.core.callback.ResultCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.data.config.Paths;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.core.util.AccountStore;
import com.rensavex.core.util.DeviceUtil;
import com.rensavex.core.util.DialogManager;
import com.rensavex.core.util.SpUtil;
import com.rensavex.core.util.ThreadPool;
import com.rensavex.core.util.UiUtil;
import com.rensavex.open.MyUserInfo;

import java.io.File;
import java.util.List;

/**
 * SDK主流程核心类
 */
public class SdkCore implements PluginListener {

    /**
     * Logger tag shared by every log line in this class.
     */
    private static final String TAG = Logger.tag("Core");

    /**
     * Created lazily by getInstance; the private constructor makes getInstance the only way to
     * obtain an instance.
     */
    private static SdkCore instance;

    /**
     * Receives every result this class reports. While it is null, callbackToHost logs an error and
     * discards the result.
     */
    private HostCallback hostCallback;

    /**
     * When set, receives the boolean result of a "func_check_plugin_version" plugin event. Events
     * that arrive while it is null are ignored.
     */
    private ResultCallback<Boolean> pluginVersionCallback;

    private SdkCore() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }


    /**
     * Configuration is written to GlobalData before anything else, so every later init step can
     * read appId, signKey and the other values from there.
     */
    public void init2(final Context ctx, final String appId, final String signKey, final
    String packetId, boolean debug, int screenOrientation) {
        Logger.d(TAG, "init() called with: ctx = [" + ctx + "], appId = [" + appId + "], signKey " +
                "= [***], packetId = [" + packetId + "], debug = [" + debug + "], " +
                "screenOrientation = [" + screenOrientation + "]");
        initData2(ctx, appId, signKey, packetId, debug, screenOrientation);
        //先检查权限
        if (UiUtil.shouldRequestPermissions(ctx)) {
            // The permission results are never inspected: startInit runs once the request
            // completes, whether the permissions were granted or not.
            PermissionHelper.requestPermissions(ctx, new ResultCallback<List<PermissionResult>>() {
                @Override
                public void onResult(List<PermissionResult> results) {
                    startInit(ctx);
                }
            });
        } else {
            startInit(ctx);
        }
    }

    /**
     * Activation is issued before init. Its null callback means init does not wait for activation
     * to finish.
     */
    private void startInit(Context ctx) {
        activate2(ctx);
        initSdk(ctx);
    }

    private void activate2(Context ctx) {
        Logger.d(TAG, "activate() called with: ctx = [" + ctx + "]");
        Activator.activate(ctx, null);
    }

    /**
     * The loading indicator is shown and hidden under the same UiUtil.showInitLoading test, so
     * show and hide stay paired on both the success and the error path.
     */
    private void initSdk(final Context ctx) {
        Logger.d(TAG, "initSDK() called with: ctx = [" + ctx + "]");
        // Only shows a warning toast; initialization continues either way.
        if (UiUtil.isNoAccountRecordMode()) {
            ToastUtil.showTip(ctx, "MY:无账号记录模式,请确认", false);
        }

        if (UiUtil.showInitLoading(ctx)) { //初始化之前显示loading
            DeviceUtil.getInstance().showLoading(ctx);
        }
        StatReporter.reportInit(ctx);
        // Success moves on to postInit. Failure shows a two-button dialog: the left button
        // force-exits, and the right button calls initSdk again, so retries repeat until init
        // succeeds or the user exits.
        Activator.init(ctx, new ApiCallback<InitData>() {
            @Override
            public void onSuccess(InitData data) {
                if (UiUtil.showInitLoading(ctx)) { //初始化成功关闭loading
                    DeviceUtil.getInstance().hideLoading(ctx);
                }
                postInit(ctx);
            }

            @Override
            public void onError(int error, String msg) {
                if (UiUtil.showInitLoading(ctx)) { //初始化失败则关闭loading
                    DeviceUtil.getInstance().hideLoading(ctx);
                }
                String content = ResourceUtil.getString(ctx, "my_init_fail_tip");
                String left = ResourceUtil.getString(ctx, "my_exit_game");
                String right = ResourceUtil.getString(ctx, "my_init_retry");
                DialogManager.getInstance()
                        .show(ctx, null, content, left, new DialogManager.ActionCallback() {
                            @Override
                            public void onClick(Activity activity) {
                                // The dialog's own activity is finished before exiting, so the
                                // host is not left with the dialog on screen.
                                activity.finish();
                                forceExit2(ctx);
                            }
                        }, right, new DialogManager.ActionCallback() {
                            @Override
                            public void onClick(Activity activity) {
                                activity.finish();
                                // Re-enters initSdk from the start, which shows the loading
                                // indicator again and reports init once more to StatReporter.
                                initSdk(ctx);
                            }
                        });
            }
        });
    }

    /**
     * Pay types and log upload run on a separate thread, while the update check runs on the
     * calling thread at the same time. Nothing waits for the thread, so "func_init" can reach the
     * host before pay types have loaded.
     */
    private void postInit(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPayTypes(ctx);
                uploadLogs2(ctx);
            }
        }).start();
        checkUpdate2(ctx);
    }

    private void loadPayTypes(Context ctx) {
        Logger.d(TAG, "getPayTypeList() called with: ctx = [" + ctx + "]");
        // The null callback means the loaded pay types are not used here.
        PayTypeLoader.load(ctx, null);
    }

    private void uploadLogs2(Context ctx) {
        Logger.d(TAG, "uploadLogs() called with: ctx = [" + ctx + "]");
        InitData initData = DataCenter.getInstance().getInitData(ctx);
        // A pending log count of zero skips the report. Any other value, negative included,
        // triggers it.
        int logSize = initData.getPendingLogCount();
        if (logSize != 0) { //有日志需要上传
            StatReporter.reportLogUpload(ctx);
        }
    }

    /**
     * An update type of 0 or an empty URL means there is no update, so the flow goes straight to
     * the init notice. Otherwise the file is downloaded to Paths.UPDATE_FILE, and checkInitNotice2
     * is not called from that branch.
     */
    private void checkUpdate2(final Context ctx) {
        Logger.d(TAG, "checkUpdate() called with: ctx = [" + ctx + "]");
        InitData initData = DataCenter.getInstance().getInitData(ctx);
        final int type = initData.getUpdateType();
        final String url = initData.getUpdateUrl();
        if (type == 0 || StringUtil.isEmpty(url)) {
            checkInitNotice2(ctx);
        } else {
            Downloader.download(url, new File(Paths.UPDATE_FILE), new Downloader.DownloadCallback() {
                @Override
                public void onDownloadProgress(
                        boolean finished, File file, long size) {
                    // This runs on every progress event, not only at the end, so UpdateActivity
                    // receives repeated calls with the growing size. A null file is passed as an
                    // empty path. The last argument is true only when the update type is 1; for
                    // example, type 2 passes false.
                    UpdateActivity.start(ctx, size, file == null ? "" : file.getAbsolutePath(),
                            finished, url, type == 1);
                }
            });
        }
    }


    /**
     * Public because it is the last step before init completes; the host receives "func_init" only
     * after the notice's callback fires.
     */
    public void checkInitNotice2(final Context ctx) {
        Logger.d(TAG, "checkInitNotice() called with: ctx = [" + ctx + "]");
        NoticeManager.getInstance().showInitNotice(ctx, new ResultCallback<Void>() {
            @Override
            public void onResult(Void data) {
                onInitFinished(ctx);
            }
        });
    }

    /**
     * Reports completion with value 1 and then sends "func_init" with result true, the only call
     * in this class that passes true. hideLoading runs unconditionally here, unlike the
     * conditional calls in initSdk.
     */
    private void onInitFinished(Context ctx) {
        StatReporter.reportInitFinished(ctx, 1);
        DeviceUtil.getInstance().hideLoading(ctx);
        callbackToHost("func_init", true, 0, 0, null, null, null, null, null);
    }

    /**
     * Refuses to log in until GlobalData reports initialized, showing a toast instead of calling
     * back to the host.
     */
    public void login2(Context ctx) {
        Logger.d(TAG, "login() called with: ctx = [" + ctx + "]");
        if (!DataCenter.getInstance().getGlobalData(ctx).isInitialized()) {
            //未初始化
            String text = ResourceUtil.getString(ctx, "my_error_not_init");
            ToastUtil.showTip(ctx, text);
            return;
        }
        doLogin2(ctx);
    }

    /**
     * Decides which screen to open, in this order: no-account-record mode or a login-required flag
     * opens the login screen. Otherwise, credentials saved for the last login method start an auto
     * login. Otherwise, the first stored account starts an auto login or the login screen, and no
     * stored accounts opens the register screen.
     */
    public void doLogin2(final Context ctx) {
        Logger.d(TAG, "doLogin() called with: ctx = [" + ctx + "]");
        StatReporter.reportLogin(ctx);
        if (UiUtil.isNoAccountRecordMode()) { //无账号记录登陆,显示登陆界面
            LoginActivity.start(ctx);
            return;
        }
        boolean isLoginRequired = DataCenter.getInstance().getGlobalData(ctx).isLoginRequired();
        if (isLoginRequired) {
            LoginActivity.start(ctx);
            return;
        }

        // A stored value of 0 selects the username/password keys; any other value selects the SMS
        // phone/token keys. For example, 2 reads "sms_login_phone" and starts auto login in mode
        // 1.
        int lastLoginMethod =
                SpUtil.getInstance(ctx).get("user_login_type", 0);
        Logger.i(TAG, "doLogin: lastLoginMethod = %d", lastLoginMethod);
        String username = "", password = "";
        if (lastLoginMethod == 0) {
            username = SpUtil.getInstance(ctx).get("username", "");
            password = SpUtil.getInstance(ctx).get("password", "");
        } else {
            username = SpUtil.getInstance(ctx).get("sms_login_phone", "");
            password = SpUtil.getInstance(ctx).get("sms_login_token", "");
        }
        // Both values must be non-empty; if either is missing, the flow falls through to the
        // stored account list.
        if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
            AutoLoginActivity.start(ctx, username, password, lastLoginMethod == 0 ? 0 : 1);
            return;
        }

        List<AccountInfo> accounts = new AccountStore(ctx).getAccountList();
        if (accounts == null || accounts.isEmpty()) { //没有本地账号记录,显示注册界面
            RegisterActivity.start(ctx);
        } else {
            // Only the first account in the list is considered. Type 1 uses its password and
            // auto-login mode 0; any other type uses its token and mode 1.
            AccountInfo account = accounts.get(0);
            int lastType = account.getType();
            Logger.i(TAG, "doLogin: lastType = %d", lastType);
            if (lastType == 1) {
                username = account.getUsername();
                password = account.getPassword();
            } else {
                username = account.getUsername();
                password = account.getToken();
            }
            if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
                AutoLoginActivity.start(ctx, username, password, lastType == 1
                        ? 0 : 1);
            } else {
                LoginActivity.start(ctx);
            }
            return;
        }
    }

    /**
     * Starts the post-login chain: real-name check, then login notice, then message check, then
     * the host login callback. The unread-message fetch and stats report fire first without
     * waiting.
     */
    public void onLoginSuccess2(final Context ctx, boolean isQuickRegister, final int accountState) {
        Logger.d(TAG, "onLoginSuccess() called with: ctx = [" + ctx + "], isQuickRegister = [" +
                isQuickRegister + "], accountState = [" + accountState + "]");
        checkUnReadMsg2(ctx);
        StatReporter.reportLoginSuccess(ctx);
        RealNameManager.getInstance().checkAfterLogin(ctx, accountState, isQuickRegister, new
                ResultCallback<Void>() {
                    @Override
                    public void onResult(Void data) {
                        checkLoginNotice2(ctx, accountState);
                    }
                });
    }

    private void checkUnReadMsg2(Context ctx) {
        Logger.d(TAG, "checkUnReadMsg() called with: ctx = [" + ctx + "]");
        // Null callback: the unread count is requested without waiting for a result.
        MessageManager.fetchUnreadCount(ctx, null);
    }

    private void checkLoginNotice2(final Context ctx, final int accountState) {
        Logger.d(TAG, "checkLoginNotice() called with: ctx = [" + ctx + "], accountState = [" +
                accountState + "]");
        NoticeManager.getInstance().showLoginNotice(ctx, new ResultCallback<Void>() {
            @Override
            public void onResult(Void data) {
                checkMsg2(ctx, accountState);
            }
        });
    }

    /**
     * In async mode the host receives login success immediately while the message notice runs on
     * the thread pool. In sync mode the host callback waits until the message notice finishes.
     */
    private void checkMsg2(final Context ctx, final int accountState) {
        Logger.d(TAG, "checkMsg() called with: ctx = [" + ctx + "], accountState = [" + accountState +
                "]");
        if (UiUtil.isAsyncMsgCheck(ctx)) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    checkMsgInner2(ctx, accountState, true);
                }
            });
            callbackLoginSuccess2(ctx, accountState);
        } else {
            checkMsgInner2(ctx, accountState, false);
        }
    }

    private void checkMsgInner2(final Context ctx, final int accountState, final boolean async) {
        Logger.d(TAG, "checkMsgInner() called with: ctx = [" + ctx + "], accountState = [" +
                accountState + "], async = [" + async + "]");
        StatReporter.reportMsgCheck(ctx);
        MessageManager.getInstance().showMessageNotice(ctx, new ResultCallback<Void>() {
            @Override
            public void onResult(Void data) {
                StatReporter.reportMsgCheckDone(ctx);
                // The async path has already reported success in checkMsg2, so this guard stops
                // the host from receiving "func_login" twice.
                if (!async) {
                    callbackLoginSuccess2(ctx, accountState);
                }
            }
        });
    }

    /**
     * Combines the stored user data with the accountState from this login and sends it as JSON in
     * strValue1 of "func_login" with code 1. The cancel and logout calls below use codes 2 and 4.
     */
    private void callbackLoginSuccess2(Context ctx, int accountState) {
        Logger.d(TAG, "callbackLoginSuccess() called with: ctx = [" + ctx + "], accountState = [" +
                accountState + "]");
        UserData userData = DataCenter.getInstance().getUserData(ctx);
        MyUserInfo userInfo = new MyUserInfo(
                userData.getOpenId(),
                userData.getUsername(),
                userData.getToken(),
                accountState,
                userData.isRealNameVerified(),
                userData.getBirthday()
        );
        StatReporter.reportLoginInfo(ctx);
        DeviceUtil.getInstance().hideLoading(ctx);
        callbackToHost("func_login", false, 1, 0, userInfo.toJsonStr(), null, null, null, null);
    }

    public void callbackLoginCancel2() {
        Logger.d(TAG, "callbackLoginCancel() called");
        // There is no context parameter, so the stats report uses UiUtil's context.
        StatReporter.reportLoginCancel(UiUtil.getContext());
        callbackToHost("func_login", false, 2, 0, null, null, null, null, null);
    }

    public void callbackLogout2() {
        Logger.d(TAG, "callbackLogout() called");
        callbackToHost("func_login", false, 4, 0, null, null, null, null, null);
    }

    /**
     * When no user is logged in, logout is reported at once with code 4. Otherwise a logout runs
     * on the UI thread with a loading indicator. Success reports logout to the host; failure only
     * shows the error message as a toast and sends no host callback.
     */
    public void switchAccount(final Context ctx) {
        if (!DataCenter.getInstance().isLogin(ctx)) {
            callbackLogout2();
            return;
        }
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An Activity is shown and hidden through the Activity overload and hide(); any
                // other context uses showLoading/hideLoading with the context.
                if (ctx instanceof Activity) {
                    DeviceUtil.getInstance().showLoading((Activity) ctx);
                } else {
                    DeviceUtil.getInstance().showLoading(ctx);
                }
                AccountManager.logout(ctx, new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        if (ctx instanceof Activity) {
                            DeviceUtil.getInstance().hide();
                        } else {
                            DeviceUtil.getInstance().hideLoading(ctx);
                        }
                        callbackLogout2();
                    }

                    @Override
                    public void onError(int error, String msg) {
                        if (ctx instanceof Activity) {
                            DeviceUtil.getInstance().hide();
                        } else {
                            DeviceUtil.getInstance().hideLoading(ctx);
                        }
                        ToastUtil.showTip(ctx, msg);
                    }
                });
            }
        });
    }

    /**
     * Copies the role fields into a CollectInfo and submits it without a callback. Unlike the
     * other entry points, it does not check init or login state first.
     */
    public void collectData(Context ctx, int dataType, String serverID, String roleName, String
            roleLevel, String extra) {
        Logger.d(TAG, "collectData() called with: ctx = [" + ctx + "], dataType = [" + dataType +
                "], serverID = [" + serverID + "], roleName = [" + roleName + "], roleLevel = [" +
                roleLevel + "], extra = [" + extra + "]");
        CollectInfo collectInfo = new CollectInfo();
        collectInfo.setType(dataType);
        collectInfo.setServerId(serverID);
        collectInfo.setRoleName(roleName);
        collectInfo.setRoleLevel(roleLevel);
        collectInfo.setExtra(extra);
        AccountManager.submitCollectData(ctx, collectInfo, null);
    }

    /**
     * Same guard order as pay2: the not-initialized message takes priority over the not-logged-in
     * message.
     */
    public void go2UserCenter(Context ctx) {
        Logger.d(TAG, "go2UserCenter() called with: ctx = [" + ctx + "]");
        if (!DataCenter.getInstance().getGlobalData(ctx).isInitialized()) {
            String text = ResourceUtil.getString(ctx, "my_error_not_init");
            ToastUtil.showTip(ctx, text);
        } else if (!DataCenter.getInstance().isLogin(ctx)) {
            String text = ResourceUtil.getString(ctx, "my_error_not_login");
            ToastUtil.showTip(ctx, text);
        } else {
            UserCenterActivity.start(ctx);
        }
    }

    /**
     * After the init and login guards, the payment center opens only if the real-name check calls
     * back. Note that PayCenterActivity.start takes price, serverId, desc and order in an order
     * different from this method's parameters.
     */
    public void pay2(final Context ctx, final String serverId, final String order, final int
            price, final String desc) {
        Logger.d(TAG, "pay() called with: ctx = [" + ctx + "], serverId = [" + serverId + "], " +
                "order = [" + order + "], price = [" + price + "], desc = [" + desc + "]");
        if (!DataCenter.getInstance().getGlobalData(ctx).isInitialized()) {
            String text = ResourceUtil.getString(ctx, "my_error_not_init");
            ToastUtil.showTip(ctx, text);
        } else if (!DataCenter.getInstance().isLogin(ctx)) {
            String text = ResourceUtil.getString(ctx, "my_error_not_login");
            ToastUtil.showTip(ctx, text);
        } else {
            // Reset to false before every payment attempt.
            SpUtil.getInstance(ctx).put("pay_no_callback", false);
            RealNameManager.getInstance().checkBeforeAction(ctx, RealNameManager.ENTRY_PAY,
                    new ResultCallback<Void>() {
                        @Override
                        public void onResult(Void data) {
                            PayCenterActivity.start(ctx, price, serverId, desc, order);
                        }
                    });
        }
    }

    /**
     * Pay result codes sent to the host: 1 success, 2 cancel, 3 fail.
     */
    public void callbackPaySuccess2() {
        Logger.d(TAG, "callbackPaySuccess() called");
        callbackToHost("func_pay", false, 1, 0, null, null, null, null, null);
    }

    public void callbackPayCancel2() {
        Logger.d(TAG, "callbackPayCancel() called");
        callbackToHost("func_pay", false, 2, 0, null, null, null, null, null);
    }

    public void callbackPayFail2() {
        Logger.d(TAG, "callbackPayFail() called");
        callbackToHost("func_pay", false, 3, 0, null, null, null, null, null);
    }

    /**
     * Before initialization, exit goes straight to the host with code 0. After it, exit type 1
     * shows the SDK's exit page and any other value reports code 0.
     */
    public void exit2(Context ctx) {
        Logger.d(TAG, "exit() called with: ctx = [" + ctx + "]");
        if (!DataCenter.getInstance().getGlobalData(ctx).isInitialized()) {
            callbackExitByCP2();
            return; //还没初始化,直接回调CP退出
        }

        InitData initData = DataCenter.getInstance().getInitData(ctx);
        int exitType = initData.getExitType();
        boolean showMyExit = exitType == 1;
        if (showMyExit) { //显示MY退出页面
            ExitActivity.start(ctx);
        } else { //不显示MY退出页面
            callbackExitByCP2();
        }
    }

    private void callbackExitByCP2() {
        Logger.d(TAG, "callbackExitByCP() called");
        // Code 0 means the host handles the exit itself; callbackExitBySDK2 sends code 1.
        callbackToHost("func_exit", false, 0, 0, null, null, null, null, null);
    }

    public void callbackExitBySDK2() {
        Logger.d(TAG, "callbackExitBySDK() called");
        callbackToHost("func_exit", false, 1, 0, null, null, null, null, null);
    }

    /**
     * Only logs out, with no callback and no host notification.
     */
    public void destroy(Context ctx) {
        Logger.d(TAG, "destroy() called with: ctx = [" + ctx + "]");
        AccountManager.logout(ctx, null);
    }

    public void reportErrorLogs2(Context ctx, String logs) {
        Logger.d(TAG, "reportErrorLogs() called with: ctx = [" + ctx + "], logs = [" + logs + "]");
        // Error logs are reported with code 0 and no extra data.
        StatReporter.reportError(ctx, 0, logs, null);
    }

    /**
     * The loaded FloatResItem is sent to the host in the generic t slot of "func_init_float".
     */
    public void initFloat2(Context ctx) {
        Logger.d(TAG, "initFloat() called with: ctx = [" + ctx + "]");
        FloatResManager.loadFloatResources(ctx, new ResultCallback<FloatResItem>() {
            @Override
            public void onResult(FloatResItem data) {
                callbackInitFloat(data);
            }
        });
    }

    /**
     * Loads the same resources as initFloat2 but returns them to the caller instead of the host. A
     * null callback is allowed, and the result is then discarded.
     */
    public void requestFloatItem(Context ctx, final ResultCallback<FloatResItem> callback) {
        FloatResManager.loadFloatResources(ctx, new ResultCallback<FloatResItem>() {
            @Override
            public void onResult(FloatResItem data) {
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

    private void callbackInitFloat(FloatResItem data) {
        callbackToHost("func_init_float", false, 0, 0, null, null, null, data, null);
    }

    public void onFloatClick2(Context ctx) {
        Logger.d(TAG, "onFloatClick() called with: ctx = [" + ctx + "]");
        StatReporter.reportFloatClick(ctx);
        GlobalData data = DataCenter.getInstance().getGlobalData(ctx);
        // The clicked flag is set before buildStatus is called, so the status is built after the
        // flag changes.
        data.setFloatClicked(true);
        FloatWindowStatus status = FloatResManager.buildStatus(ctx);
        callbackToHost("func_update_main_float", false, 0, 0, null, null, null, status, null);
    }

    public void updateFloatItem2(final Context ctx, final int itemId) {
        Logger.d(TAG, "updateFloatItem() called with: ctx = [" + ctx + "], itemId = [" + itemId +
                "]");
        // The item mark update runs on a new thread, so the host's "func_update_float_item"
        // callback arrives on that background thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FloatWindowStatus status = FloatResManager.updateItemMark2(ctx, itemId);
                callbackToHost("func_update_float_item", false, 0, 0, null, null, null, status, null);
            }
        }).start();
    }

    public void releaseFloat() {
        // Clears the float item marks; nothing is reported to the host.
        FloatResManager.resetMarks();
    }

    /**
     * Items 0 to 2 open the user center at the tab with the same index, 3 opens voucher query, and
     * 5 opens help. Each marks its item as read first. Item 4, any other id, and a null context do
     * nothing.
     */
    public void onFloatItemClick2(Context ctx, int itemId) {
        Logger.d(TAG, "onFloatItemClick() called with: ctx = [" + ctx + "], itemId = [" + itemId +
                "]");
        if (ctx != null) {
            switch (itemId) {
                case 0:
                    StatReporter.markUserInfoRead(ctx, true);
                    UserCenterActivity.startTab(ctx, 0);
                    break;
                case 1:
                    StatReporter.markAccountRead(ctx, true);
                    UserCenterActivity.startTab(ctx, 1);
                    break;
                case 2:
                    StatReporter.markSafeRead(ctx, true);
                    UserCenterActivity.startTab(ctx, 2);
                    break;
                case 3:
                    StatReporter.markVoucherRead(ctx, true);
                    QueryVoucherActivity.start(ctx);
                    break;
                case 5:
                    StatReporter.markHelpRead(ctx, true);
                    HelpActivity.start(ctx);
                    break;
            }
        }
    }

    public void isFloatCanShow2(Context ctx) {
        Logger.d(TAG, "isFloatCanShow() called with: ctx = [" + ctx + "]");
        // The float can show only when the SDK is both initialized and logged in. Otherwise status
        // stays null, and the host still receives "func_is_float_can_show", so it must treat null
        // as not showable.
        boolean canShow = DataCenter.getInstance().getGlobalData(ctx).isInitialized()
                && DataCenter.getInstance().isLogin(ctx);
        FloatWindowStatus status = null;
        if (canShow) {
            status = FloatResManager.buildStatus(ctx);
        }
        callbackToHost("func_is_float_can_show", false, 0, 0, null, null, null, status, null);
    }


    /**
     * Stores the host configuration, marks the app as in the foreground, and persists GlobalData
     * before any init step runs. Account handling is then flagged not ready.
     */
    private void initData2(
            Context ctx, String appId, String signKey, String packetId, boolean debug, int
            screenOrientation) {
        Logger.d(TAG, "initData() called with: ctx = [" + ctx + "], appId = [" + appId + "], " +
                "signKey = [***], packetId = [" + packetId + "], debug = [" + debug +
                "], screenOrientation = [" + screenOrientation + "]");
        GlobalData data = DataCenter.getInstance().getGlobalData(ctx);
        data.setAppId(appId);
        data.setSignKey(signKey);
        data.setPacketId(packetId);
        data.setDebug(debug);
        data.setScreenOrientation(screenOrientation);
        data.setPaused(false); //前台
        DataCenter.getInstance().save(ctx);
        AccountManager.setReady(false);
    }

    /**
     * Only notifies the host with "func_force_exit"; nothing in this method ends the activity or
     * process.
     */
    public void forceExit2(Context ctx) {
        Logger.d(TAG, "forceExit() called with: ctx = [" + ctx + "]");
        callbackToHost("func_force_exit", false, 0, 0, null, null, null, null, null);
    }

    ////////////////////////////////////////////////////////////////////////
    public void setHostCallback(HostCallback callback) {
        // Replaces any earlier receiver; passing null makes later results be logged and dropped.
        hostCallback = callback;
    }

    /**
     * All host results pass through here. The type parameters let callers pass a FloatResItem or
     * FloatWindowStatus as t; every call in this class passes null for v.
     */
    private <T, V> void callbackToHost(String func, boolean result, int intValue1, int intValue2,
            String strValue1, String strValue2, String strValue3, T t, V v) {
        if (hostCallback == null) {
            Logger.e(TAG, "callbackToHost: hostCallback is null");
            return;
        }

        hostCallback
                .invoke(func, result, intValue1, intValue2, strValue1, strValue2, strValue3, t, v);
    }

    /**
     * Empty function names are ignored. A plugin version result is forwarded to
     * pluginVersionCallback. A "func_switch_account_result" event with result true shows the
     * switch-account-failure text with a single exit button.
     */
    @Override
    public void onPluginEvent(String func, int currentVer, boolean result, String data) {
        if (StringUtil.isEmpty(func)) return;
        if ("func_check_plugin_version".equals(func)) {
            if (pluginVersionCallback != null) {
                pluginVersionCallback.onResult(result);
            }
        } else if ("func_switch_account_result".equals(func) && result) {
            String text = ResourceUtil.getString(UiUtil.getContext(), "my_switch_account_fail");
            String btnText = ResourceUtil.getString(UiUtil.getContext(), "my_exit_game");
            DialogManager.getInstance()
                    .show(UiUtil.getContext(), null, text, null, null, btnText, new DialogManager.ActionCallback() {
                        @Override
                        public void onClick(Activity activity) {
                            activity.finish();
                            forceExit2(UiUtil.getContext());
                        }
                    });
        }
    }
}
