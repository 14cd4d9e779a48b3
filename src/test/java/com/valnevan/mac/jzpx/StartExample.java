/*
 * Launches SplashActivity under Robolectric, lets its network work run in real time while
 * advancing the main looper, and follows the first activity it starts. It then prints the visible
 * text of whichever screen it ends on: the opened activity, or the splash itself if nothing was
 * opened or it finished. Unlike the AppTest suites, it starts no server of its own and asserts
 * nothing.
 */
package com.valnevan.mac.jzpx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnevan.mac.jzpx.Pages.Others.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as the host: launches SplashActivity against the running stand-in
 * server (README: start it first), follows it into the activity it opens and prints what that
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Up to 100 rounds, stopping once an activity is started or the splash finishes. Each
        // round sleeps 50 ms of real time so background requests can progress, then runs 100 ms of
        // main-looper work, about five seconds of real time at most.
        for (int i = 0; i < 100 && next == null && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("The splash screen opened nothing; it shows:");
            print(splash.getWindow().getDecorView(), "");
            return;
        }
        // Builds whatever activity class the intent names, not a fixed one, so any screen the
        // splash chooses can be shown.
        Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(opened, next).setup().get();
        // Runs work that setup posted, so asynchronous content appears before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(main.getClass().getSimpleName() + " shows:");
        print(main.getWindow().getDecorView(), "");
    }

    /**
     * Walks the view tree depth first, printing each TextView that has text, indented two spaces
     * per level. An invisible view is skipped together with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
