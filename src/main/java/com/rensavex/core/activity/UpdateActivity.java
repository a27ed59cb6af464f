/*
 * Shows the state of an update download and is reopened for each progress report. start puts size,
 * path, finished and force into a single-top intent, so a visible instance gets onNewIntent and
 * redraws through show instead of stacking. show picks the tip text, shows the downloaded size and
 * toggles the install and later buttons. install hands the saved file to the package installer,
 * while later closes the screen and lets SdkCore go on with its notice check.
 */
package com.rensavex.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.Logger;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.UiUtil;

import java.io.File;

/**
 * 更新界面: 随下载进度多次打开(singleTop), 下载完成后可安装, 非强制更新可稍后
 */
public class UpdateActivity extends Activity {

    private static final String TAG = Logger.tag("UpdateActivity");

    private TextView tipView;
    private TextView progressView;
    private View laterBtn;
    private View installBtn;
    private String path;

    public static void start(Context ctx, long size, String path, boolean finished, String url, boolean force) {
        Intent intent = new Intent(ctx, UpdateActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, repeated progress calls reuse the instance on top through
        // onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("size", size);
        intent.putExtra("path", path);
        intent.putExtra("finished", finished);
        intent.putExtra("force", force);
        UiUtil.startActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "my_activity_update"));
        // Touching outside does not dismiss the screen, so it can only be left through the later
        // button, the back key while later is visible, or install.
        setFinishOnTouchOutside(false);
        tipView = findViewById(ResourceUtil.getViewId(this, "my_tip_tv"));
        progressView = findViewById(ResourceUtil.getViewId(this, "my_progress_tv"));
        laterBtn = findViewById(ResourceUtil.getViewId(this, "my_left_btn"));
        installBtn = findViewById(ResourceUtil.getViewId(this, "my_right_btn"));
        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                later();
            }
        });
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest progress, so later reads of it see the
        // current state and not the first launch.
        setIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        long size = intent.getLongExtra("size", 0);
        boolean finished = intent.getBooleanExtra("finished", false);
        boolean force = intent.getBooleanExtra("force", false);
        // path is kept in a field because install runs later, from a click, and reads it there.
        path = intent.getStringExtra("path");
        Logger.d(TAG, "show: size = " + size + ", finished = " + finished + ", force = " + force);
        // A negative size marks a failed download. The tip is chosen in the order interrupted,
        // then complete, then new version found. For example, size -1 with finished false gives
        // the interrupted tip and a hidden progress line.
        boolean failed = size < 0; //下载失败
        String tip = failed ? "my_download_interrupt_tip"
                : finished ? "my_download_complete_tip" : "my_new_version_found";
        tipView.setText(ResourceUtil.getString(this, tip));
        progressView.setVisibility(failed ? View.GONE : View.VISIBLE);
        // Math.max turns a failure size such as -1 into 0, so the formatter never gets a negative
        // byte count.
        progressView.setText(String.format(ResourceUtil.getString(this, "my_downloading"),
                Formatter.formatFileSize(this, Math.max(size, 0))));
        // Install appears only once finished is true. Later appears once the download has ended or
        // failed, unless force is set. For example, finished true with force true shows install
        // alone, and back then does nothing.
        installBtn.setVisibility(finished ? View.VISIBLE : View.GONE);
        //下载结束后, 非强制更新才可以稍后
        laterBtn.setVisibility((finished || failed) && !force ? View.VISIBLE : View.GONE);
    }

    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK is opened from the saved path as a file URI with the Android package MIME type.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void later() {
        finish();
        // The application context is passed because this activity has already been finished.
        SdkCore.getInstance().checkInitNotice2(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        //强制更新时返回无效
        if (laterBtn.getVisibility() == View.VISIBLE) {
            // The visibility of later acts as the gate, so back during a download, before it ends,
            // is also ignored.
            later();
        }
    }
}
