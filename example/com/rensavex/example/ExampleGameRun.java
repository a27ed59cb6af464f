/*
 * Drives the example game end to end under Robolectric. It grants two runtime permissions, builds
 * GameActivity, and waits until the game's listeners report init success. It then polls for each
 * activity the SDK starts, builds that screen from its intent and clicks the player's button on
 * it. Between polls it pumps the main looper, and it stops when login success is heard or 20
 * seconds pass. Progress is read from GameActivity.heard, the static list the game's listeners
 * fill, so the test needs no reference to the listeners. After login it cycles pause and resume
 * and requires a view named my_logo_iv in the game activity.
 */
package com.rensavex.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.rensavex.common.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example game under Robolectric (the Android host here) against the backend named in
 * the SDK's settings, the stand-in of stubs/ started beforehand: mvn -q test -Dtest=ExampleGameRun
 * A new player quick-registers, skips the phone binding, closes the message notice, and sees the
 * float window over the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so both are held by the time onCreate starts SDK
        // init.
        shadowOf(app).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        waitHeard("init success");
        long end = System.currentTimeMillis() + 20000;
        while (!heard("login success") && System.currentTimeMillis() < end) {
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // handled once; the application's record is checked only when the game activity has
            // none.
            Intent screen = shadowOf(game.get()).getNextStartedActivity();
            screen = screen != null ? screen : shadowOf(app).getNextStartedActivity();
            // An intent without a component names no class to build, so it is skipped.
            if (screen != null && screen.getComponent() != null) {
                tap(screen);
            }
            idle();
        }
        waitHeard("login success");
        // A fresh pause and resume makes GameActivity pass onPause and onResume to the SDK again
        // after login, before the float window's view is looked up.
        game.pause().resume();
        idle();
        View logo = game.get().findViewById(ResourceUtil.getViewId(app, "my_logo_iv"));
        assertNotNull("no float window", logo);
        System.out.println("[run] the float window shows over the game");
    }

    /** The player's answer to each SDK screen: quick register, else close or skip. */
    private static void tap(Intent screen) throws Exception {
        // The class comes from the intent's component, and the activity is built with that same
        // intent so its extras reach onCreate; RegisterActivity gets my_quick_register_btn and
        // every other screen my_close_btn.
        Class<? extends Activity> cls =
                Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, screen).setup().get();
        String button = cls.getSimpleName().equals("RegisterActivity")
                ? "my_quick_register_btn" : "my_close_btn";
        System.out.println("[run] the SDK shows " + cls.getSimpleName() + ", the player taps " + button);
        activity.findViewById(ResourceUtil.getViewId(activity, button)).performClick();
    }

    private static boolean heard(String prefix) {
        for (String text : GameActivity.heard) {
            // Matches by prefix because the login line carries the user info after the colon, as
            // in "login success: " + userInfo.
            if (text.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void waitHeard(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Pumps the looper for up to 10 seconds; if the prefix never arrives, the assertion fails
        // with the whole heard list in its message.
        while (!heard(prefix) && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("the game heard " + GameActivity.heard, heard(prefix));
    }

    private static void idle() throws InterruptedException {
        // Runs the main looper's queued tasks, then sleeps 10 ms so other threads have time to
        // post their results back.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }
}
