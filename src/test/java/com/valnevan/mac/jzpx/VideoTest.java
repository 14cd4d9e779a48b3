/*
 * Plays course and open-class videos on Robolectric's media player shadow, registering each video
 * URL with a duration before an activity opens it, then checks what the players report to the
 * server and show to the user. Time moves in two ways: play() advances the main looper's clock so
 * the players and their timers progress, while serverShows() polls the server with real sleeps and
 * never moves that clock, so uploads from other threads can land. openMovie follows a list link
 * through the WebViewClient into GKmovie and waits until its IjkVideoView plays.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.SeekBar;

import app.gk.ui.GkFragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.OpenClass.Activity.GKKActivity;
import com.valnevan.mac.jzpx.Pages.OpenClass.Activity.GKmovie;
import com.valnevan.mac.jzpx.Pages.Others.Movie;
import com.valnevan.mac.jzpx.Pages.Train.Activity.PeixunXX;
import com.valnevan.mac.jzpx.Widget.Video.IjkVideoView;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The course video (Movie) and the open classes (GKKActivity, GkFragment, GKmovie). */
public class VideoTest extends AppTest {
    /**
     * Class C001's page for student s1; tests read it both for course links and to see what the
     * server recorded.
     */
    private static final String CLASS_PAGE = "SWEBMB/OppleAPI/classinfo_PG.aspx?stu_no=s1&clsno=C001";
    /**
     * The open-class list loaded by both GKKActivity and GkFragment; its gkplay links lead to
     * GKmovie.
     */
    private static final String GK_LIST = "swebmb/OppleAPI/gkCaiList_PG.aspx";

    /**
     * The 160 s video resumed at 95 s plays 60 s in six steps, then 6 s more take it to 161 s,
     * past its end, which brings the replay dialog; after replay the reported position counts from
     * 0 again.
     */
    @Test
    public void movieResumesReportsStudyAndOffersReplay() throws Exception {
        loggedInAs("s1", "111111");
        String link = link(get(CLASS_PAGE), "CaiStudy.aspx?cai_No=K101");
        assertTrue(link.contains("stime=95&"));
        // Without this registration the player cannot open the URL, which is what the K102 test
        // below depends on.
        video("video/k101.mp4", 160);
        PeixunXX page = start(PeixunXX.class, new Intent().putExtra("cls_no", "C001"));
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, api + "SWEBMB/OppleAPI/" + link));
        Movie movie = (Movie) follow(page);

        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogText().contains("你要从上次退出的时间继续学习吗"));
        click(ShadowDialog.getLatestDialog(), "继续学习");
        // The position goes to the server every 10 s, from 95 s on (the player's clock may lag a
        // millisecond, so 104 s is as good as 105 s); a minute of study after 60 s.
        for (int second = 105; second <= 155; second += 10) {
            play(10);
            // At second = 105 the pattern is stime=(104|105)&url=~/video/k101.mp4; the regex also
            // pins the video path the position is stored against.
            serverShows(CLASS_PAGE, "stime=(" + (second - 1) + "|" + second + ")&url=~/video/k101.mp4");
        }
        serverShows(CLASS_PAGE, "已学 3/2 分钟");

        // Six more seconds take the clock from 155 s past the 160 s end, so the completion dialog
        // is showing.
        play(6);
        assertTrue(dialogText().contains("课件播放完毕，是否重新播放？"));
        click(ShadowDialog.getLatestDialog(), "重新播放");
        play(10);
        serverShows(CLASS_PAGE, "stime=(9|10)&url=~/video/k101.mp4");
        // Replaying must keep Movie running rather than letting it close on completion.
        assertFalse(movie.isFinishing());
    }

    @Test
    public void aCourseVideoThatCannotOpenReportsTheFailure() throws Exception {
        loggedInAs("s1", "111111");
        PeixunXX page = start(PeixunXX.class, new Intent().putExtra("cls_no", "C001"));
        // k102.mp4 is not known to the media player: it fails to open.
        String link = link(get(CLASS_PAGE), "CaiStudy.aspx?cai_No=K102");
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, api + "SWEBMB/OppleAPI/" + link);
        follow(page);
        // waitUntil keeps advancing the clock until the latest toast holds the failure text.
        waitUntil(() -> "播放失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens GKKActivity from the main screen's pg view, plays G1 and presses back; handing
     * GKmovie's result to the list must leave the list URL loaded in its WebView.
     */
    @Test
    public void openClassPlaysAndTheListReloadsOnReturn() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.pg).performClick();
        GKKActivity list = (GKKActivity) follow(main);
        assertEquals(api + GK_LIST, shadowOf(list.webView).getLastLoadedUrl());

        GKmovie movie = openMovie(list, list.webView, "G1", "video/gk1.mp4");
        movie.findViewById(R.id.back).performClick();
        assertTrue(movie.isFinishing());
        // receiveResult delivers onActivityResult to the list with the request intent and whatever
        // result code GKmovie set, as the system would after GKmovie finishes.
        shadowOf(list).receiveResult(movie.getIntent(), shadowOf(movie).getResultCode(), null);
        assertEquals(api + GK_LIST, shadowOf(list.webView).getLastLoadedUrl());
    }

    /**
     * The first video's bar is enabled, and a drag to 500 of 1000 on a 60 s video lands at 30 s;
     * the second video's bar is disabled and the same drag leaves the position at 0.
     */
    @Test
    public void openClassSeeksOnlyInMode1() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        main.findViewById(R.id.gongkaike).performClick();
        GkFragment page = (GkFragment) page(main);
        assertEquals(api + GK_LIST, shadowOf(page.webView).getLastLoadedUrl());

        GKmovie seekable = openMovie(main, page.webView, "G1", "video/gk1.mp4");
        assertTrue(seekable.findViewById(R.id.seekBar).isEnabled());
        assertEquals(30, positionAfterDragTo(seekable, 500));
        seekable.findViewById(R.id.back).performClick();
        shadowOf(main).receiveResult(seekable.getIntent(), shadowOf(seekable).getResultCode(), null);
        assertEquals(api + GK_LIST, shadowOf(page.webView).getLastLoadedUrl());

        GKmovie fixed = openMovie(main, page.webView, "G2", "video/gk2.mp4");
        assertFalse(fixed.findViewById(R.id.seekBar).isEnabled());
        assertEquals(0, positionAfterDragTo(fixed, 500));
        // The bar goes on showing the playing position.
        play(2);
        // Two seconds of a 60 s video is about 33 of 1000, under the 100 bound, while a bar left
        // at the dragged 500 would fail it.
        assertTrue(((SeekBar) fixed.findViewById(R.id.seekBar)).getProgress() < 100);
    }

    @Test
    public void openClassKeepsItsWindowFlagsAcrossRotation() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.pg).performClick();
        GKKActivity list = (GKKActivity) follow(main);
        GKmovie movie = openMovie(list, list.webView, "G1", "video/gk1.mp4");
        // Called directly, so the activity is not recreated and only its own configuration handler
        // changes the window flags.
        movie.onConfigurationChanged(orientation(movie, Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(KEEP_ON | FULLSCREEN, movie.getWindow().getAttributes().flags & (KEEP_ON | FULLSCREEN));
        movie.onConfigurationChanged(orientation(movie, Configuration.ORIENTATION_PORTRAIT));
        assertEquals(KEEP_ON, movie.getWindow().getAttributes().flags & (KEEP_ON | FULLSCREEN));
    }

    @Test
    public void anOpenClassVideoWithAChineseNameOpens() {
        // The registered URL is percent-encoded while urlStr carries the raw Chinese name, so
        // playback starts only if GKmovie encodes the file name before opening it.
        video("video/" + Uri.encode("职业素养") + ".mp4", 60);
        GKmovie movie = start(GKmovie.class, new Intent().putExtra("urlStr", api + "swebmb/OppleAPI/gkplay.aspx?id=G3&t=x&f=~/video/职业素养.mp4&m=1"));
        IjkVideoView video = movie.findViewById(R.id.video_view);
        waitUntil(video::isPlaying);
    }

    @Test
    public void openClassPageLeftWhileLoadingOutlivesItsTimeout() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.gongkaike).performClick();
        GkFragment page = (GkFragment) page(main);
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, api + GK_LIST, null);
        main.findViewById(R.id.shouye).performClick();
        // The page's watchdog sleeps 30 s of wall-clock time; an interrupt ends the wait at once.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Swapped so an exception on the watchdog thread is recorded instead of lost; the finally
        // restores the previous handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The watchdog is found by a GkFragment frame in its stack; join waits until the
            // interrupted thread has ended, so any crash is already in crashes before the check.
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (Arrays.toString(t.getValue()).contains(GkFragment.class.getName())) {
                    t.getKey().interrupt();
                    t.getKey().join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    private static final int KEEP_ON = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    private static final int FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;

    private static Configuration orientation(Activity activity, int orientation) {
        // A copy of the current configuration with only the orientation changed, the form
        // onConfigurationChanged receives on a rotation.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        return config;
    }

    /** Opens the list's link to {@code id} as the list's WebView would, and plays it in GKmovie. */
    private GKmovie openMovie(Activity from, WebView web, String id, String path) throws IOException {
        // The trailing & in the search keeps id G1 from matching a longer id such as G10; the href
        // found is relative to swebmb/OppleAPI/.
        String link = api + "swebmb/OppleAPI/" + link(get(GK_LIST), "gkplay.aspx?id=" + id + "&");
        // Sixty seconds, so progress 500 of 1000 in positionAfterDragTo corresponds to 30 s.
        video(path, 60);
        // Other links load in the list's WebView; a video opens in GKmovie and the list stays.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, api + GK_LIST));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        GKmovie movie = (GKmovie) follow(from);
        IjkVideoView video = movie.findViewById(R.id.video_view);
        // Moves the clock past the preparation delay; returning earlier would leave isPlaying
        // false for the callers' checks.
        waitUntil(video::isPlaying);
        return movie;
    }

    /** Drags the seek bar to {@code progress} of 1000 and gives the position then, in seconds. */
    private int positionAfterDragTo(GKmovie movie, int progress) {
        SeekBar bar = movie.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Driven by hand in the order a finger drag delivers (start, change with fromUser true,
        // stop), since setProgress alone would report fromUser false.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        // Runs anything the stop handler posted before the position is read.
        idle();
        // Milliseconds to whole seconds by integer division, so 30000 ms gives 30.
        return ((IjkVideoView) movie.findViewById(R.id.video_view)).getCurrentPosition() / 1000;
    }

    private void video(String path, int seconds) {
        // Duration in milliseconds plus a 500 ms preparation delay, so prepare completes only once
        // the looper clock moves past it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api + path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 500));
    }

    private void play(int seconds) {
        // The shadow player's position and the activities' timers follow this clock, not wall
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits, without moving the app's clock, until the server's page shows {@code regex}. */
    private void serverShows(String page, String regex) throws Exception {
        Pattern expected = Pattern.compile(regex);
        String body = "";
        // At most 100 polls 50 ms apart, about 5 s of wall time; body starts empty, so the first
        // pass always fetches, and the last body fetched goes into the failure message.
        for (int i = 0; i < 100 && !expected.matcher(body).find(); i++) {
            Thread.sleep(50);
            body = get(page);
        }
        assertTrue(regex + " not in " + body, expected.matcher(body).find());
    }
}
