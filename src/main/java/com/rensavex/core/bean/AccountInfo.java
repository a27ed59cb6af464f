/*
 * Holds one remembered login (username, password, token and a type code) and converts it to and
 * from a JSONObject for storage. AccountManager builds it with type 1 after a password login and
 * type 2 after a token login.
 */
package com.rensavex.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地账号记录. type 1: 账号密码, 其他: token
 */
public class AccountInfo {
    private String username;
    private String password;
    private String token;
    private int type;

    public AccountInfo(String username, String password, String token, int type) {
        this.username = username;
        this.password = password;
        this.token = token;
        this.type = type;
    }

    /**
     * Missing keys read as empty strings and a missing type as 0, so a partial record still yields
     * an object instead of throwing.
     */
    public static AccountInfo fromJson(JSONObject json) {
        return new AccountInfo(json.optString("username"), json.optString("password"),
                json.optString("token"), json.optInt("type"));
    }

    /**
     * A null field is left out of the output because put with a null value removes the key, and
     * fromJson then reads it back as an empty string.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("username", username).put("password", password)
                .put("token", token).put("type", type);
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }
}
