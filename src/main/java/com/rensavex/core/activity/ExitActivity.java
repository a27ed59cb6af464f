/*
 * A confirmation dialog for leaving the game: cancel just closes it, while confirm closes it and
 * reports the exit through SdkCore.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.UiUtil;

/**
 * 退出确认界面
 */
public class ExitActivity extends Activity {

    private static final String TAG = Logger.tag("ExitActivity");

    public static void start(Context ctx) {
        UiUtil.startActivity(ctx, new Intent(ctx, ExitActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_dialog"));
        // Title and content get a null listener, so only the two buttons react to clicks.
        bind("my_dialog_title", "my_tips", null);
        bind("my_dialog_content", "my_exit_game_tip", null);
        bind("my_dialog_left", "my_cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bind("my_dialog_right", "my_sure", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "exit confirmed");
                finish();
                // Only confirm reports the exit; the back key keeps the default Activity behaviour
                // and closes the dialog without a callback.
                SdkCore.getInstance().callbackExitBySDK2();
            }
        });
    }

    private void bind(String viewName, String textName, View.OnClickListener listener) {
        // The view and its text are both looked up by resource name; a missing string name sets
        // null text.
        TextView view = findViewById(ResourceUtil.getViewId(this, viewName));
        view.setText(ResourceUtil.getString(this, textName));
        view.setOnClickListener(listener);
    }
}
