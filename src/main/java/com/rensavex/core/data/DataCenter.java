/*
 * Process-wide singleton holding the shared SDK state. It lazily loads global and user data from
 * the SpUtil store on first access, keeps init data in memory only, and builds the config on
 * demand. Most methods lock the instance, so all threads share one copy of each object. Changes to
 * GlobalData or UserData stay in memory until save or saveUserData writes them back as JSON
 * strings.
 */
package com.rensavex.core.data;

import android.content.Context;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.util.SpUtil;

import org.json.JSONObject;

/**
 * 数据中心: 全局数据、初始化数据、用户数据和配置
 */
public class DataCenter {
    private static final String TAG = Logger.tag("DataCenter");
    private static final String KEY_GLOBAL = "global_data";
    private static final String KEY_USER = "user_data";
    private static DataCenter instance;

    private GlobalData globalData;
    private InitData initData = new InitData(null);
    private UserData userData;
    private ConfigData configData;

    private DataCenter() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    /**
     * The context is used only on the first call; later calls return the cached object whichever
     * context is passed.
     */
    public synchronized GlobalData getGlobalData(Context ctx) {
        if (globalData == null) {
            globalData = GlobalData.fromJson(load(ctx, KEY_GLOBAL));
        }
        return globalData;
    }

    /**
     * The context is not used. Before setInitData, this returns an InitData over an empty JSON, so
     * every field reads as its default.
     */
    public synchronized InitData getInitData(Context ctx) {
        return initData;
    }

    public synchronized void setInitData(InitData initData) {
        this.initData = initData;
    }

    public synchronized UserData getUserData(Context ctx) {
        if (userData == null) {
            userData = new UserData(load(ctx, KEY_USER));
        }
        return userData;
    }

    /** 登录成功后保存用户, null 表示清除 */
    public synchronized void setUserData(Context ctx, UserData data) {
        // Null installs an empty user rather than null, so getUserData does not reload the old
        // user from storage, and isLogin turns false because the token is empty.
        userData = data == null ? new UserData(null) : data;
        saveUserData(ctx);
    }

    public synchronized ConfigData getConfigData(Context ctx) {
        if (configData == null) {
            configData = new ConfigData(ctx);
        }
        return configData;
    }

    /**
     * Holds no lock of its own but goes through the synchronized getUserData; a user counts as
     * logged in when its token is not empty.
     */
    public boolean isLogin(Context ctx) {
        return !StringUtil.isEmpty(getUserData(ctx).getToken());
    }

    public synchronized void save(Context ctx) {
        try {
            // Only the persisted fields of GlobalData are written; a failure is logged and
            // otherwise ignored.
            SpUtil.getInstance(ctx).putString(KEY_GLOBAL, getGlobalData(ctx).toJson().toString());
        } catch (Exception e) {
            Logger.error(TAG, "save: error: ", e);
        }
    }

    public synchronized void saveUserData(Context ctx) {
        SpUtil.getInstance(ctx).putString(KEY_USER, getUserData(ctx).toJson().toString());
    }

    private static JSONObject load(Context ctx, String key) {
        try {
            // A missing key parses as an empty object. Unparsable JSON is logged and also replaced
            // by an empty object, which the next save then writes over the old text.
            return new JSONObject(SpUtil.getInstance(ctx).getString(key, "{}"));
        } catch (Exception e) {
            Logger.error(TAG, "load: " + key, e);
            return new JSONObject();
        }
    }
}
