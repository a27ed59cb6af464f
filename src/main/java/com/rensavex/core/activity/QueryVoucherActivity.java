/*
 * Shows the signed-in user's vouchers. On create it shows a loading indicator and asks
 * ApiClient.getVouchers for the list. On success it moves to the UI thread, hides the indicator
 * and fills a plain list view; an empty list shows only the tip view instead. On error the
 * indicator is hidden and the message from the callback is shown as a tip.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.util.DeviceUtil;
import com.rensavex.core.util.UiUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的代金券: 服务器返回的代金券列表, 没有时显示提示
 */
public class QueryVoucherActivity extends Activity {
    private static final String TAG = Logger.tag("QueryVoucherActivity");

    public static void start(Context ctx) {
        // No extras are needed; the screen always loads the full list from the server.
        UiUtil.startActivity(ctx, new Intent(ctx, QueryVoucherActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_query_voucher"));
        findViewById(ResourceUtil.getViewId(this, "my_close_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The indicator has to be hidden on both callback paths, or it would stay over the screen.
        DeviceUtil.getInstance().showLoading(this);
        ApiClient.getVouchers(this, new ApiCallback<JSONArray>() {
            @Override
            public void onSuccess(final JSONArray data) {
                // ApiCallback is called on the request's worker thread, so the list is filled only
                // after the work is posted to the UI thread.
                UiUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtil.getInstance().hide();
                        show(data);
                    }
                });
            }

            @Override
            public void onError(int error, final String msg) {
                DeviceUtil.getInstance().hide();
                ToastUtil.showTip(QueryVoucherActivity.this, msg);
            }
        });
    }

    private void show(JSONArray vouchers) {
        Logger.d(TAG, "show: count = " + vouchers.length());
        // Returns before any adapter is built, so with zero vouchers the screen shows only the
        // tip.
        if (vouchers.length() == 0) {
            findViewById(ResourceUtil.getViewId(this, "my_tip_tv")).setVisibility(View.VISIBLE);
            return;
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < vouchers.length(); i++) {
            JSONObject voucher = vouchers.optJSONObject(i);
            // Each row is the name, two spaces, then the amount passed through
            // PayCenterActivity.yuan. optString and optInt give "" and 0 for missing keys; for
            // example {"name":"Starter","amount":500} becomes "Starter  " followed by yuan(500).
            items.add(voucher.optString("name") + "  "
                    + PayCenterActivity.yuan(this, voucher.optInt("amount")));
        }
        ListView listView = findViewById(ResourceUtil.getViewId(this, "my_list_view"));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }
}
