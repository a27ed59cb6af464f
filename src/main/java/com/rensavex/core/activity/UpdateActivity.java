package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rensavex.core.util.UiUtil;

/** PLACEHOLDER: to be written */
public class UpdateActivity extends Activity {

    public static void start(Context ctx, long size, String path, boolean finished, String url, boolean force) {
        UiUtil.startActivity(ctx, new Intent(ctx, UpdateActivity.class));
    }
}
