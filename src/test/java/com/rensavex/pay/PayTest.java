/*
 * Tests the pay entry point and the voucher list. It covers refusals before init or login, the pay
 * screen's answer for a paid, unpaid, server-rejected or closed order, and the vouchers fetched
 * from the float menu. login registers a fresh account and waits for the pay types as well. choose
 * clicks the first child of the container, and assertOneAnswer checks that the pay listener hears
 * exactly one "pay:" event even after a later back press.
 */
package com.rensavex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rensavex.SdkTestBase;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.activity.PayCenterActivity;
import com.rensavex.core.activity.QueryVoucherActivity;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.prompt.PayTypeLoader;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PayTest extends SdkTestBase {

    private void login() {
        initSdk();
        RensaVexSDK.login(game, loginListener);
        // A register error throws from the callback instead of being recorded in heard.
        AccountManager.register(game, "pay" + System.nanoTime(), "pw123456", new ApiCallback<Void>() {
            public void onSuccess(Void data) { }
            public void onError(int error, String msg) { throw new AssertionError(msg); }
        });
        // The pay types load after login, so the wait also needs a non-empty list before a pay
        // screen is opened.
        waitFor("login", () -> DataCenter.getInstance().isLogin(game)
                && !PayTypeLoader.getPayTypes().isEmpty());
    }

    private PayCenterActivity openPay(int price, String order) {
        login();
        RensaVexSDK.pay(game, price, "s1", order, "60 gems", payListener);
        return waitActivity(PayCenterActivity.class);
    }

    private void choose(PayCenterActivity pay) {
        ((ViewGroup) view(pay, "my_container")).getChildAt(0).performClick();
    }

    private static String text(android.app.Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** the pay answer arrives once, and a later back press sends nothing */
    private void assertOneAnswer(PayCenterActivity pay, String answer) {
        waitHeard(answer);
        assertTrue(pay.isFinishing());
        pay.onBackPressed();
        // An always-true wait is used only for whatever idling waitFor does, so queued work runs
        // before heard is read.
        waitFor("idle", () -> true);
        List<String> answers = new ArrayList<>();
        for (String h : heard) {
            if (h.startsWith("pay:")) answers.add(h);
        }
        assertEquals("[" + answer + "]", answers.toString());
    }

    private void assertRefused(String text) {
        // A refusal shows up as a toast from a string resource. The loop fails if any started
        // intent targets the pay screen.
        RensaVexSDK.pay(game, 600, "s1", "o" + System.nanoTime(), "60 gems", payListener);
        waitFor("idle", () -> true);
        assertEquals(ResourceUtil.getString(app, text), ShadowToast.getTextOfLatestToast());
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            assertNotEquals(PayCenterActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void payBeforeInitIsRefused() {
        assertRefused("my_error_not_init");
    }

    @Test
    public void payBeforeLoginIsRefused() {
        initSdk();
        assertRefused("my_error_not_login");
    }

    @Test
    public void paidOrderIsSuccess() {
        String order = "o" + System.nanoTime();
        PayCenterActivity pay = openPay(600, order);
        // A price of 600 is shown as "6.00元", so the amount is in hundredths of the unit.
        assertEquals("6.00元", text(pay, "my_price_tv"));
        assertEquals("60 gems", text(pay, "my_desc_tv"));
        // Marking the order paid on the server before choosing makes the result success; the
        // unpaid test runs the same flow and gets "pay:fail".
        StubServer.markPaid(order);
        choose(pay);
        assertOneAnswer(pay, "pay:success");
    }

    @Test
    public void unpaidOrderIsFailure() {
        PayCenterActivity pay = openPay(600, "o" + System.nanoTime());
        choose(pay);
        assertOneAnswer(pay, "pay:fail");
    }

    @Test
    public void serverErrorIsShownAndIsFailure() {
        // A price of 0 makes the server answer with an error. Its message "bad price" is toasted
        // and the result is fail.
        PayCenterActivity pay = openPay(0, "o" + System.nanoTime());
        choose(pay);
        assertOneAnswer(pay, "pay:fail");
        assertEquals("bad price", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedScreenIsCancel() {
        PayCenterActivity pay = openPay(600, "o" + System.nanoTime());
        view(pay, "my_close_btn").performClick();
        assertOneAnswer(pay, "pay:cancel");
    }

    private ListView openVouchers() {
        login();
        // The count is zeroed, so a later value of 2 can only come from the voucher fetch. Float
        // item 3 opens the voucher list.
        DataCenter.getInstance().getUserData(game).setVoucherCount(0);
        SdkCore.getInstance().onFloatItemClick2(game, 3);
        QueryVoucherActivity screen = waitActivity(QueryVoucherActivity.class);
        return view(screen, "my_list_view");
    }

    @Test
    public void voucherListShowsTheUsersVouchers() {
        ListView list = openVouchers();
        waitFor("vouchers", () -> list.getAdapter() != null);
        // With default settings the server returns two vouchers. The first renders as "Voucher 1
        // 1.00元", with two spaces before the amount.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Voucher 1  1.00元", list.getAdapter().getItem(0));
        assertEquals(2, DataCenter.getInstance().getUserData(game).getVoucherCount());
    }

    @Test
    public void noVoucherShowsTheTip() {
        // With zero vouchers the tip becomes visible and the list is given no adapter at all.
        StubServer.settings.setProperty("user.vouchers", "0");
        ListView list = openVouchers();
        QueryVoucherActivity screen = (QueryVoucherActivity) list.getContext();
        View tip = view(screen, "my_tip_tv");
        waitFor("no-voucher tip", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals(ResourceUtil.getString(app, "my_no_voucher"), text(screen, "my_tip_tv"));
        assertNull(list.getAdapter());
    }
}
