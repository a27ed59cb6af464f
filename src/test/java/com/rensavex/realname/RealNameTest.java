/*
 * Tests the phone-binding and real-name screens that a new account meets after login and before
 * paying, all run against StubServer. Each test registers a fresh account through register().
 * StubServer copies every user.* setting into the accounts it creates, so settings such as
 * verifyType and actionVerifyState decide which screen opens and whether it can be skipped or
 * closed. The screens are driven by typing into views and clicking views found by resource name.
 * Each test then waits for a recorded callback string, an activity or the stub's state.
 */
package com.rensavex.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.rensavex.SdkTestBase;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.BindPhoneActivity;
import com.rensavex.core.activity.PayCenterActivity;
import com.rensavex.core.activity.VerifyIdActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RealNameTest extends SdkTestBase {
    /**
     * Appended to each account name, so two registrations within the same millisecond remainder
     * still differ; StubServer answers a duplicate name with error 1003, which would fail the
     * test.
     */
    private static int serial;

    /** 以 user.* 设置注册一个新账号(登录监听已交给壳) */
    private String register(String... settings) {
        // StubServer only sends a message notice while unreadMsgCount is above zero, so zero keeps
        // that notice out of the login that follows.
        StubServer.settings.setProperty("user.unreadMsgCount", "0");
        // Arguments are name/value pairs: register("verifyType", "2") sets user.verifyType, which
        // the stub stores as Integer 2. An odd count throws on settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) {
            StubServer.settings.setProperty("user." + settings[i], settings[i + 1]);
        }
        initSdk();
        RensaVexSDK.login(game, loginListener);
        // For example, a clock ending in 123456789 on the first call gives "rn56789_1".
        String name = "rn" + System.currentTimeMillis() % 100000 + "_" + ++serial;
        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        AccountManager.register(game, name, "pwd123", new ApiCallback<Void>() {
            public void onSuccess(Void data) { done[0] = true; }
            // Any server error, such as the stub's 1002 for an empty name or password, fails the
            // test here.
            public void onError(int error, String msg) { throw new AssertionError(msg); }
        });
        waitFor("register", () -> done[0]);
        return name;
    }

    private UserData user() {
        return DataCenter.getInstance().getUserData(app);
    }

    private void bindPhone(BindPhoneActivity bind, String phone) {
        // The phone must match 1 followed by ten digits. Otherwise the stub answers 1007 and
        // stores no code, and the wait below never ends.
        type(bind, "my_phone_et", phone);
        view(bind, "my_code_btn").performClick();
        // The stub stores a six-digit code per phone only when it handles phone_code, so the code
        // is read back from it once it exists.
        waitFor("code", () -> StubServer.phoneCode(phone) != null);
        type(bind, "my_code_et", StubServer.phoneCode(phone));
        view(bind, "my_bind_btn").performClick();
    }

    @Test
    public void newAccountBindsPhoneThenLoginFinishes() {
        String name = register();
        BindPhoneActivity bind = waitActivity(BindPhoneActivity.class);
        bindPhone(bind, "13800000001");
        waitHeard("login:" + name);
        assertTrue(user().isPhoneBound());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void idUserAtPayVerifiesThenPays() {
        register("verifyType", "2", "actionVerifyState", "1");
        RensaVexSDK.pay(game, 600, "s1", "o-rn-1", "gems", payListener);
        VerifyIdActivity verify = waitActivity(VerifyIdActivity.class);
        type(verify, "my_name_et", "张三");
        // Ten digits fail the stub's check of seventeen digits plus a digit or X, so it answers
        // 1006 "malformed ID number" and nothing is verified.
        type(verify, "my_id_et", "1101011990");
        view(verify, "my_submit_btn").performClick();
        waitFor("refusal", () -> "malformed ID number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(user().isRealNameVerified());

        type(verify, "my_id_et", "110101199003071234");
        view(verify, "my_submit_btn").performClick();
        waitActivity(PayCenterActivity.class);
        // The stub takes the birthday as characters 6 to 13 of the ID: "110101199003071234" gives
        // "19900307".
        assertEquals("19900307", user().getBirthday());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void bindWithIdSubmitsRealNameFirst() {
        String name = register("verifyType", "2");
        BindPhoneActivity bind = waitActivity(BindPhoneActivity.class);
        // With no phone typed, tapping bind only shows the empty-phone toast.
        view(bind, "my_bind_btn").performClick();
        assertEquals(ResourceUtil.getString(app, "my_input_error_phone_empty"),
                ShadowToast.getTextOfLatestToast());
        type(bind, "my_name_et", "李四");
        type(bind, "my_id_et", "320102198512240011");
        bindPhone(bind, "13800000002");
        waitHeard("login:" + name);
        // "320102198512240011" gives the birthday "19851224", so the name and ID typed on the bind
        // screen reached the server.
        assertEquals("19851224", user().getBirthday());
        assertTrue(user().isPhoneBound());
    }

    @Test
    public void skipGoesOnWhenNotRequired() {
        String name = register();
        BindPhoneActivity bind = waitActivity(BindPhoneActivity.class);
        // Without user.verifyType the close button reads "跳过" and skipping lets login finish.
        assertEquals("跳过", ((TextView) view(bind, "my_close_btn")).getText().toString());
        view(bind, "my_close_btn").performClick();
        waitHeard("login:" + name);
        assertFalse(user().isPhoneBound());
    }

    @Test
    public void backOnRequiredBindCancelsLogin() {
        register("verifyType", "2");
        BindPhoneActivity bind = waitActivity(BindPhoneActivity.class);
        bind.onBackPressed();
        waitHeard("cancel");
        assertTrue(bind.isFinishing());
        // The exact list shows that no login string was heard, only the cancel.
        assertEquals("[init, cancel]", heard.toString());
    }

    @Test
    public void closingRequiredVerifyCancelsPay() {
        register("verifyType", "2", "actionVerifyState", "2");
        RensaVexSDK.pay(game, 600, "s1", "o-rn-2", "gems", payListener);
        VerifyIdActivity verify = waitActivity(VerifyIdActivity.class);
        // With a required check the button reads "关闭" instead of "跳过".
        assertEquals("关闭", ((TextView) view(verify, "my_close_btn")).getText().toString());
        view(verify, "my_close_btn").performClick();
        waitHeard("pay:cancel");
        // The pay cancel must not also reach the login listener; contains matches the whole string
        // "cancel", so it does not match "pay:cancel".
        assertFalse(heard.contains("cancel"));
    }
}
