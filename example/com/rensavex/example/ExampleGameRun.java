package com.rensavex.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric (the Android host here) against the backend named in
 * the SDK's settings, the stand-in of stubs/ started beforehand: mvn -q test -Dtest=ExampleGameRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws InterruptedException {
        Intent screen = start();
        System.out.println("[run] the SDK opened " + screen.getComponent().getShortClassName());
    }

    /** Starts the game as a player who has granted the permissions; returns the SDK's login screen. */
    public static Intent start() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!GameActivity.heard.contains("init success") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the game heard " + GameActivity.heard, GameActivity.heard.contains("init success"));
        Intent screen = shadowOf(game).getNextStartedActivity();
        assertTrue("no login screen", screen != null);
        return screen;
    }
}
