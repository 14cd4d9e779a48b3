package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.CookieSyncManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.net.HttpRequester;
import app.net.MemoryCookieStore;

import androidx.fragment.app.Fragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.TrainingServer;

/**
 * Base of the tests: a fresh stand-in server on the port of the app's {@code API} string for each
 * test, and the steps a user takes (log in, open the main screen, wait for the server's answer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected String api;
    protected TrainingServer server;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        api = app.getString(R.string.API);
        server = TrainingServer.start(Uri.parse(api).getPort());
        ((MemoryCookieStore) MyApp.cookieStore).cookies.clear();
        HttpRequester.attemptCount = 0;
        // On a device the first WebView allows CookieSyncManager.getInstance(); Robolectric's wants this.
        CookieSyncManager.createInstance(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The stored login that Login writes, plus the server session it opened. */
    protected void loggedInAs(String stuNo, String psd) throws IOException {
        app.getSharedPreferences("userinfo", 0).edit().putString("name", stuNo)
                .putString("psd", Base64.encodeToString(psd.getBytes(), Base64.DEFAULT)).commit();
        get("SWEBMB/PortalAPI/ChkStuLogin_API.aspx?stu_no=" + stuNo + "&psd=" + psd);
    }

    /** A request of the test's own to the server, through the app's client (so with its session). */
    protected String get(String path) throws IOException {
        try (Response response = MyApp.httpClient.newCall(new Request.Builder().url(api + path).build()).execute()) {
            return response.body().string();
        }
    }

    /** From now on the app's GET requests whose URL holds {@code part} get {@code body}; the rest reach the server. */
    protected static void answer(String part, String body) {
        OkHttpUtils.initClient(MyApp.httpClient.newBuilder().addInterceptor(chain -> !chain.request().url().toString().contains(part)
                ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.get("application/json; charset=utf-8"), body)).build()).build());
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started", next != null);
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run (100 ms a step) until the condition holds, at most 10 s of waiting. */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The visible text of a view tree, one line per text view. */
    protected static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the dialog shown last (a HUD or an alert), trimmed; empty when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()).trim() : "";
    }

    /** The page shown in the main screen's content frame. */
    protected static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame_parent);
    }

    /** Clicks the menu view {@code item} of main, waits until the content frame shows {@code shown} and gives the frame. */
    protected View openFromMenu(MainActivity main, int item, String shown) {
        main.findViewById(item).performClick();
        View content = main.findViewById(R.id.main_content_frame_parent);
        waitUntil(() -> text(content).contains(shown));
        return content;
    }

    /** The first text view under view whose text is {@code label}, or null. */
    protected static View findText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the button (or any text view) {@code label} of the dialog. */
    protected static void click(Dialog dialog, String label) {
        View button = findText(dialog.getWindow().getDecorView(), label);
        assertTrue("no " + label, button != null);
        button.performClick();
    }

    /** A finger drag on a PullRefreshLayout from y by dy (down when positive), then released. */
    protected static void pull(View layout, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y + Math.signum(dy) * 50, y + dy, y + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], layout.getWidth() / 2f, ys[i], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The href of the first link in the page's html that starts with {@code start}. */
    protected static String link(String html, String start) {
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(start) + "[^\"]*)\"").matcher(html);
        assertTrue("no link " + start, m.find());
        return m.group(1);
    }
}
