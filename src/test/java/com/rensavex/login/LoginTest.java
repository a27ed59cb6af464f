/*
 * Walks the login flows through their screens: first register, quick register, auto-login with the
 * saved password, the login screen after a switch or a failed auto-login, field checks, and
 * cancelling. logins counts "login:" events in heard, so tests can wait for an exact number. The
 * final asserts on heard's full text check that no extra login, logout or cancel was reported.
 * passDelay advances looper time, while settle waits on real time.
 */
package com.rensavex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.rensavex.SdkTestBase;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.AutoLoginActivity;
import com.rensavex.core.activity.BindPhoneActivity;
import com.rensavex.core.activity.LoginActivity;
import com.rensavex.core.activity.RegisterActivity;
import com.rensavex.core.prompt.RealNameManager;
import com.rensavex.core.util.SpUtil;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends SdkTestBase {

    private static void click(Activity a, String id) {
        view(a, id).performClick();
    }

    private static void passDelay() {
        // Moves the main looper's clock 1500 ms ahead, so main-thread work posted with a delay up
        // to that length runs now without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Lets a request that should not have been sent have its answer. */
    private static void settle() {
        // Uses wall-clock time instead of looper time. Answers that do not come through the main
        // looper's clock get half a second to appear before the test checks they are absent.
        long end = System.currentTimeMillis() + 500;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
    }

    private long logins() {
        return heard.stream().filter(s -> s.startsWith("login:")).count();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void startLogin() {
        RensaVexSDK.login(game, loginListener);
    }

    /** First login by quick register; new accounts pass the real-name check and have no message. */
    private String quickLogin() {
        StubServer.settings.setProperty("user.verifyState", "1");
        StubServer.settings.setProperty("user.unreadMsgCount", "0");
        initSdk();
        startLogin();
        click(waitActivity(RegisterActivity.class), "my_quick_register_btn");
        // Waits for exactly one login event, then takes the name from lastUser.
        waitFor("quick register login", () -> logins() == 1);
        return lastUser.getUsername();
    }

    @Test
    public void firstLoginRegistersANewAccount() {
        StubServer.settings.setProperty("user.unreadMsgCount", "0");
        String name = "lg" + System.nanoTime();
        initSdk();
        startLogin();
        RegisterActivity register = waitActivity(RegisterActivity.class);
        type(register, "my_account_et", name);
        type(register, "my_password_et", "pw123");
        click(register, "my_register_btn");
        waitActivity(BindPhoneActivity.class);
        // Registering opens the phone-binding screen. Calling the real-name verify callback
        // directly lets the flow go on to report the login.
        RealNameManager.getInstance().invokeVerifyCallback();
        waitHeard("login:" + name);
        assertTrue(register.isFinishing());
        assertEquals("[init, login:" + name + "]", heard.toString());
    }

    @Test
    public void nextLoginAutoLogsInWithTheSavedPassword() {
        String name = quickLogin();
        startLogin();
        AutoLoginActivity auto = waitActivity(AutoLoginActivity.class);
        TextView welcome = view(auto, "my_welcome_tv");
        // The welcome text names the saved user. Advancing the clock runs the auto-login, which
        // must report a second login and close the screen.
        assertTrue(welcome.getText().toString().contains(name));
        passDelay();
        waitFor("second login", () -> logins() == 2);
        assertTrue(auto.isFinishing());
        assertEquals("[init, login:" + name + ", login:" + name + "]", heard.toString());
    }

    @Test
    public void afterSwitchAccountTheLoginScreenShowsAWrongPasswordThenLogsIn() {
        String name = quickLogin();
        // The saved password is read from preferences under "password" before switching, because
        // the login screen needs it typed in.
        String password = SpUtil.getInstance(app).get("password", "");
        RensaVexSDK.switchAccount(game);
        waitHeard("logout");
        startLogin();
        LoginActivity login = waitActivity(LoginActivity.class);
        type(login, "my_account_et", name);
        // A password with one extra character is refused. The server's message is toasted, the
        // screen stays open and the login count stays at one.
        type(login, "my_password_et", password + "x");
        click(login, "my_login_btn");
        waitFor("server message", () -> "wrong password".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals(1, logins());
        type(login, "my_password_et", password);
        click(login, "my_login_btn");
        waitFor("login", () -> logins() == 2);
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedAutoLoginOpensTheLoginScreenWithTheServerMessage() {
        String name = quickLogin();
        // Overwriting the saved password makes the auto-login fail. The flow hands over to the
        // login screen with the server's message, and no second login is reported.
        SpUtil.getInstance(app).put("password", "stale");
        startLogin();
        AutoLoginActivity auto = waitActivity(AutoLoginActivity.class);
        passDelay();
        waitActivity(LoginActivity.class);
        assertEquals("wrong password", toast());
        assertTrue(auto.isFinishing());
        assertEquals("[init, login:" + name + "]", heard.toString());
    }

    @Test
    public void switchAccountButtonStopsTheAutoLogin() {
        String name = quickLogin();
        startLogin();
        AutoLoginActivity auto = waitActivity(AutoLoginActivity.class);
        // Switch account opens the login screen. Advancing the clock and settling then show that
        // the delayed auto-login never reported a login.
        click(auto, "my_switch_account_btn");
        waitActivity(LoginActivity.class);
        passDelay();
        settle();
        assertTrue(auto.isFinishing());
        assertEquals("[init, login:" + name + "]", heard.toString());
    }

    @Test
    public void emptyFieldsAreCaughtBeforeAnyRequest() {
        initSdk();
        startLogin();
        RegisterActivity register = waitActivity(RegisterActivity.class);
        // An empty account is caught locally. With only an account typed, the password check fires
        // next, and settle gives any request time to answer before the screen is checked to be
        // still open.
        click(register, "my_register_btn");
        assertEquals(ResourceUtil.getString(app, "my_input_error_account_empty"), toast());
        type(register, "my_account_et", "lg_empty");
        click(register, "my_register_btn");
        settle();
        assertEquals(ResourceUtil.getString(app, "my_input_error_password_empty"), toast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void closingAfterAHandOverCancelsOnce() {
        initSdk();
        startLogin();
        RegisterActivity register = waitActivity(RegisterActivity.class);
        // Moving from register to login finishes the register screen. Close and back on the login
        // screen must then yield exactly one "cancel".
        click(register, "my_goto_login_btn");
        LoginActivity login = waitActivity(LoginActivity.class);
        assertTrue(register.isFinishing());
        click(login, "my_close_btn");
        login.onBackPressed();
        waitHeard("cancel");
        assertTrue(login.isFinishing());
        assertEquals("[init, cancel]", heard.toString());
    }
}
