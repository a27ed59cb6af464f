/*
 * Null-tolerant readers over org.json objects: a null object or an absent key yields null, 0 or
 * false.
 */
package com.rensavex.common.util;

import org.json.JSONObject;

/**
 * JSON 读取工具, 缺少的键返回该类型的默认值
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        // isNull is true for both an absent key and an explicit JSON null, so both give null
        // rather than text; any other value is returned in its string form.
        return json == null || json.isNull(key) ? null : json.optString(key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }
}
