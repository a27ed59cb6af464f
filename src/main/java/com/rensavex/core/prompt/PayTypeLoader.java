/*
 * Fetches the available payment types from the server, converts each JSON entry into an immutable
 * PayType, and replaces a static list that other code reads through getPayTypes. The list is empty
 * until a load succeeds, and a failed load keeps the previous list.
 */
package com.rensavex.core.prompt;

import android.content.Context;

import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载支付方式, 保存给支付中心使用
 */
public class PayTypeLoader {
    /**
     * Replaced whole on each successful load, never changed in place here, so a list obtained
     * earlier keeps its old entries.
     */
    private static List<PayType> payTypes = new ArrayList<>();

    public static class PayType {
        private final int type;
        private final String name;

        PayType(int type, String name) {
            this.type = type;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    public static List<PayType> getPayTypes() {
        return payTypes;
    }

    public static void load(Context ctx, final ApiCallback<List<PayType>> callback) {
        ApiClient.getPayTypes(ctx, new ApiCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                List<PayType> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // A missing type reads as 0 and a missing name as an empty string.
                    list.add(new PayType(item.optInt("type"), item.optString("name")));
                }
                // The static list is swapped before the callback runs, so getPayTypes already
                // returns the new list inside it.
                payTypes = list;
                // The callback is optional on both paths.
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onError(int error, String msg) {
                if (callback != null) {
                    callback.onError(error, msg);
                }
            }
        });
    }
}
