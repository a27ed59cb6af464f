/*
 * Wraps the logged-in user's JSON and reads and writes fields directly on it, so that object is
 * the live state. DataCenter loads it from and writes it to the key-value store. Setters change
 * only memory until DataCenter.saveUserData runs.
 */
package com.rensavex.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户的数据, 以 JSON 保存 (键与服务器返回的用户数据一致)
 */
public class UserData {
    private final JSONObject json;

    public UserData(JSONObject json) {
        // An empty object stands in for null, so DataCenter.setUserData(ctx, null) yields a user
        // whose token is empty and whose getters return defaults.
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * Returns the wrapped object itself, not a copy, so changes made through it change this user.
     */
    public JSONObject toJson() {
        return json;
    }

    public String getOpenId() {
        return json.optString("openId");
    }

    public String getUsername() {
        return json.optString("username");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getBirthday() {
        return json.optString("birthday");
    }

    public void setBirthday(String birthday) {
        put("birthday", birthday);
    }

    public boolean isRealNameVerified() {
        return json.optBoolean("verified");
    }

    public void setRealNameVerified(boolean verified) {
        put("verified", verified);
    }

    public boolean isPhoneBound() {
        return json.optBoolean("phoneBound");
    }

    /**
     * Binding a phone also sets phoneBound, so isPhoneBound becomes true after any setPhone call.
     */
    public void setPhone(String phone) {
        put("phone", phone);
        put("phoneBound", true);
    }

    public boolean isShowBindPhone() {
        return json.optBoolean("showBindPhone");
    }

    public int getVerifyState() {
        return json.optInt("verifyState");
    }

    public int getVerifyType() {
        return json.optInt("verifyType");
    }

    public int getActionVerifyState() {
        return json.optInt("actionVerifyState");
    }

    public int getUnreadMsgCount() {
        return json.optInt("unreadMsgCount");
    }

    public void setUnreadMsgCount(int count) {
        put("unreadMsgCount", count);
    }

    public int getVoucherCount() {
        return json.optInt("voucherCount");
    }

    public void setVoucherCount(int count) {
        put("voucherCount", count);
    }

    public int getNewGiftCount() {
        return json.optInt("newGiftCount");
    }

    /**
     * The checked JSONException is rethrown as an unchecked IllegalArgumentException with the key
     * as message, so the setters need no throws clause.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
