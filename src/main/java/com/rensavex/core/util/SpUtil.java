/*
 * Reads and writes the SDK's private SharedPreferences file. The Java type of the value or default
 * chooses the matching typed getter or setter, and anything that is not an Integer, Boolean or
 * Long is stored as a string.
 */
package com.rensavex.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SpUtil {
    private static final String NAME = "rensavex_sdk";
    private final SharedPreferences sp;

    private SpUtil(Context ctx) {
        // Uses the application context, so an instance does not hold on to an Activity.
        sp = ctx.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SpUtil getInstance(Context ctx) {
        // A new wrapper is made on each call, but every wrapper opens the same named preferences
        // file.
        return new SpUtil(ctx);
    }

    /** 按默认值的类型读取 */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object value;
        // The type of the default decides the read, e.g. get("n", 0) calls getInt. A null or any
        // other default falls through to getString.
        if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other objects are stored as their String.valueOf text. A null value is passed to
            // putString as null, which removes the key in SharedPreferences.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
