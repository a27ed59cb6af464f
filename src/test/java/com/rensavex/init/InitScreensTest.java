/*
 * Drives the screens that init can show before it reports success: the permission request, the
 * daily notice, the update download and install, the retry dialog after a network failure, and the
 * exit prompt. Server answers are set through StubServer.settings before init starts. heard
 * records listener events, so tests assert it is empty while a screen is up and exact after the
 * screen closes. nextStarted drains started intents to show which screens, if any, were launched.
 */
package com.rensavex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensavex.SdkTestBase;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.ExitActivity;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.activity.UpdateActivity;
import com.rensavex.core.data.config.Paths;
import com.rensavex.core.prompt.PermissionHelper;
import com.rensavex.core.util.DialogManager;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InitScreensTest extends SdkTestBase {

    /**
     * Calls init without waiting for its result, so a test can stop at any screen init opens along
     * the way.
     */
    private void startInit() {
        RensaVexSDK.init(game, APP_ID, SIGN_KEY, "p1", 1, initListener);
    }

    @Test
    public void initAsksMissingPermissionsThenSucceedsWithoutNoticeOrUpdate() {
        // Every permission the SDK needs starts denied, so init has to request them before it can
        // go on.
        shadowOf(app).denyPermissions(PermissionHelper.PERMISSIONS);
        startInit();
        waitFor("permission request", () ->
                game.getFragmentManager().findFragmentByTag("my_permission_request") != null);
        assertTrue(heard.isEmpty());
        Fragment request = game.getFragmentManager().findFragmentByTag("my_permission_request");
        // Answers the request with one permission granted and one denied, and init still reports
        // success. The loop then checks that no started intent names a component, so no screen was
        // opened.
        request.onRequestPermissionsResult(0x5E, PermissionHelper.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitHeard("init");
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            assertNull("nothing but the permission request starts", i.getComponent());
        }
    }

    @Test
    public void initNoticeShowsOnceADayAndItsCloseGoesOnOnce() {
        // Notice type 1 with a show limit of 1 opens the notice once. The second init later in
        // this test must start nothing.
        StubServer.settings.setProperty("init.noticeType", "1");
        StubServer.settings.setProperty("init.noticeShowLimit", "1");
        startInit();
        NoticeActivity notice = waitActivity(NoticeActivity.class);
        assertTrue(shadowOf((WebView) view(notice, "my_web_view")).getLastLoadedUrl()
                .endsWith("/page/notice"));
        assertTrue(heard.isEmpty());
        // Both close and back are triggered, and heard must hold a single "init", so the notice
        // continues init only once.
        view(notice, "my_close_btn").performClick();
        notice.onBackPressed();
        waitHeard("init");
        assertTrue(notice.isFinishing());
        assertEquals("[init]", heard.toString());

        heard.clear();
        initSdk();
        assertNull("daily limit reached", nextStarted());
    }

    /** Inits with this update type and feeds the download's progress to the screen until it is done. */
    private UpdateActivity downloadUpdate(String type) {
        StubServer.settings.setProperty("init.updateType", type);
        startInit();
        List<ActivityController<UpdateActivity>> screen = new ArrayList<>();
        // Each poll reverses newly started intents to oldest first. It builds the update screen
        // from the first one and delivers later ones as new intents, each of which must carry
        // FLAG_ACTIVITY_SINGLE_TOP. The wait ends once the right button is visible.
        waitFor("finished download", () -> {
            List<Intent> started = new ArrayList<>();
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                started.add(0, i); // the shadow hands out the newest first
            }
            for (Intent i : started) {
                assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
                if (screen.isEmpty()) {
                    screen.add(Robolectric.buildActivity(UpdateActivity.class, i).setup());
                } else {
                    screen.get(0).newIntent(i);
                }
            }
            return !screen.isEmpty()
                    && view(screen.get(0).get(), "my_right_btn").getVisibility() == View.VISIBLE;
        });
        return screen.get(0).get();
    }

    @Test
    public void optionalUpdateLaterGoesOnWithInit() {
        // Update type 2 offers a "later" button, and pressing it lets init report success.
        UpdateActivity update = downloadUpdate("2");
        assertTrue(heard.isEmpty());
        view(update, "my_left_btn").performClick();
        waitHeard("init");
        assertTrue(update.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyTheInstall() {
        UpdateActivity update = downloadUpdate("1");
        // Type 1 hides the "later" button and ignores back, so install is the only way forward.
        assertEquals(View.GONE, view(update, "my_left_btn").getVisibility());
        update.onBackPressed();
        assertFalse(update.isFinishing());

        view(update, "my_right_btn").performClick();
        // Install starts a view intent for Paths.UPDATE_FILE with the package-archive MIME type
        // and the new-task flag. Even after the looper runs, init has still reported nothing.
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(Paths.UPDATE_FILE)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void initFailureRetrySucceedsOnceTheServerIsBack() throws Exception {
        // With the server down, init opens a retry dialog. The server is restarted before the
        // right button is clicked so the retry succeeds; the finally restarts it again in case the
        // test fails earlier.
        StubServer.stop();
        try {
            startInit();
            DialogManager.DialogActivity dialog = waitActivity(DialogManager.DialogActivity.class);
            StubServer.start();
            view(dialog, "my_dialog_right").performClick();
            waitHeard("init");
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void exitAsksWhenTheServerSaysSoElseTheGameExits() {
        initSdk();
        RensaVexSDK.exit(game, exitListener);
        // By default exit asks first. The left button closes the prompt without reporting anything
        // beyond "init", and the right button reports "exit:1".
        ExitActivity exit = waitActivity(ExitActivity.class);
        assertEquals(ResourceUtil.getString(exit, "my_exit_game_tip"),
                ((TextView) view(exit, "my_dialog_content")).getText().toString());
        view(exit, "my_dialog_left").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exit.isFinishing());
        assertEquals("[init]", heard.toString());

        RensaVexSDK.exit(game, exitListener);
        exit = waitActivity(ExitActivity.class);
        view(exit, "my_dialog_right").performClick();
        waitHeard("exit:1");
        assertTrue(exit.isFinishing());

        // After exit type 0 is set and init is run again, exit reports "exit:0" at once and starts
        // no screen.
        StubServer.settings.setProperty("init.exitType", "0");
        heard.clear();
        initSdk();
        RensaVexSDK.exit(game, exitListener);
        waitHeard("exit:0");
        assertNull(nextStarted());
    }
}
