/*
 * Holds the integration parameters and runtime flags shared across the SDK. fromJson and toJson
 * cover only appId, signKey, packetId, debug, screenOrientation and loginRequired, so initialized,
 * paused and floatClicked start false whenever the object is rebuilt from storage. DataCenter owns
 * the single cached instance and persists it through save, while the setters change memory only.
 * AccountManager clears loginRequired on login and sets it on logout, and Activator sets
 * initialized after a successful init.
 */
package com.rensavex.core.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局数据: 接入参数与运行状态. 接入参数和是否需要登录界面会被保存, 运行状态只在内存中
 */
public class GlobalData {
    private String appId;
    private String signKey;
    private String packetId;
    private boolean debug;
    private int screenOrientation;
    private boolean loginRequired;
    private boolean initialized;
    private boolean paused;
    private boolean floatClicked;

    /**
     * Package-private so that DataCenter builds it; missing keys give empty strings, false and 0.
     */
    static GlobalData fromJson(JSONObject json) {
        GlobalData data = new GlobalData();
        data.appId = json.optString("appId");
        data.signKey = json.optString("signKey");
        data.packetId = json.optString("packetId");
        data.debug = json.optBoolean("debug");
        data.screenOrientation = json.optInt("screenOrientation");
        data.loginRequired = json.optBoolean("loginRequired");
        return data;
    }

    /**
     * Null string fields are dropped because put removes a key whose value is null, and fromJson
     * reads them back as empty strings.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("appId", appId).put("signKey", signKey)
                .put("packetId", packetId).put("debug", debug)
                .put("screenOrientation", screenOrientation).put("loginRequired", loginRequired);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setFloatClicked(boolean floatClicked) {
        this.floatClicked = floatClicked;
    }
}
