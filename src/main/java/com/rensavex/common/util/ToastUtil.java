/*
 * Shows toasts through UiUtil.runOnUiThread and ignores calls that have no context or no text.
 */
package com.rensavex.common.util;

import android.content.Context;
import android.widget.Toast;

import com.rensavex.core.util.UiUtil;

public class ToastUtil {

    public static void showTip(Context ctx, String text) {
        showTip(ctx, text, false);
    }

    public static void showTip(final Context ctx, final String text, final boolean longTime) {
        // Lets callers pass a message that may be null, such as an absent intent extra or a
        // success without text, without a check of their own.
        if (ctx == null || StringUtil.isEmpty(text)) {
            return;
        }
        UiUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The application context is used, so the toast does not keep a reference to the
                // activity that asked for it.
                Toast.makeText(ctx.getApplicationContext(), text,
                        longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
