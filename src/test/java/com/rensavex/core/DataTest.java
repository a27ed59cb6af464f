/*
 * Checks what the SDK persists: the logged-in user after the data center singleton is dropped, the
 * order and uniqueness of saved account records, and MyUserInfo's JSON form. The JSON checks
 * include strings that lack newer fields and strings that are not JSON at all. restart clears the
 * singleton so the next getInstance has to rebuild its state from storage.
 */
package com.rensavex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rensavex.SdkTestBase;
import com.rensavex.core.bean.AccountInfo;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.util.AccountStore;
import com.rensavex.open.MyUserInfo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

/** What the SDK keeps: the user across a restart, the account records, MyUserInfo's JSON. */
public class DataTest extends SdkTestBase {

    /**
     * Sets the static field named "instance" to null by reflection, so the next getInstance builds
     * a new DataCenter. That lookup throws if the field is renamed.
     */
    private static void restart() throws Exception {
        Field instance = DataCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void userSurvivesARestartUntilLogout() throws Exception {
        initSdk();
        BackendTest.Answer<Void> answer = new BackendTest.Answer<>();
        AccountManager.register(game, "keep" + System.nanoTime(), "secret1", answer);
        answer.await();
        String name = DataCenter.getInstance().getUserData(app).getUsername();
        // After a restart the user is still logged in with the same name, so the login was read
        // back from storage.
        restart();
        assertTrue(DataCenter.getInstance().isLogin(app));
        assertEquals(name, DataCenter.getInstance().getUserData(app).getUsername());

        BackendTest.Answer<Void> logout = new BackendTest.Answer<>();
        AccountManager.logout(app, logout);
        assertEquals("ok:null", logout.await());
        // After logout and another restart, no user is logged in and the global data asks for a
        // login again.
        restart();
        assertFalse(DataCenter.getInstance().isLogin(app));
        assertTrue(DataCenter.getInstance().getGlobalData(app).isLoginRequired());
    }

    @Test
    public void accountRecordsAreNewestFirstWithoutRepeats() {
        AccountStore store = new AccountStore(app);
        store.save(new AccountInfo("a", "pa", "ta", 1));
        store.save(new AccountInfo("b", "", "tb", 2));
        // Saving "a" again replaces its earlier record and moves it to the front. The list becomes
        // a (password pa2) then b (token tb), two entries in total.
        store.save(new AccountInfo("a", "pa2", "ta2", 1));
        List<AccountInfo> accounts = store.getAccountList();
        assertEquals(2, accounts.size());
        assertEquals("pa2", accounts.get(0).getPassword());
        assertEquals("tb", accounts.get(1).getToken());
    }

    @Test
    public void myUserInfoJsonRoundTripAndOldOrBadStrings() {
        MyUserInfo info = new MyUserInfo("o1", "neo", "t1", 1, true, "19900307");
        MyUserInfo back = MyUserInfo.fromJsonStr(info.toJsonStr());
        // The round trip is compared through toString, so it covers only the fields toString
        // prints.
        assertEquals(info.toString(), back.toString());

        // A string with only OpenId and UserName still parses. The missing fields fall back to
        // state 0, not authenticated, and a null birthday.
        MyUserInfo old = MyUserInfo.fromJsonStr("{\"OpenId\":\"o2\",\"UserName\":\"old\"}");
        assertEquals("o2", old.getOpenId());
        assertEquals(0, old.getState());
        assertFalse(old.isAuthenticated());
        assertNull(old.getBirthday());

        // Text that is not JSON yields null rather than an exception.
        assertNull(MyUserInfo.fromJsonStr("not json"));
    }
}
