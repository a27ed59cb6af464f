/*
 * Loads the SDK settings from a properties file in the app assets once, at construction, and
 * exposes them through getters. DataCenter creates it lazily and caches it. A missing or
 * unreadable file fails at once with IllegalStateException.
 */
package com.rensavex.core.data;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 配置, 读取 assets/rensavex/config.properties
 */
public class ConfigData {
    static final String FILE = "rensavex/config.properties";
    private final Properties props = new Properties();

    ConfigData(Context ctx) {
        try (InputStream in = ctx.getAssets().open(FILE)) {
            props.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("missing " + FILE, e);
        }
    }

    /**
     * Returns null, not a default, when server_url is absent.
     */
    public String getServerUrl() {
        return props.getProperty("server_url");
    }

    public boolean isNoAccountRecordMode() {
        return flag("no_account_record_mode");
    }

    public boolean isShowInitLoading() {
        return flag("show_init_loading");
    }

    public boolean isAsyncMsgCheck() {
        return flag("async_msg_check");
    }

    public boolean isSilentMode() {
        return flag("silent_mode");
    }

    public boolean isRemoveFloatMark() {
        return flag("remove_float_mark");
    }

    /**
     * Absent keys default to false, and trim tolerates surrounding spaces. Only the text true in
     * any case reads as true, so a value such as yes gives false.
     */
    private boolean flag(String key) {
        return Boolean.parseBoolean(props.getProperty(key, "false").trim());
    }
}
