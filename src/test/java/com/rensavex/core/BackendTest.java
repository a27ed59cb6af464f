/*
 * Calls the SDK's backend helpers directly and checks their callbacks and the data they store,
 * using a local stub server whose answers are set through StubServer.settings. Answer turns each
 * callback into one string, so a whole result such as "error:1005:wrong password" is compared in
 * one assert. Several tests read the size of the server's log or collected list first, then check
 * only the entries added after that point.
 */
package com.rensavex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensavex.SdkTestBase;
import com.rensavex.common.net.Downloader;
import com.rensavex.core.api.ApiCallback;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.bean.UserData;
import com.rensavex.core.data.DataCenter;
import com.rensavex.core.error.ErrorMessage;
import com.rensavex.core.prompt.AccountManager;
import com.rensavex.core.prompt.Activator;
import com.rensavex.core.prompt.MessageManager;
import com.rensavex.core.prompt.PayTypeLoader;
import com.rensavex.core.prompt.RealNameManager;
import com.rensavex.core.prompt.SdkCore;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.Test;

import java.io.File;

/** The SDK's backend path (ApiClient and the core's helpers) against the stand-in. */
public class BackendTest extends SdkTestBase {

    /** Records one ApiCallback answer: "ok:<data>" or "error:<code>:<msg>". */
    static class Answer<T> implements ApiCallback<T> {
        /**
         * Volatile because the callback may be set from a thread other than the one polling in
         * await. Null means no answer has arrived yet.
         */
        volatile String text;

        /**
         * A Void call succeeds with null data, which records "ok:null".
         */
        public void onSuccess(T data) { text = "ok:" + data; }

        public void onError(int error, String msg) { text = "error:" + error + ":" + msg; }

        /**
         * Returns as soon as any answer is recorded. A second callback would overwrite text after
         * that.
         */
        String await() {
            waitFor("an answer", () -> text != null);
            return text;
        }
    }

    /**
     * Callers must init first. Any register error fails the assert here, so the returned UserData
     * is the data center's user after a successful register.
     */
    private UserData register() {
        RensaVexSDK.login(game, loginListener);
        Answer<Void> answer = new Answer<>();
        AccountManager.register(game, "u" + System.nanoTime(), "secret1", answer);
        assertEquals("ok:null", answer.await());
        return DataCenter.getInstance().getUserData(app);
    }

    @Test
    public void initStoresInitDataLoadsPayTypesAndUploadsLogsWhenAsked() {
        // Exit type 0 and three pending logs are set before init. Init must store that exit type
        // and trigger exactly one log upload.
        StubServer.settings.setProperty("init.exitType", "0");
        StubServer.settings.setProperty("init.pendingLogCount", "3");
        // The log count is read before init, so the assert below reads the single entry that init
        // adds; its type must be 1.
        int logs = StubServer.logs.size();
        initSdk();
        InitData initData = DataCenter.getInstance().getInitData(app);
        assertEquals(0, initData.getExitType());
        assertTrue(initData.isVoucherEnabled());
        assertTrue(DataCenter.getInstance().getGlobalData(app).isInitialized());
        // Pay types and the log upload complete after init returns, so both are awaited together:
        // three pay types and exactly one new log entry.
        waitFor("pay types and logs", () -> PayTypeLoader.getPayTypes().size() == 3
                && StubServer.logs.size() == logs + 1);
        assertEquals(1, StubServer.logs.get(logs).optInt("type"));
    }

    @Test
    public void answersCarryServerAndLocalErrors() throws Exception {
        initSdk();
        register();
        Answer<Void> wrongPassword = new Answer<>();
        AccountManager.login(game, DataCenter.getInstance().getUserData(app).getUsername(), "nope", 0,
                wrongPassword);
        assertEquals("error:1005:wrong password", wrongPassword.await());

        // A wrong sign key makes the server reject init with code 1001. The check is by prefix
        // because the message text is not fixed here.
        DataCenter.getInstance().getGlobalData(app).setSignKey("not-the-key");
        Answer<InitData> badSign = new Answer<>();
        Activator.init(game, badSign);
        assertTrue(badSign.await(), badSign.text.startsWith("error:1001:"));

        // With the server stopped, the error is produced locally: code ERROR_NETWORK with its
        // localized message. The finally restarts the server so later tests still reach it.
        StubServer.stop();
        try {
            Answer<InitData> down = new Answer<>();
            Activator.init(game, down);
            assertEquals("error:" + ErrorMessage.ERROR_NETWORK + ":"
                    + ErrorMessage.getMessage(app, ErrorMessage.ERROR_NETWORK), down.await());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void unreadCountLandsInUserData() {
        initSdk();
        UserData user = register();
        // The count is zeroed first, so the later value of 1 can only come from the fetch writing
        // into the stored user.
        user.setUnreadMsgCount(0);
        Answer<Integer> answer = new Answer<>();
        MessageManager.fetchUnreadCount(game, answer);
        assertEquals("ok:1", answer.await());
        assertEquals(1, DataCenter.getInstance().getUserData(app).getUnreadMsgCount());
    }

    @Test
    public void realNameVerificationStoresTheBirthday() {
        initSdk();
        register();
        Answer<Void> malformed = new Answer<>();
        // A short ID number is refused by the server with code 1006 and must leave the user
        // unverified.
        RealNameManager.submitRealName(game, "Li Lei", "1101011990", malformed);
        assertEquals("error:1006:malformed ID number", malformed.await());
        assertFalse(DataCenter.getInstance().getUserData(app).isRealNameVerified());

        Answer<Void> valid = new Answer<>();
        RealNameManager.submitRealName(game, "Li Lei", "11010119900307123X", valid);
        assertEquals("ok:null", valid.await());
        UserData user = DataCenter.getInstance().getUserData(app);
        assertTrue(user.isRealNameVerified());
        assertEquals("19900307", user.getBirthday());
    }

    @Test
    public void downloadReachesFinishedWithTheServersBytes() throws Exception {
        File file = File.createTempFile("update", ".apk");
        // -2 marks that no finished callback has arrived yet. Only a call with done set records
        // the size, which must match both the server's configured update.size and the length of
        // the written file.
        long[] finished = {-2};
        Downloader.download("http://127.0.0.1:" + StubServer.settings.getProperty("port")
                + "/update.apk", file, (done, f, size) -> {
                    if (done) {
                        finished[0] = size;
                    }
                });
        waitFor("download", () -> finished[0] != -2);
        long size = Long.parseLong(StubServer.settings.getProperty("update.size"));
        assertEquals(size, finished[0]);
        assertEquals(size, file.length());
    }

    @Test
    public void roleDataAndErrorLogsReachTheServer() {
        initSdk();
        register();
        int collected = StubServer.collected.size();
        int logs = StubServer.logs.size();
        // Role data and an error log are sent asynchronously. The wait needs both server lists to
        // grow, and the asserts read the first new entry in each.
        RensaVexSDK.collectData(game, 2, "s9", "Hero", "12", "x");
        SdkCore.getInstance().reportErrorLogs2(game, "boom");
        waitFor("role data and logs", () -> StubServer.collected.size() > collected
                && StubServer.logs.size() > logs);
        assertEquals("Hero", StubServer.collected.get(collected).optString("roleName"));
        assertEquals("boom", StubServer.logs.get(logs).optString("logs"));
    }
}
