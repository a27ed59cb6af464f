/*
 * Copies the notice id, type and URL out of a JSONObject once, so later edits to that JSON do not
 * reach it; missing keys become empty strings or 0.
 */
package com.rensavex.core.bean;

import org.json.JSONObject;

/**
 * 消息公告
 */
public class NoticeData {
    private final String noticeId;
    private final int type;
    private final String url;

    public NoticeData(JSONObject json) {
        noticeId = json.optString("noticeId");
        type = json.optInt("type");
        url = json.optString("url");
    }

    public String getNoticeId() {
        return noticeId;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
