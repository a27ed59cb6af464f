package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rensavex.core.util.UiUtil;

/** PLACEHOLDER: to be written */
public class UserCenterActivity extends Activity {

    public static void start(Context ctx) {
        UiUtil.startActivity(ctx, new Intent(ctx, UserCenterActivity.class));
    }

    public static void startTab(Context ctx, int tab) {
        UiUtil.startActivity(ctx, new Intent(ctx, UserCenterActivity.class));
    }
}
