/*
 * Bridges the game-facing API and the core SDK singleton. Public calls store the game's listener
 * and the latest Activity, then forward to core methods. The core answers through invoke, which
 * can run on any thread and is moved to the UI thread before dispatch maps the func name and code
 * to a listener call or a FloatWindow change. The float window follows the game's lifecycle:
 * onResume asks the core whether it may show, the answer arrives as func_is_float_can_show, and
 * onPause hides it.
 */
package com.rensavex.host.core;

import android.app.Activity;
import android.content.Context;

import com.rensavex.common.util.Logger;
import com.rensavex.core.callback.HostCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.floatwindow.FloatResItem;
import com.rensavex.core.floatwindow.FloatWindowStatus;
import com.rensavex.core.util.UiUtil;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;
import com.rensavex.open.MyUserInfo;

/**
 * SDK 壳: 把游戏的调用交给核心, 把核心的回调转给游戏的监听
 */
public class SdkCore implements HostCallback {
    private static final String TAG = Logger.tag("Host");
    private static SdkCore instance;

    /**
     * Each call replaces the stored listener, so only the latest one hears results; events that
     * arrive while it is still null are dropped.
     */
    private MyInitListener initListener;
    private MyLoginListener loginListener;
    private MyPayListener payListener;
    private MyExitListener exitListener;
    private final FloatWindow floatWindow = new FloatWindow();
    /** 游戏界面: onResume 给出的, 或者是 Activity 的初始化/登录上下文 */
    private Activity gameActivity;
    /**
     * Context of the last login call, used to load float assets once that login succeeds.
     */
    private Context loginCtx;

    private SdkCore() {
        // Registers as the core's host callback, so core results reach the game only after
        // getInstance has run once.
        core().setHostCallback(this);
    }

    public static synchronized SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    static com.rensavex.core.prompt.SdkCore core() {
        return com.rensavex.core.prompt.SdkCore.getInstance();
    }

    public void init(Context ctx, String appId, String signKey, String packetId, int debugMode,
            MyInitListener listener) {
        initListener = listener;
        // Runs before the core's init, so the float window has an activity if init was called from
        // one.
        keepActivity(ctx);
        // Sets the application context before the core starts, since UiUtil.isNoAccountRecordMode
        // reads it.
        UiUtil.init(ctx);
        // debugMode 1 becomes true and any other value false. The current screen orientation is
        // passed along too.
        core().init2(ctx, appId, signKey, packetId, debugMode == 1,
                ctx.getResources().getConfiguration().orientation);
    }

    public void login(Context ctx, MyLoginListener listener) {
        loginListener = listener;
        loginCtx = ctx;
        keepActivity(ctx);
        core().login2(ctx);
    }

    public void switchAccount(Context ctx) {
        core().switchAccount(ctx);
    }

    public void collectData(Context ctx, int dataType, String serverId, String roleName,
            String roleLevel, String extra) {
        core().collectData(ctx, dataType, serverId, roleName, roleLevel, extra);
    }

    public void go2UserCenter(Context ctx) {
        core().go2UserCenter(ctx);
    }

    public void pay(Context ctx, int price, String serverId, String order, String desc,
            MyPayListener listener) {
        payListener = listener;
        // The core takes the order before the price, unlike this method's parameter order.
        core().pay2(ctx, serverId, order, price, desc);
    }

    public void exit(Context ctx, MyExitListener listener) {
        exitListener = listener;
        core().exit2(ctx);
    }

    public void destroy(Context ctx) {
        core().destroy(ctx);
    }

    public void onResume(Activity activity) {
        DataCenter.getInstance().getGlobalData(activity).setPaused(false);
        gameActivity = activity;
        // The answer arrives later through invoke as func_is_float_can_show and is shown on
        // gameActivity.
        core().isFloatCanShow2(activity);
    }

    public void onPause(Activity activity) {
        DataCenter.getInstance().getGlobalData(activity).setPaused(true);
        // Hiding also collapses the menu, so it reopens closed after resume.
        floatWindow.hide();
    }

    private void keepActivity(Context ctx) {
        // Non-Activity contexts, such as the application, leave the previous game activity in
        // place.
        if (ctx instanceof Activity) {
            gameActivity = (Activity) ctx;
        }
    }

    @Override
    public <T, V> void invoke(final String func, boolean result, final int intValue1, int intValue2,
            final String strValue1, String strValue2, String strValue3, final T t, V v) {
        Logger.d(TAG, "invoke: func = [" + func + "], intValue1 = [" + intValue1 + "]");
        // Listener calls and view changes happen only on the UI thread, whichever thread the core
        // used.
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatch(func, intValue1, strValue1, t);
            }
        });
    }

    /**
     * code is intValue1, str is strValue1 and data is t from invoke.
     */
    private void dispatch(String func, int code, String str, Object data) {
        switch (func) {
            case "func_init":
                if (initListener != null) {
                    initListener.onInitSuccess();
                }
                break;
            case "func_force_exit":
                if (initListener != null) {
                    initListener.onForceExit();
                }
                break;
            case "func_login":
                if (loginListener == null) {
                    break;
                }
                if (code == 1) {
                    // 登录成功后加载悬浮窗素材
                    core().initFloat2(loginCtx);
                    loginListener.onLoginSuccess(MyUserInfo.fromJsonStr(str));
                } else if (code == 2) {
                    loginListener.onLoginCancel();
                } else if (code == 4) {
                    // On logout the host window is dropped first, then the core's float state,
                    // then the game is told. Login codes other than 1, 2 and 4 are ignored.
                    floatWindow.release();
                    core().releaseFloat();
                    loginListener.onLogout();
                }
                break;
            case "func_init_float":
                // Each image, item and the final status arrive as separate calls and are fed in
                // order to the window.
                floatWindow.onRes((FloatResItem) data);
                break;
            case "func_is_float_can_show":
                // The window is shown only when the core sends a status and the assets have
                // finished loading; in any other case it is hidden.
                if (data != null && floatWindow.isLoaded()) {
                    floatWindow.show(gameActivity, (FloatWindowStatus) data);
                } else {
                    floatWindow.hide();
                }
                break;
            case "func_update_main_float":
                // Flips the menu open or closed and redraws it with the status the core sent.
                floatWindow.toggle((FloatWindowStatus) data);
                break;
            case "func_update_float_item":
                floatWindow.update((FloatWindowStatus) data);
                break;
            case "func_pay":
                if (payListener == null) {
                    break;
                }
                // Codes 1, 2 and 3 map to success, cancel and fail; any other code reaches no
                // listener.
                if (code == 1) {
                    payListener.onPaySuccess();
                } else if (code == 2) {
                    payListener.onPayCancel();
                } else if (code == 3) {
                    payListener.onPayFail();
                }
                break;
            case "func_exit":
                if (exitListener == null) {
                    break;
                }
                // Code 1 means the SDK handled the exit; any other code goes to the game's own
                // exit screen.
                if (code == 1) {
                    exitListener.onExitBySDK();
                } else {
                    exitListener.onExitByGame();
                }
                break;
            default:
                break;
        }
    }
}
