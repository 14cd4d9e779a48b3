/*
 * Checks the normal start: once the splash has started MainActivity it is finishing, and the home
 * page it opens shows the training entry.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.Others.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start. */
public class StartTest extends AppTest {

    @Test
    public void splashOpensTheHomePage() {
        Activity splash = start(SplashActivity.class, new Intent());
        // The splash decides asynchronously, so this polls until an activity has been started.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The started intent is built by hand, since Robolectric does not launch it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(text(main.getWindow().getDecorView()).contains("适应性培训"));
    }
}
