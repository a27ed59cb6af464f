/*
 * Tests the SDK's public entry points the way a game calls them: init, login, account switch, exit
 * and pause/resume, plus the float window and a dialog raised by a plugin event. Logins use a
 * quick registration on StubServer instead of the login screen, and results are checked through
 * the callback strings collected in heard and through lastUser. Float-window checks look views up
 * in the game activity by resource name and compare their images with the SDK's asset bitmaps.
 */
package com.rensavex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensavex.SdkTestBase;
import com.rensavex.common.util.BitmapUtil;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.prompt.MessageManager;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.core.util.DialogManager;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ShellTest extends SdkTestBase {

    @Before
    public void noRealNameScreen() {
        // StubServer copies every user.* setting into each account it creates, so this value
        // applies to the accounts made by each test here.
        StubServer.settings.setProperty("user.verifyState", "1");
    }

    /** Logs in as a game does, the login screen replaced by a direct quick registration. */
    private void startLogin() {
        initSdk();
        RensaVexSDK.login(game, loginListener);
        // The stub names such accounts "guest" plus six digits from 100000 to 999999 and gives
        // them an eight-digit password. A failure is recorded as "error:msg", so exact comparisons
        // of heard would fail.
        AccountManager.quickRegister(game, new ApiCallback<Void>() {
            public void onSuccess(Void data) { }
            public void onError(int error, String msg) { heard.add("error:" + msg); }
        });
    }

    private void login() {
        // Zero keeps the stub's message notice out of the way. The float-window test calls
        // startLogin directly and expects that notice instead.
        StubServer.settings.setProperty("user.unreadMsgCount", "0");
        startLogin();
        waitFor("login", () -> lastUser != null);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails at the caller. The tests read
     * null as the view being absent.
     */
    private <T extends View> T view(String name) {
        return view(game, name);
    }

    private void assertImage(String asset, ImageView iv) {
        // Compares pixels with the asset loaded at scale 1 from the rensavex/ asset folder. A
        // drawable that is not a BitmapDrawable throws ClassCastException.
        assertTrue(asset, ((BitmapDrawable) iv.getDrawable()).getBitmap()
                .sameAs(BitmapUtil.loadAssetBitmap(game, "rensavex/" + asset, 1f, false)));
    }

    private int dot(View row) {
        // Gives VISIBLE or GONE for the red dot on one float-window row.
        return row.findViewById(ResourceUtil.getViewId(game, "my_host_item_mark_iv")).getVisibility();
    }

    @Test
    public void initReachesTheGameListener() {
        initSdk();
        assertEquals("[init]", heard.toString());
    }

    @Test
    public void loginGivesTheUsersNameAndOpenId() {
        login();
        UserData user = DataCenter.getInstance().getUserData(game);
        assertTrue(user.getUsername().startsWith("guest"));
        assertEquals("[init, login:" + user.getUsername() + "]", heard.toString());
        assertEquals(user.getOpenId(), lastUser.getOpenId());
        // The stub's openIds are "oid" followed by a counter.
        assertTrue(lastUser.getOpenId().startsWith("oid"));
    }

    @Test
    public void closedLoginScreenReachesOnLoginCancel() {
        initSdk();
        RensaVexSDK.login(game, loginListener);
        // Called directly, this stands in for the user closing the login screen.
        SdkCore.getInstance().callbackLoginCancel2();
        waitHeard("cancel");
    }

    @Test
    public void switchAccountLogsOutAndRemovesTheFloatWindow() {
        login();
        RensaVexSDK.onResume(game);
        assertNotNull(view("my_logo_iv"));
        RensaVexSDK.switchAccount(game);
        waitHeard("logout");
        assertNull(view("my_logo_iv"));
    }

    @Test
    public void exitWithoutTheSdkScreenIsExitByGame() {
        // The stub copies init.* settings into its init answer, and this one arrives as Integer 0.
        StubServer.settings.setProperty("init.exitType", "0");
        initSdk();
        RensaVexSDK.exit(game, exitListener);
        waitHeard("exit:0");
    }

    @Test
    public void failedAccountSwitchEventShowsADialogThatForcesExit() {
        initSdk();
        SdkCore.getInstance().onPluginEvent("func_switch_account_result", 0, true, null);
        DialogManager.DialogActivity dialog = waitActivity(DialogManager.DialogActivity.class);
        // The dialog offers only its right button, so the forced exit cannot be declined.
        assertEquals(View.GONE, view(dialog, "my_dialog_left").getVisibility());
        view(dialog, "my_dialog_right").performClick();
        waitHeard("force_exit");
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void floatWindowListsTheItemsAndClearsTheTappedDot() {
        startLogin();
        // No unread count is set, so login stops at the notice the stub returns while
        // unreadMsgCount is above zero. finishMessage then lets the login finish.
        waitActivity(NoticeActivity.class);
        MessageManager.getInstance().finishMessage(game, false);
        waitFor("login", () -> lastUser != null);
        RensaVexSDK.onResume(game);
        ImageView main = view("my_logo_iv");
        // The logo shows the marked image while rows have dots.
        assertImage("my_main_mark.png", main);
        ViewGroup list = view("my_host_float_list_view");
        assertEquals(View.GONE, list.getVisibility());

        main.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(
                    ResourceUtil.getViewId(game, "my_host_item_tv"))).getText().toString());
        }
        // Rows are listed in this order, so index 1 is the message row and index 2 the gift row.
        assertEquals("[账号, 消息, 礼包, 代金券, 帮助]", names.toString());
        View message = list.getChildAt(1);
        assertEquals(View.VISIBLE, dot(message));

        message.performClick();
        // The dot is still visible right after the tap, so the test waits for it to clear.
        assertEquals("worked out off the UI thread", View.VISIBLE, dot(message));
        waitFor("dot cleared", () -> dot(message) == View.GONE);
        // Clearing one row leaves the other rows' dots alone.
        assertEquals(View.VISIBLE, dot(list.getChildAt(2)));
        // The logo switches back to the normal image even though the gift row keeps its dot.
        assertImage("my_main_normal.png", main);
    }

    @Test
    public void pauseHidesTheFloatWindow() {
        login();
        RensaVexSDK.onResume(game);
        assertNotNull(view("my_logo_iv"));
        RensaVexSDK.onPause(game);
        assertNull(view("my_logo_iv"));
    }
}
