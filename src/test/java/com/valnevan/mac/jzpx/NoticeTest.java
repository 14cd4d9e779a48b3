/*
 * Tests notices: the NoticeFragment and NotiActivity lists, the PeixunNotiXXWeb page for one
 * notice, FileDownloader, and the "notification_clicked" broadcast that opens a downloaded file.
 * The page's DownloadListener is called directly with the server's Content-Disposition. A download
 * asks for storage permission first, saves the file under AppUtils.getDownloadDir, starts an
 * ACTION_VIEW intent and closes its HUD, and the HUD also closes on failure. Other tests cover a
 * refused list, clicks during a refresh, a failed page load, a missing attachment, names outside
 * the download folder and a body without a length. Heard records listener calls from any thread.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import app.common.AppUtils;
import app.common.FileDownloader;
import app.notice.ui.NoticeFragment;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.Notification.Activity.NotiActivity;
import com.valnevan.mac.jzpx.Pages.Notification.Activity.PeixunNotiXXWeb;
import com.valnevan.mac.jzpx.Utils.kprogresshud.KProgressHUD;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Notices, their attachment download and the receiver that opens a downloaded file. */
public class NoticeTest extends AppTest {

    @Test
    public void noticeAttachmentDownloadsAfterThePermissionAndOpens() throws IOException {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        NoticeFragment notices = openNotices(main);
        RecyclerView list = notices.recyclerView;
        // Scrolling to row 9 and pulling up loads the next page, taking the list from 10 notices
        // to 12.
        list.scrollToPosition(9);
        idle();
        pull(notices.refreshLayout, 300, -200);
        waitUntil(() -> notices.notices.size() == 12);

        list.scrollToPosition(0);
        idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        PeixunNotiXXWeb page = (PeixunNotiXXWeb) follow(main);
        assertEquals(api + "SWEBMB/OppleAPI/MyNewsInfo_API.aspx?&msg_id=101", shadowOf(page.webView).getLastLoadedUrl());

        // The page's attachment link, and the header the server sends with the file.
        String link = get("SWEBMB/OppleAPI/MyNewsInfo_API.aspx?&msg_id=101").replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // The link is relative, so it is resolved against the OppleAPI folder.
        String fileUrl = api + "SWEBMB/OppleAPI/" + link;
        String disposition;
        // The header is read with a plain GET through the app's own client; try-with-resources
        // closes the response.
        try (Response head = MyApp.httpClient.newCall(new Request.Builder().url(fileUrl).build()).execute()) {
            disposition = head.header("Content-Disposition");
        }
        // Without the storage permission, the call only shows a request for it and starts nothing.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(fileUrl, "", disposition, "application/octet-stream", 0);
        assertTrue(dialogText().contains("请授予存储权限"));
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(page.webView).getDownloadListener().onDownloadStart(fileUrl, "", disposition, "application/octet-stream", 0);
        // The latest dialog right after the call is this download's HUD, which must be closed once
        // the file is in.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("正在下载..."));
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The saved name plan2024.txt comes from the disposition header, not from the URL's path.
        File file = new File(AppUtils.getDownloadDir(page), "plan2024.txt");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(file), opened.getData());
        assertEquals("2024年度培训计划：一季度入职培训，二季度安全生产培训。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(hud.isShowing());

        // With the server down the download fails, and its progress HUD closes.
        server.stop();
        shadowOf(page.webView).getDownloadListener().onDownloadStart(fileUrl, "", disposition, "application/octet-stream", 0);
        // The HUD is captured before the wait, so the test checks that this download's own HUD
        // closes after 下载失败.
        Dialog failing = ShadowDialog.getLatestDialog();
        waitUntil(() -> dialogText().contains("下载失败"));
        assertFalse(failing.isShowing());
    }

    @Test
    public void aNoticeListTheServerCannotGiveEndsItsRefreshWithAMessage() throws IOException {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        // An errcode of 1 counts as a failure: the message is shown and the refresh indicator is
        // turned off, so the list does not keep spinning.
        answer("myNewslist_API", "{\"errcode\":\"1\",\"errmsg\":\"系统错误\"}");
        main.findViewById(R.id.tongzhitonggao).performClick();
        idle();
        NoticeFragment notices = (NoticeFragment) main.getSupportFragmentManager().findFragmentByTag("tongzhitonggao");
        waitUntil(() -> dialogText().contains("获取培训动态列表失败，请稍后再试"));
        assertFalse(notices.refreshLayout.isRefreshing());
    }

    @Test
    public void rowsARefreshClearsOpenNothingWhileItRuns() throws IOException {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        NoticeFragment notices = openNotices(main);
        RecyclerView list = notices.recyclerView;
        // The row view is taken before the refresh starts, and clicking it while the refresh runs
        // must start nothing. The list then fills again with 10 notices.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        notices.refreshLayout.autoRefresh();
        row.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitUntil(() -> notices.notices.size() == 10);

        // NotiActivity's own list follows the same rule, with its refresh started through
        // refreshLayout2.
        Activity noti = start(NotiActivity.class, new Intent());
        RecyclerView rows = noti.findViewById(R.id.contentList);
        waitUntil(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        ((PullRefreshLayout) noti.findViewById(R.id.refreshLayout2)).autoRefresh();
        first.performClick();
        assertNull(shadowOf(noti).getNextStartedActivity());
    }

    @Test
    public void aNoticePageThatFailsKeepsItsRetryOverlay() {
        PeixunNotiXXWeb page = start(PeixunNotiXXWeb.class, new Intent().putExtra("msg_id", "101"));
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // The error comes before onPageFinished for the same URL, and the retry overlay must stay
        // visible even though the page then reports finished.
        client.onReceivedError(page.webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", page.url);
        client.onPageFinished(page.webView, page.url);
        assertEquals(View.VISIBLE, page.overlayLayout.getVisibility());
    }

    @Test
    public void anAttachmentWithAQuotedNameIsSavedUnderThatName() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PeixunNotiXXWeb page = start(PeixunNotiXXWeb.class, new Intent().putExtra("msg_id", "101"));
        String link = get("SWEBMB/OppleAPI/MyNewsInfo_API.aspx?&msg_id=101").replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Here the disposition gives the name in quotes, and the file must be saved as
        // plan2024.txt without them.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(api + "SWEBMB/OppleAPI/" + link, "",
                "attachment; filename=\"plan2024.txt\"", "text/plain", 0);
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(Uri.fromFile(new File(AppUtils.getDownloadDir(page), "plan2024.txt")), shadowOf(page).getNextStartedActivity().getData());
    }

    @Test
    public void loggedOutNoticesOpenAndAMissingAttachmentClosesThePage() {
        MainActivity main = startMain();
        main.findViewById(R.id.gk).performClick();
        Activity noti = follow(main);
        assertEquals(NotiActivity.class, noti.getClass());
        RecyclerView list = noti.findViewById(R.id.contentList);
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null && text(list).contains("清明节放假安排"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        PeixunNotiXXWeb page = (PeixunNotiXXWeb) follow(noti);
        assertEquals(api + "SWEBMB/OppleAPI/MyNewsInfo_API.aspx?&msg_id=102", shadowOf(page.webView).getLastLoadedUrl());

        WebView web = page.webView;
        // The FileNotFound page shows 参数错误, and the notice page then finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, api + "SWEBMB/FileNotFound.aspx");
        assertTrue(dialogText().contains("参数错误"));
        waitUntil(page::isFinishing);
    }

    @Test
    public void receiverOpensADownloadedFileAndRefusesNamesOutsideTheFolder() throws IOException {
        File dir = new File(AppUtils.getDownloadDir(app));
        File inside = new File(dir, "plan2024.txt");
        // inside is in the download folder and outside is in its parent, which is where a name
        // starting with ../ would lead.
        File outside = new File(dir.getParentFile(), "secret.txt");
        Files.write(inside.toPath(), "plan".getBytes());
        Files.write(outside.toPath(), "secret".getBytes());

        // A plain name that stays inside the folder opens with ACTION_VIEW, and its canonical path
        // matches the written file.
        clicked("plan2024.txt");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(inside.getCanonicalPath(), new File(opened.getData().getPath()).getCanonicalPath());

        // A ../ name would leave the folder, so no activity starts.
        clicked("../secret.txt");
        assertNull(shadowOf(app).getNextStartedActivity());
        // An absolute name is read inside the folder, so the file outside it is never opened.
        clicked(outside.getAbsolutePath());
        Intent absolute = shadowOf(app).getNextStartedActivity();
        // Either nothing starts or the opened path is inside the folder. Comparing canonical paths
        // with a trailing separator keeps a sibling folder whose name starts the same way from
        // passing.
        assertTrue(absolute == null || new File(absolute.getData().getPath()).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator));
    }

    /** FileDownloader sends one request, reports the end of a body sent without a length, and
     * download() closes its HUD when the file is in and when the request fails. */
    @Test
    public void fileDownloaderFetchesOnceReportsTheEndAndClosesItsHud() throws Exception {
        // hits counts requests, so a single download must reach the server exactly once.
        AtomicInteger hits = new AtomicInteger();
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, 0); // no length: the body goes in chunks
            ex.getResponseBody().write("附件内容".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        files.start();
        // Binding to port 0 let the system choose a free port, which is read back here.
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/plan.txt";
        String dir = AppUtils.getDownloadDir(app);
        try {
            Heard plain = new Heard();
            // startDownload takes the folder and file name directly and shows no HUD. The test
            // waits for onComplete because the listener may be called from another thread.
            FileDownloader.getInstance().startDownload(app, url, dir, "plain.txt", plain);
            waitUntil(() -> plain.file != null);
            assertEquals(1, hits.get());
            assertEquals("附件内容", new String(Files.readAllBytes(plain.file.toPath()), StandardCharsets.UTF_8));
            // With no length there is no exact percentage, yet every reported value must stay
            // within 0 to 100.
            for (int progress : plain.progress) {
                assertTrue("progress " + progress, progress >= 0 && progress <= 100);
            }

            Activity activity = start(NotiActivity.class, new Intent());
            Heard shown = new Heard();
            FileDownloader.getInstance().download(activity, url, "shown.txt", shown);
            // progressHud is read right after download is called, so it is the HUD of this
            // download, shown at once and closed once the file is in.
            KProgressHUD hud = FileDownloader.getInstance().progressHud;
            assertTrue(hud.isShowing());
            waitUntil(() -> shown.file != null);
            // download needs no folder: it saves under getDownloadDir with the given name.
            assertEquals(new File(dir, "shown.txt"), shown.file);
            assertEquals("附件内容", new String(Files.readAllBytes(shown.file.toPath()), StandardCharsets.UTF_8));
            assertFalse(hud.isShowing());

            // With the file server stopped, the request fails. The test waits until onError has
            // been called and the HUD has closed, and no file is reported.
            files.stop(0);
            Heard failed = new Heard();
            FileDownloader.getInstance().download(activity, url, "failed.txt", failed);
            KProgressHUD failing = FileDownloader.getInstance().progressHud;
            waitUntil(() -> failed.error != null && !failing.isShowing());
            assertNull(failed.file);
        } finally {
            // The server is stopped again in finally so a failed assertion does not leave its port
            // bound.
            files.stop(0);
        }
    }

    /** What a FileDownloader.ProgressListener heard, from whichever thread. */
    private static class Heard implements FileDownloader.ProgressListener {
        /**
         * The list and the volatile fields let the test thread read values that a download thread
         * writes, without locking.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile File file;
        volatile Exception error;

        @Override
        public void onProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onError(Exception e) {
            error = e;
        }

        @Override
        public void onComplete(File done) {
            file = done;
        }
    }

    /** Opens 通知公告 from the left menu and waits until its first row is shown. */
    private NoticeFragment openNotices(MainActivity main) {
        main.findViewById(R.id.tongzhitonggao).performClick();
        idle();
        NoticeFragment notices = (NoticeFragment) main.getSupportFragmentManager().findFragmentByTag("tongzhitonggao");
        waitUntil(() -> notices.recyclerView.findViewHolderForAdapterPosition(0) != null
                && text(notices.recyclerView).contains("2024年度培训计划发布"));
        return notices;
    }

    private void clicked(String name) {
        // setPackage limits the broadcast to this app. idle lets the receiver run before the
        // caller checks for a started activity.
        app.sendBroadcast(new Intent("notification_clicked").setPackage(app.getPackageName()).putExtra("download", name));
        idle();
    }
}
