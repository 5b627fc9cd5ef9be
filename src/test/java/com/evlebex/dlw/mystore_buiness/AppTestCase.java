package com.evlebex.dlw.mystore_buiness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evlebex.dlw.mystore_buiness.util.SpUtil;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import and.utils.data.file2io2data.SharedUtils;
import platform.PlatformServer;

/**
 * Each test gets a fresh platform-server stand-in (stubs/server), reached by the app through the JVM's proxy
 * settings, as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** the stand-in's merchant (stubs/server/data.json) */
    protected static final String MERCHANT = "13800138000";
    protected static final String MERCHANT_PSW = "shop2024";
    /** a merchant with no store, in arrears */
    protected static final String NEW_MERCHANT = "13900139000";
    protected static final String NEW_MERCHANT_PSW = "shop2025";
    /** a merchant whose account is blocked (Status not 0) */
    protected static final String BLOCKED_MERCHANT = "13300133000";
    protected static final String BLOCKED_MERCHANT_PSW = "shop2026";

    protected PlatformServer server;

    /** the screens a test opened, closed after it so that none stays registered with MessageManager */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void startServer() {
        server = PlatformServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // a screen the test already closed
            }
        }
        OPENED.clear();
        server.stop();
    }

    /** keeps a member logged in as the login screen does (SpUtil and the saved password) */
    protected void loggedInAs(String name, String password) throws Exception {
        Map<String, Object> member = server.member(name);
        SpUtil.saveLoginInfo(new JSONObject().put("Id", String.valueOf(member.get("Id"))).put("Name", name));
        SharedUtils.put("mmpd", password);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        OPENED.add(controller);
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper until the app has had the server's answers and the condition holds */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /** waits until no request of the app is under way, then delivers the answers */
    protected static void settle() throws Exception {
        final Dispatcher http = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> http.runningCallsCount() + http.queuedCallsCount() == 0);
        idle();
    }

    /** scrolls the list to its last row until the load-mores have brought count rows */
    protected static void loadMore(ListView l, int count) throws Exception {
        waitFor(() -> {
            l.setSelection(l.getCount() - 1);
            return l.getCount() == count;
        });
    }

    /** repeats the step until the app says that a request failed (R.string.wlqqsb) */
    protected static void failed(Runnable step) throws Exception {
        waitFor(() -> {
            step.run();
            return RuntimeEnvironment.getApplication().getString(R.string.wlqqsb).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** with the stand-in down the step's request fails and the app says so; then a fresh stand-in answers */
    protected void failsWhileServerDown(Runnable step) throws Exception {
        settle();
        server.stop();
        failed(step);
        startServer();
    }

    /** the last shown dialog that holds the view, or null */
    protected static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) found = d;
        }
        return found;
    }

    /** waits for the activity the given one starts next, then creates and shows it */
    protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + started[0]);
        }
        return start(type, started[0]);
    }
}
