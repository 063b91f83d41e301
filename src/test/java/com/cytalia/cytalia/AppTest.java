package com.cytalia.cytalia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.cytalia.cytalia.activity.CompanyInvestDeatailsActivity;
import com.cytalia.cytalia.common.RequestQueueBuilder;
import com.cytalia.cytalia.util.Default;
import com.cytalia.cytalia.util.ImageLoaderUtil;
import com.cytalia.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: starts the backend replacement (stubs/server) once per JVM on a free
 * loopback port, points util.Default at it, and gives every test the seed data afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The preference keys LoginFragment writes for the logged-in user (with is_Logined). */
    protected static final String ID = "com.cytalia.oldranch.currentId";
    protected static final String TOKEN = "com.cytalia.oldranch.currentAppToken";

    private static BackendServer server;

    protected static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("cytalia.server", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }

    @Before
    public void resetBackend() {
        backend().reset();
    }

    /**
     * ImageLoaderUtil's process-wide ImageLoader keeps a batch runnable that an earlier test's looper
     * reset may have dropped, after which it delivers nothing; each test starts a fresh one.
     */
    @Before
    public void freshImageLoader() throws Exception {
        Field loader = ImageLoaderUtil.class.getDeclaredField("sImageLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    /** Runs the main looper (where Volley delivers) until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timers, layout frames). */
    protected static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the view shows a picture of that width; Volley's ImageLoader delivers 100 ms late. */
    protected static void waitForImage(ImageView v, int width) {
        waitFor(() -> {
            pass(100);
            Drawable d = v.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
        });
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** POSTs a form to the backend the way the app does; for setting up state only. */
    protected static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    /** A new app_token of a seeded user (password abc12345) from the server's login URL. */
    protected static String token(String user) throws Exception {
        return post(Default.loginUserUrl, "username=" + user + "&password=abc12345").getString("app_token");
    }

    /** Logs a seeded user in at the server and keeps the session as LoginFragment does. */
    protected static void login(String user) throws Exception {
        JSONObject r = post(Default.loginUserUrl, "username=" + user + "&password=abc12345");
        prefs().edit().putInt(ID, r.getInt("uid")).putString(TOKEN, r.getString("app_token"))
                .putBoolean("is_Logined", true).commit();
    }

    private static RequestQueue queue() {
        return RequestQueueBuilder.getInstance(RuntimeEnvironment.getApplication()).build();
    }

    /** The process-wide queue outlives a test; requests whose delivery an earlier test's looper dropped go. */
    @Before
    public void dropEarlierRequests() {
        queue().cancelAll(r -> true);
    }

    /** Waits until the app's Volley queue holds no live request: each one answered, failed or cancelled. */
    protected static void settle() {
        waitFor(() -> {
            int[] n = {0};
            queue().cancelAll(r -> !r.isCanceled() && ++n[0] < 0);
            return n[0] == 0;
        });
    }

    /**
     * Runs the step with the server dropping every API call unanswered (a network failure), until the
     * requests end; the failures come once the step is done (the server is locked meanwhile).
     */
    protected static void whileServerFails(Runnable step) {
        backend().failing(true);
        try {
            synchronized (backend()) {
                step.run();
            }
            settle();
        } finally {
            backend().failing(false);
        }
    }

    /** Runs the step, then the user leaves the screen before the server answers; the answers come after. */
    protected static void leaveBeforeAnswer(ActivityController<?> screen, Runnable step) {
        synchronized (backend()) {
            step.run();
            screen.pause().stop().destroy();
        }
        settle();
    }

    /** Builds the screen as the system starts it (a null intent: the screen's own). */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** open(), the server (locked meanwhile) answering only once the screen shows, as on a device. */
    protected static <T extends Activity> T openShown(Class<T> screen, Intent intent) {
        synchronized (backend()) {
            return open(screen, intent);
        }
    }

    /** The screen the activity has just started, which must be the expected one. */
    protected static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** next(), once the activity starts a screen (e.g. on a server reply). */
    protected static Intent waitForNext(Activity a, Class<?> expected) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, expected);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(toast()));
    }

    /** The message of the latest dialog. */
    protected static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Record rows of a list, without its header and footer. */
    protected static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Text of view id in the list row at position (header included). */
    protected static String cell(ListView lv, int position, int id) {
        return text(lv.getAdapter().getView(position, null, lv), id);
    }

    /** What the user does at the end of a list: scrolls it to the bottom and lets go (a RefreshLayout loads more). */
    protected static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - 1);
        pass(50);
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A project's details screen as the lists open it (InvestTag, InvestId), once loaded. */
    protected static Activity detail(int tag, String id) {
        Intent i = new Intent().putExtra("InvestTag", tag).putExtra("InvestId", id);
        i.setClassName("com.cytalia.cytalia", CompanyInvestDeatailsActivity.class.getName());
        Activity a = open(CompanyInvestDeatailsActivity.class, i);
        waitFor(() -> a.findViewById(R.id.progressBar5).getVisibility() == View.GONE);
        return a;
    }
}
