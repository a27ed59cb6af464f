/*
 * Keeps the list of locally saved accounts as one JSON array string under a single preference key,
 * newest first. getAccountList parses the whole array on each call, and save rebuilds and rewrites
 * the whole array.
 */
package com.rensavex.core.util;

import android.content.Context;

import com.rensavex.common.util.Logger;
import com.rensavex.core.bean.AccountInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账号记录, 最近登录的在前
 */
public class AccountStore {
    private static final String TAG = Logger.tag("AccountStore");
    private static final String KEY = "account_list";
    private final Context ctx;

    public AccountStore(Context ctx) {
        this.ctx = ctx;
    }

    public List<AccountInfo> getAccountList() {
        List<AccountInfo> list = new ArrayList<>();
        try {
            // The "[]" default gives an empty list on first use; if parsing fails partway, the
            // entries read before the failure are still returned.
            JSONArray array = new JSONArray(SpUtil.getInstance(ctx).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(AccountInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAccountList: error: ", e);
        }
        return list;
    }

    /** 保存账号并放到最前, 同名的旧记录被替换 */
    public void save(AccountInfo account) {
        JSONArray array = new JSONArray();
        try {
            // The new account goes first, and older entries keep their order behind it. An entry
            // with the same username is skipped, so each username appears once.
            array.put(account.toJson());
            for (AccountInfo info : getAccountList()) {
                if (!info.getUsername().equals(account.getUsername())) {
                    array.put(info.toJson());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "save: error: ", e);
        }
        SpUtil.getInstance(ctx).putString(KEY, array.toString());
    }
}
