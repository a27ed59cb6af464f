/*
 * A minimal host game for the SDK: onCreate starts init, a successful init starts login, and every
 * listener event is printed and appended to a static list that the test polls. The activity's
 * resume, pause and destroy are passed on to the SDK.
 */
package com.rensavex.example;

import android.app.Activity;
import android.os.Bundle;

import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyUserInfo;
import com.rensavex.open.RensaVexSDK;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game: inits the SDK in onCreate, logs in once init succeeds, and forwards its
 * lifecycle. Its listeners print what they hear.
 */
public class GameActivity extends Activity {
    /** What the listeners heard, also printed. */
    public static final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Each of its three events adds one entry to heard, and the test waits on the login success
     * entry.
     */
    private final MyLoginListener loginListener = new MyLoginListener() {
        @Override
        public void onLoginSuccess(MyUserInfo userInfo) {
            print("login success: " + userInfo);
        }

        @Override
        public void onLoginCancel() {
            print("login cancel");
        }

        @Override
        public void onLogout() {
            print("logout");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RensaVexSDK.init(this, "1001", "demo-sign-key", "p1", 1, new MyInitListener() {
            @Override
            public void onInitSuccess() {
                print("init success");
                // Login is requested only from the init success callback, so it never starts
                // before init has reported success.
                RensaVexSDK.login(GameActivity.this, loginListener);
            }

            @Override
            public void onForceExit() {
                print("force exit");
                // A forced exit closes the game activity, which also passes destroy to the SDK
                // through onDestroy.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK hears of resume after the activity's own onResume, and of pause and destroy
        // before the activity's own handling runs.
        RensaVexSDK.onResume(this);
    }

    @Override
    protected void onPause() {
        RensaVexSDK.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RensaVexSDK.destroy(this);
        super.onDestroy();
    }

    private static void print(String text) {
        heard.add(text);
        System.out.println("[game] " + text);
    }
}
