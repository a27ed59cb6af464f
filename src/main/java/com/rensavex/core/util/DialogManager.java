/*
 * Shows a prompt as its own activity. show stores the two button callbacks in static fields and
 * passes the four texts as intent extras, and DialogActivity reads both back in onCreate. Because
 * the callbacks are static, a second show call replaces the first call's callbacks for any dialog
 * created after it. The buttons do not close the dialog themselves, so each callback receives the
 * activity and must finish it.
 */
package com.rensavex.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;

/**
 * 提示对话框. 对话框是一个界面(DialogActivity), 按钮回调拿到该界面
 */
public class DialogManager {
    /**
     * One lazily created instance. It holds no state of its own, because the callbacks live in the
     * static fields below.
     */
    private static DialogManager instance;
    private static ActionCallback leftCallback;
    private static ActionCallback rightCallback;

    public interface ActionCallback {
        void onClick(Activity activity);
    }

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /** 文字为 null 的按钮不显示 */
    public void show(Context ctx, String title, String content, String left,
            ActionCallback leftAction, String right, ActionCallback rightAction) {
        // The callbacks are stored before the activity is started so they are in place when
        // DialogActivity.onCreate reads them.
        leftCallback = leftAction;
        rightCallback = rightAction;
        Intent intent = new Intent(ctx, DialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("left", left);
        intent.putExtra("right", right);
        UiUtil.startActivity(ctx, intent);
    }

    public static class DialogActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(ResourceUtil.getLayoutId(this, "my_dialog"));
            // Together with the empty onBackPressed below, this makes the buttons the only way out
            // of the dialog.
            setFinishOnTouchOutside(false);
            // Title and content are bound with a null action, so tapping them does nothing.
            bind("my_dialog_title", "title", null);
            bind("my_dialog_content", "content", null);
            bind("my_dialog_left", "left", leftCallback);
            bind("my_dialog_right", "right", rightCallback);
        }

        private void bind(String viewName, String extra, final ActionCallback action) {
            TextView view = findViewById(ResourceUtil.getViewId(this, viewName));
            String text = getIntent().getStringExtra(extra);
            // A button or text view whose extra is null is removed from the layout with GONE, not
            // just left blank.
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
            view.setText(text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null) {
                        // The callback gets this DialogActivity, so it can finish it or start the
                        // next screen from it.
                        action.onClick(DialogActivity.this);
                    }
                }
            });
        }

        @Override
        public void onBackPressed() {
            // 必须选择一个按钮
        }
    }
}
