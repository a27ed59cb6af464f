/*
 * Requests the phone-state and external-storage permissions and reports one result per permission
 * through a ResultCallback. If the context is not an Activity or the device is below Android M, it
 * reports the current grant state at once. Otherwise it adds a headless Fragment that makes the
 * request in onCreate, collects the answers, removes itself and then calls back.
 */
package com.rensavex.core.prompt;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.rensavex.common.util.permission.PermissionResult;
import com.rensavex.core.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请 SDK 需要的权限, 回调每个权限的结果
 */
public class PermissionHelper {
    public static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_CODE = 0x5E;

    /** 在界面上通过一个无界面的 Fragment 申请, 否则直接回调当前的授权状态 */
    public static void requestPermissions(Context ctx, ResultCallback<List<PermissionResult>> callback) {
        // Below M, permissions are fixed at install, so a check is enough; in this branch the
        // callback runs synchronously before the method returns.
        if (!(ctx instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            List<PermissionResult> results = new ArrayList<>();
            for (String permission : PERMISSIONS) {
                results.add(new PermissionResult(permission, ctx.checkCallingOrSelfPermission(
                        permission) == PackageManager.PERMISSION_GRANTED));
            }
            callback.onResult(results);
            return;
        }
        // The callback is held only in the fragment's field, not in its arguments.
        // commitAllowingStateLoss lets the add go through even after the Activity has saved its
        // state.
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        ((Activity) ctx).getFragmentManager().beginTransaction()
                .add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Must stay public with a no-argument constructor, because the framework recreates fragments
     * by reflection.
     */
    public static class RequestFragment extends Fragment {
        static final String TAG = "my_permission_request";
        private ResultCallback<List<PermissionResult>> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request starts as soon as the fragment is created, with no view or user action
            // needed.
            requestPermissions(PERMISSIONS, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                int[] grantResults) {
            List<PermissionResult> results = new ArrayList<>();
            // permissions and grantResults are read at the same index, and an empty pair, as when
            // the request is interrupted, gives an empty result list.
            for (int i = 0; i < permissions.length; i++) {
                results.add(new PermissionResult(permissions[i],
                        grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            // The fragment removes itself before calling back, so a finished request leaves no
            // fragment attached.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A fragment whose field was never set, such as one rebuilt by the system, delivers
            // nothing.
            if (callback != null) {
                callback.onResult(results);
            }
        }
    }
}
