/*
 * Maps the local error codes to localized text, looked up by resource name through ResourceUtil.
 */
package com.rensavex.core.error;

import android.content.Context;

import com.rensavex.common.util.ResourceUtil;

/**
 * 本地错误码及其提示文字
 */
public class ErrorMessage {
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_JSON_PARSE = -2;
    public static final int ERROR_REQUEST_FAIL = -4;
    public static final int ERROR_REQUEST_PARAM = -5;

    public static String getMessage(Context ctx, int code) {
        switch (code) {
            case ERROR_NETWORK:
                return ResourceUtil.getString(ctx, "my_string_error_network_disconnected");
            case ERROR_JSON_PARSE:
                return ResourceUtil.getString(ctx, "my_string_error_json_parse");
            case ERROR_REQUEST_FAIL:
                return ResourceUtil.getString(ctx, "my_string_error_request_fail");
            case ERROR_REQUEST_PARAM:
                return ResourceUtil.getString(ctx, "my_string_error_request_param");
            // Every other code falls back to the unknown-error text, including positive codes and
            // any negative code not listed above.
            default:
                return ResourceUtil.getString(ctx, "my_string_error_unknown");
        }
    }
}
