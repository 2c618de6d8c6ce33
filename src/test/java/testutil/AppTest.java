package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.dream.zahk.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import stubserver.SignService;
import stubserver.StubServer;

/**
 * Runs each test on a TV-sized screen against a fresh stub server, with the app's singletons
 * dropped so that every test starts as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        for (String[] s : new String[][]{{"com.linklib.data.UsrInfo", "ins"}, {"epg.EpgManager", "instance"},
                {"com.linklib.utils.HostUtil", "ins"}, {"com.linklib.utils.OKHttpUtils", "ins"},
                {"com.garnonix.db.cls.TranslationDBMgr", "ins"}, {"com.garnonix.db.GarnoNix", "ins"}}) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new StubServer().start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Test-only: the sign-in service answers "licence paid" (state 0) where the stand-in
     * refuses, so that tests of the guide begin behind the licence check.
     */
    protected void payLicences() {
        for (String path : new String[]{"/api/v1/login", "/api/v1/register"}) {
            server.handle(path, ex -> {
                JsonObject req = SignService.request(ex);
                JsonObject answer = path.endsWith("login") ? server.sign.login(req) : server.sign.register(req);
                if (answer.get("state").getAsInt() == -3) answer.addProperty("state", 0);
                StubServer.send(ex, 200, answer.toString());
            });
        }
    }

    /** Runs main-thread work until cond holds; false after timeoutMs. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
    }

    protected MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The newest showing dialog of the given class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = (T) d;
        }
        return found;
    }

    public static void click(Dialog d, int id) {
        View v = d.findViewById(id);
        v.performClick();
    }
}
