/*
 * Read-only view over the init JSON from the server, where each getter reads one key on demand. A
 * null JSON is replaced by an empty object, so every getter then returns 0, false or an empty
 * string instead of throwing.
 */
package com.rensavex.core.bean;

import org.json.JSONObject;

/**
 * 服务器下发的初始化数据
 */
public class InitData {
    private final JSONObject json;

    public InitData(JSONObject json) {
        // DataCenter starts with new InitData(null), so callers see these defaults until init data
        // is set.
        this.json = json == null ? new JSONObject() : json;
    }

    public int getUpdateType() {
        return json.optInt("updateType");
    }

    public String getUpdateUrl() {
        return json.optString("updateUrl");
    }

    public int getExitType() {
        return json.optInt("exitType");
    }

    public int getNoticeType() {
        return json.optInt("noticeType");
    }

    public String getNoticeUrl() {
        return json.optString("noticeUrl");
    }

    public int getNoticeShowLimit() {
        return json.optInt("noticeShowLimit");
    }

    public boolean isVoucherEnabled() {
        return json.optBoolean("voucherEnabled");
    }

    public int getPendingLogCount() {
        return json.optInt("pendingLogCount");
    }
}
