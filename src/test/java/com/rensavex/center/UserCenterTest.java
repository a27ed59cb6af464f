/*
 * Drives the user center and the float-menu pages through the SDK's public calls. Each test checks
 * which views show, what the WebView loads and what the served page says. Most tests first call
 * login, which registers a fresh account and waits until the data center reports a login.
 * assertPage then fetches the loaded URL over a real HTTP connection, so the server behind that
 * URL must be up while these tests run.
 */
package com.rensavex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rensavex.SdkTestBase;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.HelpActivity;
import com.rensavex.core.activity.UserCenterActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.open.RensaVexSDK;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class UserCenterTest extends SdkTestBase {

    /**
     * Registers an account named "uc" plus the last nine digits of the nanosecond clock, so
     * repeated runs rarely collide, then waits for the login. A register error does not throw
     * here; it only adds an "error:" entry to heard, so it is the wait for the login that fails.
     */
    private String login() {
        initSdk();
        RensaVexSDK.login(game, loginListener);
        String name = "uc" + System.nanoTime() % 1000000000L;
        AccountManager.register(game, name, "pw123456", new ApiCallback<Void>() {
            public void onSuccess(Void data) { }
            public void onError(int code, String msg) { heard.add("error:" + msg); }
        });
        waitFor("login", () -> DataCenter.getInstance().isLogin(game));
        return name;
    }

    /** Checks the WebView loaded this server page and that the page names the user. */
    private static void assertPage(Activity a, String page, String name) throws Exception {
        WebView web = view(a, "my_web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        // The "?" after the page name requires a query string on the URL, so a bare
        // "/page/message" would not pass.
        assertTrue(url, url.contains("/page/" + page + "?"));
        // The page is fetched again over HTTP because the shadow WebView only records the URL. For
        // page "message" and user "uc123", the HTML must contain "message of uc123".
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(page + " of " + name));
        }
    }

    @Test
    public void userCenterOpensAccountTabWithName() {
        String name = login();
        RensaVexSDK.go2UserCenter(game);
        UserCenterActivity a = waitActivity(UserCenterActivity.class);
        // Opening the user center directly shows the account tab: the name label holds the
        // registered name, the account bar is visible and the WebView is hidden.
        assertEquals(name, ((TextView) view(a, "my_name_tv")).getText().toString());
        assertEquals(View.VISIBLE, view(a, "my_account_bar").getVisibility());
        assertEquals(View.GONE, view(a, "my_web_view").getVisibility());
    }

    @Test
    public void userCenterBeforeLoginTellsToLogIn() {
        initSdk();
        RensaVexSDK.go2UserCenter(game);
        // Before login the SDK answers with a toast instead of a screen. The loop drains every
        // started intent and fails if any of them targets the user center.
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ResourceUtil.getString(game, "my_error_not_login"), ShadowToast.getTextOfLatestToast());
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            assertNotEquals(UserCenterActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void floatMessageItemShowsUsersMessages() throws Exception {
        String name = login();
        // Float item 1 opens the user center on the message page, so the account bar is hidden and
        // the WebView shows this user's messages.
        SdkCore.getInstance().onFloatItemClick2(game, 1);
        UserCenterActivity a = waitActivity(UserCenterActivity.class);
        assertEquals(View.GONE, view(a, "my_account_bar").getVisibility());
        assertPage(a, "message", name);
    }

    @Test
    public void switchAccountLogsOut() {
        login();
        RensaVexSDK.go2UserCenter(game);
        UserCenterActivity a = waitActivity(UserCenterActivity.class);
        // One click must do three things: fire the logout callback, finish the screen and clear
        // the login state.
        view(a, "my_switch_account_btn").performClick();
        waitHeard("logout");
        assertTrue(a.isFinishing());
        assertTrue(!DataCenter.getInstance().isLogin(game));
    }

    @Test
    public void floatHelpItemShowsHelpPage() throws Exception {
        String name = login();
        // Float item 5 opens a separate HelpActivity instead of the user center, and its WebView
        // shows the help page for this user.
        SdkCore.getInstance().onFloatItemClick2(game, 5);
        assertPage(waitActivity(HelpActivity.class), "help", name);
    }
}
