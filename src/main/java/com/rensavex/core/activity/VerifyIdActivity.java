/*
 * Real-name form that collects a name and an ID number and submits them through
 * RealNameManager.submitRealName; on success it finishes and fires the pending verify callback.
 * fromWhere records whether the check came from login or payment, and force decides whether the
 * user may skip it. The static helpers initCloseButton, leave and input have package access and
 * take the activity or context as a parameter, so other screens in the package can reuse them.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.prompt.RealNameManager;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.UiUtil;

/**
 * 身份证实名界面
 */
public class VerifyIdActivity extends Activity {
    private static final String TAG = Logger.tag("VerifyIdActivity");

    private int fromWhere;
    private boolean force;
    private EditText nameEt;
    private EditText idEt;

    /** force: 必须实名, 不能跳过 */
    public static void start(Context ctx, int fromWhere, boolean force) {
        Intent intent = new Intent(ctx, VerifyIdActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("force", force);
        UiUtil.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_verify_id"));
        // An intent without the extra is treated as coming from login.
        fromWhere = getIntent().getIntExtra("fromWhere", RealNameManager.ENTRY_LOGIN);
        force = getIntent().getBooleanExtra("force", false);
        nameEt = findViewById(ResourceUtil.getViewId(this, "my_name_et"));
        idEt = findViewById(ResourceUtil.getViewId(this, "my_id_et"));
        // The close button and the back key both end in leave with the same fromWhere and force,
        // so both ways out behave alike.
        initCloseButton(this, fromWhere, force);
        findViewById(ResourceUtil.getViewId(this, "my_submit_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
    }

    private void submit() {
        // The fields are checked in order, and the first empty one shows its own tip and stops the
        // submit, so at most one tip appears.
        String name = input(this, nameEt, "my_input_error_name_empty");
        if (name == null) {
            return;
        }
        String id = input(this, idEt, "my_input_error_id_empty");
        if (id == null) {
            return;
        }
        RealNameManager.submitRealName(this, name, id, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                Logger.d(TAG, "verified");
                // The form finishes before invokeVerifyCallback lets the waiting flow continue.
                finish();
                RealNameManager.getInstance().invokeVerifyCallback();
            }

            @Override
            public void onError(int error, String msg) {
                // On failure the form stays open with its input kept, so the user can correct it
                // and submit again.
                ToastUtil.showTip(VerifyIdActivity.this, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        leave(this, fromWhere, force);
    }

    /** 必须实名时按钮为关闭, 否则为跳过 */
    static void initCloseButton(final Activity activity, final int fromWhere, final boolean force) {
        Button btn = activity.findViewById(ResourceUtil.getViewId(activity, "my_close_btn"));
        btn.setText(ResourceUtil.getString(activity, force ? "my_close" : "my_skip"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave(activity, fromWhere, force);
            }
        });
    }

    /** 离开界面: 可跳过时继续原流程, 必须实名时取消登录或支付 */
    static void leave(Activity activity, int fromWhere, boolean force) {
        Logger.d(TAG, "leave: fromWhere = " + fromWhere + ", force = " + force);
        activity.finish();
        // There are three outcomes. If not forced, the flow goes on as if verified. If forced,
        // login cancels the login and pay cancels the payment. Any other fromWhere with force only
        // finishes the activity.
        if (!force) {
            RealNameManager.getInstance().invokeVerifyCallback();
        } else if (fromWhere == RealNameManager.ENTRY_LOGIN) {
            SdkCore.getInstance().callbackLoginCancel2();
        } else if (fromWhere == RealNameManager.ENTRY_PAY) {
            SdkCore.getInstance().callbackPayCancel2();
        }
    }

    /** 读取输入, 为空时提示并返回 null */
    static String input(Context ctx, EditText et, String emptyTip) {
        // The text is trimmed first, so whitespace-only input counts as empty; "  " becomes "",
        // shows the tip and returns null.
        String text = et.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtil.showTip(ctx, ResourceUtil.getString(ctx, emptyTip));
            return null;
        }
        return text;
    }
}
