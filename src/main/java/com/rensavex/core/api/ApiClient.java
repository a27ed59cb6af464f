/*
 * Client for the SDK backend. Each public request builds a JSON body with params and passes it to
 * post, which runs on the ThreadPool. There request adds the app and login fields, signs the body
 * and POSTs it. A reply with a non-zero code goes straight to onError. Otherwise the optional
 * Parser turns data into the callback's result and may store state in DataCenter. Network, HTTP
 * and JSON failures are mapped to ErrorMessage codes by fail. getPageUrl alone sends no request
 * and returns an address built on the caller's thread.
 */
package com.rensavex.core.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.bean.CollectInfo;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.NoticeData;
import com.rensavex.core.bean.RealNameData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.data.GlobalData;
import com.rensavex.core.error.ErrorMessage;
import com.rensavex.core.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 后台接口. 每个请求以 JSON 体 POST 到 {server}/{action}, 带 appId、packetId (登录后还有 openId、token),
 * 请求头 Sign 为 md5(请求体 + signKey). 返回 {"code":0,"msg":"","data":{...}}, code 不为 0 即错误.
 * 回调在请求的工作线程上.
 */
public class ApiClient {
    private static final String TAG = Logger.tag("ApiClient");
    /**
     * Milliseconds, used for both the connect and the read timeout, so one stalled request can
     * take about 30 seconds before it fails.
     */
    private static final int TIMEOUT = 15000;

    /** 解析返回的 data, 需要保存的状态在这里保存 */
    private interface Parser<T> {
        /**
         * Runs on the worker thread inside post and receives an empty object when the reply has no
         * data. A thrown JSONException becomes ERROR_JSON_PARSE, and onSuccess is then not called.
         */
        T parse(JSONObject data) throws JSONException;
    }

    /** 设备激活 */
    public static void activate(Context ctx, ApiCallback<Void> callback) {
        String deviceId = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The device is identified by ANDROID_ID, together with the model and the OS release.
        post(ctx, "activate", params("deviceId", deviceId, "model", Build.MODEL,
                "os", Build.VERSION.RELEASE), callback, null);
    }

    /** 初始化, 成功后保存初始化数据 */
    public static void init(final Context ctx, ApiCallback<InitData> callback) {
        post(ctx, "init", params(), callback, new Parser<InitData>() {
            @Override
            public InitData parse(JSONObject data) {
                // The init data is stored before the callback gets it, so code run from onSuccess
                // can already read it from DataCenter.
                InitData initData = new InitData(data);
                DataCenter.getInstance().setInitData(initData);
                return initData;
            }
        });
    }

    public static void getPayTypes(Context ctx, ApiCallback<JSONArray> callback) {
        post(ctx, "pay_types", params(), callback, new Parser<JSONArray>() {
            @Override
            public JSONArray parse(JSONObject data) throws JSONException {
                // getJSONArray throws when payTypes is missing, which turns the call into a parse
                // error instead of a null result.
                return data.getJSONArray("payTypes");
            }
        });
    }

    /** 账号密码登录, 成功后保存用户; 回调 data 含 user 与 accountState */
    public static void login(Context ctx, String username, String password,
            ApiCallback<JSONObject> callback) {
        // userParser stores the user and returns the whole data object, so the callback gets both
        // user and accountState.
        post(ctx, "login", params("username", username, "password", password), callback,
                userParser(ctx));
    }

    public static void loginByToken(Context ctx, String username, String token,
            ApiCallback<JSONObject> callback) {
        post(ctx, "login_token", params("username", username, "loginToken", token), callback,
                userParser(ctx));
    }

    public static void register(Context ctx, String username, String password,
            ApiCallback<JSONObject> callback) {
        post(ctx, "register", params("username", username, "password", password), callback,
                userParser(ctx));
    }

    /** 快速注册: 服务器生成账号和密码 (data 中的 password) */
    public static void quickRegister(Context ctx, ApiCallback<JSONObject> callback) {
        post(ctx, "quick_register", params(), callback, userParser(ctx));
    }

    public static void logout(Context ctx, ApiCallback<Void> callback) {
        post(ctx, "logout", params(), callback, null);
    }

    public static void submitCollectData(Context ctx, CollectInfo info, ApiCallback<Void> callback) {
        try {
            // toJson can throw before any request is queued. The callback then gets
            // ERROR_REQUEST_PARAM at once, on the caller's thread rather than a worker.
            post(ctx, "collect", info.toJson(), callback, null);
        } catch (JSONException e) {
            fail(callback, ErrorMessage.ERROR_REQUEST_PARAM, ctx);
        }
    }

    public static void reportEvent(Context ctx, String event, String extra,
            ApiCallback<Void> callback) {
        // org.json's put with a null value removes the key, so a null extra is left out of the
        // body.
        post(ctx, "stat", params("event", event, "extra", extra), callback, null);
    }

    /** 上传日志, type 0: 错误日志, 1: SDK 日志 */
    public static void uploadLogs(Context ctx, int type, String logs, ApiCallback<Void> callback) {
        post(ctx, "logs", params("type", type, "logs", logs), callback, null);
    }

    /** 未读消息数, 保存到用户数据 */
    public static void getUnreadMsgCount(final Context ctx, ApiCallback<Integer> callback) {
        post(ctx, "unread_count", params(), callback, new Parser<Integer>() {
            @Override
            public Integer parse(JSONObject data) throws JSONException {
                int count = data.getInt("count");
                // The unread count is saved to the stored user and persisted before the callback
                // runs.
                DataCenter.getInstance().getUserData(ctx).setUnreadMsgCount(count);
                DataCenter.getInstance().saveUserData(ctx);
                return count;
            }
        });
    }

    /** 消息公告, 没有公告时为 null */
    public static void getMessageNotice(Context ctx, ApiCallback<NoticeData> callback) {
        post(ctx, "message_notice", params(), callback, new Parser<NoticeData>() {
            @Override
            public NoticeData parse(JSONObject data) {
                // Without noticeId the call still succeeds, and onSuccess receives null.
                return data.has("noticeId") ? new NoticeData(data) : null;
            }
        });
    }

    public static void reportNoticeRead(Context ctx, String noticeId, int type,
            ApiCallback<Void> callback) {
        post(ctx, "notice_read", params("noticeId", noticeId, "type", type), callback, null);
    }

    public static void verifyRealName(Context ctx, String name, String idCardNum,
            ApiCallback<RealNameData> callback) {
        post(ctx, "verify_real_name", params("name", name, "idCard", idCardNum), callback,
                new Parser<RealNameData>() {
                    @Override
                    public RealNameData parse(JSONObject data) throws JSONException {
                        // The reply must contain birthday, or the call ends as a parse error.
                        return new RealNameData(data.getString("birthday"));
                    }
                });
    }

    public static void getPhoneCode(Context ctx, String phone, ApiCallback<Void> callback) {
        post(ctx, "phone_code", params("phone", phone), callback, null);
    }

    /** 绑定手机, 成功后记录到用户数据 */
    public static void bindPhone(final Context ctx, final String phone, String code,
            ApiCallback<Void> callback) {
        post(ctx, "bind_phone", params("phone", phone, "code", code), callback, new Parser<Void>() {
            @Override
            public Void parse(JSONObject data) {
                // The phone is recorded only after the server returns code 0, and it is taken from
                // the argument, not from the reply.
                DataCenter.getInstance().getUserData(ctx).setPhone(phone);
                DataCenter.getInstance().saveUserData(ctx);
                return null;
            }
        });
    }

    /** 代金券列表, 数量保存到用户数据 */
    public static void getVouchers(final Context ctx, ApiCallback<JSONArray> callback) {
        post(ctx, "vouchers", params(), callback, new Parser<JSONArray>() {
            @Override
            public JSONArray parse(JSONObject data) throws JSONException {
                JSONArray vouchers = data.getJSONArray("vouchers");
                // The stored voucher count equals the length of the returned array, so it matches
                // what QueryVoucherActivity lists.
                DataCenter.getInstance().getUserData(ctx).setVoucherCount(vouchers.length());
                DataCenter.getInstance().saveUserData(ctx);
                return vouchers;
            }
        });
    }

    /** 创建订单, 返回 SDK 订单号 */
    public static void createOrder(Context ctx, int price, String serverId, String order,
            String desc, int payType, ApiCallback<String> callback) {
        post(ctx, "order_create", params("price", price, "serverId", serverId, "order", order,
                "desc", desc, "payType", payType), callback, new Parser<String>() {
            @Override
            public String parse(JSONObject data) throws JSONException {
                // orderId is the SDK's own order number, separate from the caller's order sent in
                // the body.
                return data.getString("orderId");
            }
        });
    }

    /** 查询订单是否已支付 */
    public static void queryOrder(Context ctx, String orderId, ApiCallback<Boolean> callback) {
        post(ctx, "order_query", params("orderId", orderId), callback, new Parser<Boolean>() {
            @Override
            public Boolean parse(JSONObject data) throws JSONException {
                // org.json's getBoolean accepts true and false as booleans or as the strings
                // "true" and "false"; anything else throws.
                return data.getBoolean("paid");
            }
        });
    }

    /** 用户页面(消息、礼包、帮助)的地址 */
    public static String getPageUrl(Context ctx, String page) {
        UserData user = DataCenter.getInstance().getUserData(ctx);
        try {
            // openId and token are URL-encoded. For example, page "gift" gives
            // {server}/page/gift?openId=<encoded>&token=<encoded>.
            return serverUrl(ctx) + "/page/" + page + "?openId="
                    + URLEncoder.encode(user.getOpenId(), "UTF-8") + "&token="
                    + URLEncoder.encode(user.getToken(), "UTF-8");
        } catch (IOException e) {
            // URLEncoder reports an unsupported charset as an IOException, which UTF-8 never
            // triggers, so it is wrapped as unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static Parser<JSONObject> userParser(final Context ctx) {
        return new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject data) throws JSONException {
                // Replaces the stored user with data.user; a reply without user throws and ends as
                // a parse error.
                DataCenter.getInstance().setUserData(ctx, new UserData(data.getJSONObject("user")));
                return data;
            }
        };
    }

    private static JSONObject params(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // keyValues are read as pairs, with even indexes as keys and odd ones as values, so
            // params("phone","123","code","9") gives {"phone":"123","code":"9"}.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String serverUrl(Context ctx) {
        return DataCenter.getInstance().getConfigData(ctx).getServerUrl();
    }

    private static <T> void post(final Context ctx, final String action, final JSONObject params,
            final ApiCallback<T> callback, final Parser<T> parser) {
        // All network and parsing work happens off the caller's thread, and every callback below
        // runs on this worker.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = request(ctx, action, params);
                } catch (IOException | JSONException e) {
                    Logger.error(TAG, action + ": request failed: ", e);
                    fail(callback, ErrorMessage.ERROR_NETWORK, ctx);
                    return;
                }
                // request returns null only for a non-200 HTTP status, which is reported as
                // ERROR_REQUEST_FAIL.
                if (text == null) {
                    fail(callback, ErrorMessage.ERROR_REQUEST_FAIL, ctx);
                    return;
                }
                T result;
                try {
                    JSONObject answer = new JSONObject(text);
                    int code = answer.getInt("code");
                    if (code != 0) {
                        Logger.d(TAG, action + ": error " + code + " " + answer.optString("msg"));
                        if (callback != null) {
                            // Server errors pass the server's own code and msg through unchanged,
                            // unlike fail, which looks up a local message.
                            callback.onError(code, answer.optString("msg"));
                        }
                        return;
                    }
                    JSONObject data = answer.optJSONObject("data");
                    // With no parser the result is null. A missing data field, or one that is not
                    // an object, is replaced with an empty object so the parser sees missing keys
                    // rather than null.
                    result = parser == null ? null
                            : parser.parse(data == null ? new JSONObject() : data);
                } catch (JSONException e) {
                    Logger.error(TAG, action + ": bad answer: " + text, e);
                    fail(callback, ErrorMessage.ERROR_JSON_PARSE, ctx);
                    return;
                }
                // onSuccess sits outside the try, so an exception thrown by the callback is not
                // reported as a parse error.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private static void fail(ApiCallback<?> callback, int code, Context ctx) {
        if (callback != null) {
            // The message comes from ErrorMessage for the local code, not from the server.
            callback.onError(code, ErrorMessage.getMessage(ctx, code));
        }
    }

    private static String request(Context ctx, String action, JSONObject params)
            throws IOException, JSONException {
        GlobalData global = DataCenter.getInstance().getGlobalData(ctx);
        UserData user = DataCenter.getInstance().getUserData(ctx);
        // appId and packetId are added to the caller's params object itself. openId and token
        // follow only when a token is stored, which means the user is logged in.
        params.put("appId", global.getAppId());
        params.put("packetId", global.getPacketId());
        if (!StringUtil.isEmpty(user.getToken())) {
            params.put("openId", user.getOpenId());
            params.put("token", user.getToken());
        }
        // The body bytes are built once and used both for signing and for sending, so the Sign
        // header matches exactly what is sent.
        byte[] body = params.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn =
                (HttpURLConnection) new URL(serverUrl(ctx) + "/" + action).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Request properties must be set before getOutputStream connects, or HttpURLConnection
            // rejects them.
            conn.setRequestProperty("Sign", sign(body, global.getSignKey()));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // The body of a non-200 reply is not read; the caller maps null to
                // ERROR_REQUEST_FAIL.
                Logger.e(TAG, action + ": HTTP " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                // The loop ends when read returns -1 at end of stream; with a 4096-byte buffer it
                // does not return 0.
                for (int n; (n = in.read(bytes)) > 0; ) {
                    buffer.write(bytes, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // disconnect runs in finally, so the connection is released on early returns and on
            // exceptions.
            conn.disconnect();
        }
    }

    /** md5(请求体 + signKey) 的十六进制 */
    private static String sign(byte[] body, String signKey) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(body);
            // The key bytes follow the body, giving md5(body + signKey); String.valueOf makes a
            // null key hash as the text "null" instead of throwing.
            md5.update(String.valueOf(signKey).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x on a Byte prints its unsigned value as two lowercase digits, so -1 gives
                // "ff" and 10 gives "0a", and the result is 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure to create or feed the MD5 digest is rethrown as unchecked, so signing
            // has no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
