/*
 * Checks SplashActivity's start-up paths: with the server down it reports failure and closes
 * without opening anything. With the changepsd flag set, it clears the stored login before opening
 * the home page. HttpRequester.requestWithRetry, which those paths rest on, is tested against a
 * local HttpServer that answers every request with status 500. That test counts the hits and the
 * onFailure calls to pin the retry count and its reset.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.net.HttpRequester;

import com.sun.net.httpserver.HttpServer;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.Others.SplashActivity;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.TrainingServer;

/** The start: the server down, a changed password; and the retry it rests on. */
public class SplashTest extends AppTest {

    @Test
    public void serverDownShowsFailureAndCloses() {
        server.stop();
        try {
            Activity splash = start(SplashActivity.class, new Intent());
            waitUntil(() -> dialogText().contains("服务器连接失败"));
            waitUntil(splash::isFinishing);
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Runs even when an assertion fails, so that server points at a running server on the
            // api port again.
            server = TrainingServer.start(Uri.parse(api).getPort());
        }
    }

    @Test
    public void changedPasswordClearsTheStoredLogin() throws Exception {
        loggedInAs("s1", "111111");
        SharedPreferences prefs = app.getSharedPreferences("userinfo", 0);
        prefs.edit().putString("changepsd", "1").commit();
        Activity splash = start(SplashActivity.class, new Intent());
        // Both keys are already gone right after start, before any waiting, so they are cleared
        // during the splash's creation.
        assertFalse(prefs.contains("name"));
        assertFalse(prefs.contains("changepsd"));
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The opened home page still loads, now without the cleared login.
        assertTrue(text(main.getWindow().getDecorView()).contains("适应性培训"));
    }

    /** A failing URL is tried three times before onFailure; the count then starts again, so a
     * later failing request is tried three times too. */
    @Test
    public void failingRequestIsTriedThreeTimesEachTime() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 takes any free port. Each request is counted and answered with status 500 and no
        // body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            String url = "http://127.0.0.1:" + failing.getAddress().getPort() + "/x";
            AtomicInteger failures = new AtomicInteger();
            HttpRequester.ResultCallback callback = new HttpRequester.ResultCallback() {
                @Override
                public void onSuccess(String result, int tag) {
                    throw new AssertionError("succeeded: " + result);
                }

                @Override
                public void onFailure() {
                    failures.incrementAndGet();
                }
            };
            HttpRequester.getInstance().requestWithRetry(app, url, 0, callback);
            // A single onFailure arrives only after three hits.
            waitUntil(() -> failures.get() == 1);
            assertEquals(3, hits.get());
            // attemptCount is back to 0 after the failure, so the next request starts a fresh
            // count.
            assertEquals(0, HttpRequester.attemptCount);

            HttpRequester.getInstance().requestWithRetry(app, url, 0, callback);
            waitUntil(() -> failures.get() == 2);
            // The second request adds three more hits, making six.
            assertEquals(6, hits.get());
        } finally {
            failing.stop(0);
        }
    }
}
