package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rensavex.core.util.UiUtil;

/** PLACEHOLDER: to be written */
public class LoginActivity extends Activity {

    public static void start(Context ctx) {
        UiUtil.startActivity(ctx, new Intent(ctx, LoginActivity.class));
    }
}
