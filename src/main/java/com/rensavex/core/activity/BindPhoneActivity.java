/*
 * Collects a phone number and SMS code and binds them through ApiClient. When needVerify is set it
 * also collects a name and ID number and submits the real-name info first, binding only if that
 * succeeds. fromWhere and force come from the intent and go to VerifyIdActivity helpers, which set
 * up the close button and decide what back does. After a successful bind the screen closes and
 * RealNameManager's start check runs with this activity.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.common.util.ToastUtil;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.prompt.RealNameManager;
import com.rensavex.core.util.UiUtil;

/**
 * 绑定手机界面, needVerify 时同时填写实名信息
 */
public class BindPhoneActivity extends Activity {
    private static final String TAG = Logger.tag("BindPhoneActivity");

    private int fromWhere;
    private boolean force;
    private boolean needVerify;
    private EditText phoneEt;
    private EditText codeEt;
    private EditText nameEt;
    private EditText idEt;

    /** force: 必须绑定, 不能跳过; needVerify: 需要填写实名信息 */
    public static void start(Context ctx, int fromWhere, boolean force, boolean needVerify) {
        Intent intent = new Intent(ctx, BindPhoneActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("force", force);
        intent.putExtra("needVerify", needVerify);
        UiUtil.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_bind_phone"));
        // An intent without fromWhere is treated as coming from login.
        fromWhere = getIntent().getIntExtra("fromWhere", RealNameManager.ENTRY_LOGIN);
        force = getIntent().getBooleanExtra("force", false);
        needVerify = getIntent().getBooleanExtra("needVerify", false);
        phoneEt = findViewById(ResourceUtil.getViewId(this, "my_phone_et"));
        codeEt = findViewById(ResourceUtil.getViewId(this, "my_code_et"));
        nameEt = findViewById(ResourceUtil.getViewId(this, "my_name_et"));
        idEt = findViewById(ResourceUtil.getViewId(this, "my_id_et"));
        // Without verification the name and ID fields are hidden, and submit never reads them.
        if (!needVerify) {
            nameEt.setVisibility(View.GONE);
            idEt.setVisibility(View.GONE);
        }
        // The close button is set up from the same fromWhere and force pair that onBackPressed
        // passes to leave.
        VerifyIdActivity.initCloseButton(this, fromWhere, force);
        findViewById(ResourceUtil.getViewId(this, "my_code_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCode();
                    }
                });
        findViewById(ResourceUtil.getViewId(this, "my_bind_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
    }

    private void getCode() {
        // input returns null when it rejects the field, and it is given the resource name of that
        // field's error message; the method then stops without sending a request.
        String phone = VerifyIdActivity.input(this, phoneEt, "my_input_error_phone_empty");
        if (phone == null) {
            return;
        }
        // Only the phone is needed to request a code; success shows my_get_code_success and
        // failure shows the server's message.
        ApiClient.getPhoneCode(this, phone, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                ToastUtil.showTip(BindPhoneActivity.this,
                        ResourceUtil.getString(BindPhoneActivity.this, "my_get_code_success"));
            }

            @Override
            public void onError(int error, String msg) {
                ToastUtil.showTip(BindPhoneActivity.this, msg);
            }
        });
    }

    /**
     * Checks the fields in screen order and stops at the first rejected one, so an empty code with
     * a filled phone sends nothing.
     */
    private void submit() {
        final String phone = VerifyIdActivity.input(this, phoneEt, "my_input_error_phone_empty");
        if (phone == null) {
            return;
        }
        final String code = VerifyIdActivity.input(this, codeEt, "my_input_error_code_empty");
        if (code == null) {
            return;
        }
        if (!needVerify) {
            bind(phone, code);
            return;
        }
        String name = VerifyIdActivity.input(this, nameEt, "my_input_error_name_empty");
        if (name == null) {
            return;
        }
        String id = VerifyIdActivity.input(this, idEt, "my_input_error_id_empty");
        if (id == null) {
            return;
        }
        // 先提交实名信息, 成功后再绑定
        RealNameManager.submitRealName(this, name, id, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                bind(phone, code);
            }

            @Override
            public void onError(int error, String msg) {
                // On real-name failure the bind request is never sent, and only the server's
                // message is shown.
                ToastUtil.showTip(BindPhoneActivity.this, msg);
            }
        });
    }

    private void bind(String phone, String code) {
        ApiClient.bindPhone(this, phone, code, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The finish and the follow-up check are handed to UiUtil.runOnUiThread rather
                // than run inside the callback.
                UiUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "phone bound");
                        // The screen finishes before the real-name check, which still receives
                        // this activity as its argument.
                        finish();
                        RealNameManager.getInstance().checkVerifyOnStart(BindPhoneActivity.this);
                    }
                });
            }

            @Override
            public void onError(int error, String msg) {
                ToastUtil.showTip(BindPhoneActivity.this, msg);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the screen only if VerifyIdActivity.leave does so
        // for this fromWhere and force.
        VerifyIdActivity.leave(this, fromWhere, force);
    }
}
