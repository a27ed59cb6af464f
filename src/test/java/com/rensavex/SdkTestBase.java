package com.rensavex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.util.ThreadPool;
import com.rensavex.open.MyExitListener;
import com.rensavex.open.MyInitListener;
import com.rensavex.open.MyLoginListener;
import com.rensavex.open.MyPayListener;
import com.rensavex.open.MyUserInfo;
import com.rensavex.open.RensaVexSDK;
import com.rensavex.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up: the stand-in backend, a fresh SDK state for each test (the SDK's singletons and
 * static fields are reset, as in a new process), a game activity and listeners that record what
 * they hear.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "1001";
    protected static final String SIGN_KEY = "demo-sign-key";

    /** What the game's listeners heard, in order: "init", "login:<name>", "cancel", "pay:1" ... */
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    protected MyUserInfo lastUser;
    protected Application app;
    protected Activity game;

    protected final MyInitListener initListener = new MyInitListener() {
        public void onInitSuccess() { heard.add("init"); }
        public void onForceExit() { heard.add("force_exit"); }
    };
    protected final MyLoginListener loginListener = new MyLoginListener() {
        public void onLoginSuccess(MyUserInfo user) { lastUser = user; heard.add("login:" + user.getUsername()); }
        public void onLoginCancel() { heard.add("cancel"); }
        public void onLogout() { heard.add("logout"); }
    };
    protected final MyPayListener payListener = new MyPayListener() {
        public void onPaySuccess() { heard.add("pay:success"); }
        public void onPayCancel() { heard.add("pay:cancel"); }
        public void onPayFail() { heard.add("pay:fail"); }
    };
    protected final MyExitListener exitListener = new MyExitListener() {
        public void onExitByGame() { heard.add("exit:0"); }
        public void onExitBySDK() { heard.add("exit:1"); }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void freshSdk() throws Exception {
        for (String cls : new String[]{"com.rensavex.core.data.DataCenter",
                "com.rensavex.host.core.SdkCore", "com.rensavex.core.prompt.SdkCore",
                "com.rensavex.core.util.DeviceUtil", "com.rensavex.core.prompt.NoticeManager",
                "com.rensavex.core.prompt.MessageManager", "com.rensavex.core.prompt.RealNameManager"}) {
            setStatic(cls, "instance", null);
        }
        for (String mark : new String[]{"msgMarkRead", "giftMarkRead", "voucherMarkRead"}) {
            setStatic("com.rensavex.core.prompt.FloatResManager", mark, false);
        }
        try (FileInputStream in = new FileInputStream("stubs/stub.properties")) {
            StubServer.settings.load(in);
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Lets the requests this test started finish before the next test resets the SDK: a late answer
     * would otherwise load this test's saved user into the next test's DataCenter.
     */
    @After
    public void quiesce() throws Exception {
        Field executor = ThreadPool.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(ThreadPool.getInstance());
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(20);
        }
    }

    private static void setStatic(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A view of this screen, looked up by name as the SDK does. */
    protected static <T extends View> T view(Activity screen, String name) {
        return screen.findViewById(ResourceUtil.getViewId(screen, name));
    }

    protected static void type(Activity screen, String name, String text) {
        TextView field = view(screen, name);
        field.setText(text);
    }

    /** Runs the main looper until the condition holds (the SDK answers from worker threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitHeard(String event) {
        waitFor(event + " in " + heard, () -> heard.contains(event));
    }

    /** Inits the SDK as a game does and waits for the init listener. */
    protected void initSdk() {
        RensaVexSDK.init(game, APP_ID, SIGN_KEY, "p1", 1, initListener);
        waitHeard("init");
    }

    /** The next activity the game's activity (or the application) was asked to start. */
    protected Intent nextStarted() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the SDK to start an activity of this class and builds it. */
    protected <T extends Activity> T waitActivity(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }
}
