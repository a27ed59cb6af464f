package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rensavex.core.util.UiUtil;

/** PLACEHOLDER: to be written */
public class PayCenterActivity extends Activity {

    public static void start(Context ctx, int price, String serverId, String desc, String order) {
        UiUtil.startActivity(ctx, new Intent(ctx, PayCenterActivity.class));
    }
}
