/*
 * Exercises the training list fragment, the class page and the class address book from a logged-in
 * session, checking both what is shown and which list requests reach the server. openList routes
 * the app's OkHttpUtils client through an interceptor that records the paging part of every
 * clslist_API request into asked, then opens the list from the main screen and waits for its
 * refresh to stop. Each test reads asked to tell which page indices were fetched. Pull gestures on
 * the refresh layout drive paging: a pull up after scrolling to the last row asks for the next
 * page, and a pull down at the top reloads page 0.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import app.base.DividerItemDecoration;
import app.training.ui.TrainingListFragment;

import com.valnevan.mac.jzpx.Pages.Examination.Activity.KaoshiLianxiJilu;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.Others.Movie;
import com.valnevan.mac.jzpx.Pages.Train.Activity.PeixunXX;
import com.valnevan.mac.jzpx.Pages.Train.Activity.TongXunLu;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** My training list (paging, cache), the class page and the class's address book. */
public class TrainingTest extends AppTest {

    /** The paging part (P_Size, P_Index) of each list request the app sent. */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Test
    public void listPagesRefreshesAndOpensClassAndAddressBook() throws Exception {
        loggedInAs("s1", "111111");
        TrainingListFragment list = openList();
        String shown = text(list.rootView);
        assertTrue(shown, shown.contains("2024年新员工入职培训") && shown.contains("安全生产专题培训"));
        // Exactly one entry, so opening the list sends a single request, for the first page only.
        assertEquals(List.of("P_Size=10&P_Index=0"), asked);

        // Pull up at the end: page 1 is past the end, nothing is added.
        list.recyclerView.scrollToPosition(2);
        idle();
        pull(list.refreshLayout, 300, -250);
        // Waiting on pageIndex rather than on asked makes the assertions below run after the reply
        // was applied, not merely after the request was sent.
        waitUntil(() -> list.pageIndex == 2);
        assertEquals("P_Size=10&P_Index=1", asked.get(1));
        assertEquals(3, list.courses.size());

        // Pull down: page 0 again, replacing the list.
        list.recyclerView.scrollToPosition(0);
        idle();
        pull(list.refreshLayout, 20, 250);
        // Both conditions are needed: asked.size() == 3 proves the reload was sent, and pageIndex
        // back at 1 proves its reply was applied, since pageIndex was already 2 before the pull.
        waitUntil(() -> asked.size() == 3 && list.pageIndex == 1);
        assertEquals("P_Size=10&P_Index=0", asked.get(2));
        assertEquals(3, list.courses.size());

        View row = list.recyclerView.getLayoutManager().findViewByPosition(1);
        row.performClick();
        // getNextStartedActivity takes the intent off the queue, so the follow call below sees
        // only the intent started by the address-book button.
        Intent page = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(PeixunXX.class.getName(), page.getComponent().getClassName());
        assertEquals("C002", page.getStringExtra("cls_no"));

        row.findViewById(R.id.stuListbtn).performClick();
        TongXunLu book = (TongXunLu) follow(list.getActivity());
        String url = shadowOf(book.webView).getLastLoadedUrl();
        assertEquals(api + "swebmb/Class/StuMessageList.aspx?clsno=C002", url);
        // The shadow WebView only records URLs, so the member list is fetched again through the
        // test's own session and checked as the server returns it.
        String members = get(url.substring(api.length()));
        assertTrue(members, members.contains("张伟") && members.contains("李娜") && !members.contains("王芳"));
    }

    @Test
    public void aLaterStartTakesTheCachedListOnlyWithItsPageIndex() throws Exception {
        loggedInAs("s1", "111111");
        // This first run leaves three courses and a page index of 2 behind in the cache.
        TrainingListFragment first = openList();
        first.recyclerView.scrollToPosition(2);
        idle();
        pull(first.refreshLayout, 300, -250);
        waitUntil(() -> first.pageIndex == 2);

        // Both cached: the list and the page index come back, nothing is asked until a pull up.
        asked.clear();
        TrainingListFragment later = openList();
        assertTrue(asked.isEmpty());
        assertEquals(3, later.courses.size());
        assertTrue(text(later.rootView).contains("2024年新员工入职培训"));
        later.recyclerView.scrollToPosition(2);
        idle();
        pull(later.refreshLayout, 300, -250);
        // pageIndex continues from the cached 2, so the pull up asks for index 2 rather than
        // starting again from 0.
        waitUntil(() -> later.pageIndex == 3);
        assertEquals(List.of("P_Size=10&P_Index=2"), asked);

        // The list without its index, or the index without its list: a fresh load from page 0.
        for (String key : new String[] {"pxindex", "pxlist"}) {
            // Each pass removes one key before reopening; every pass must end with a single page-0
            // request, pageIndex 1 and three courses.
            MyApp.getDatabase().remove(key);
            asked.clear();
            TrainingListFragment fresh = openList();
            assertEquals(List.of("P_Size=10&P_Index=0"), asked);
            assertEquals(1, fresh.pageIndex);
            assertEquals(3, fresh.courses.size());
        }
    }

    @Test
    public void eachRowKeepsRoomBelowItForItsDivider() throws Exception {
        loggedInAs("s1", "111111");
        TrainingListFragment list = openList();
        RecyclerView.LayoutManager rows = list.recyclerView.getLayoutManager();
        View row = rows.findViewByPosition(0);
        // Index 0 assumes the divider is the first decoration added to the list.
        DividerItemDecoration divider = (DividerItemDecoration) list.recyclerView.getItemDecorationAt(0);
        assertEquals(divider.divider.getIntrinsicHeight(), rows.getBottomDecorationHeight(row));
        assertEquals(0, rows.getRightDecorationWidth(row));
    }

    /**
     * Feeds links from the class page's HTML to the WebViewClient: course and exam links return
     * true and start Movie or KaoshiLianxiJilu with the full URL as urlStr, while both selection
     * lists and the class page itself stay in the WebView and only change the title bar text.
     */
    @Test
    public void classPageOpensCoursesAndExamsAndTitlesTheSelectionPages() throws Exception {
        loggedInAs("s1", "111111");
        PeixunXX page = start(PeixunXX.class, new Intent().putExtra("cls_no", "C001"));
        WebView web = page.webView;
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(api + "SWEBMB/OppleAPI/classinfo_PG.aspx?stu_no=s1&clsno=C001", url);
        String html = get(url.substring(api.length()));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // link() returns hrefs relative to this folder, so each one is prefixed before being
        // handed to the client.
        String folder = api + "SWEBMB/OppleAPI/";

        String course = folder + link(html, "CaiStudy");
        assertTrue(course, course.contains("cai_No=K101") && course.contains("stime=95"));
        assertTrue(client.shouldOverrideUrlLoading(web, course));
        Intent movie = shadowOf(page).getNextStartedActivity();
        assertEquals(Movie.class.getName(), movie.getComponent().getClassName());
        assertEquals(course, movie.getStringExtra("urlStr"));

        String exam = folder + link(html, "mytestinfo_PG");
        assertTrue(client.shouldOverrideUrlLoading(web, exam));
        Intent test = shadowOf(page).getNextStartedActivity();
        assertEquals(KaoshiLianxiJilu.class.getName(), test.getComponent().getClassName());
        assertEquals(exam, test.getStringExtra("urlStr"));

        assertFalse(client.shouldOverrideUrlLoading(web, folder + link(html, "SelectCai_BXList")));
        assertTrue(text(page.titleBar).contains("必修课选课中心"));
        assertFalse(client.shouldOverrideUrlLoading(web, folder + link(html, "SelectCai_XXList")));
        assertTrue(text(page.titleBar).contains("选修课选课中心"));
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        assertTrue(text(page.titleBar).contains("培训课详情"));

        // The server's error page: the class page is loaded instead of it.
        web.loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(web, api + "SWEBMB/GenericErrorPage.aspx"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private TrainingListFragment openList() {
        // Built from MyApp.httpClient so the list requests keep the session cookies; asked is a
        // CopyOnWriteArrayList because OkHttp may run the interceptor off the test thread.
        OkHttpUtils.initClient(MyApp.httpClient.newBuilder().addInterceptor(chain -> {
            String url = chain.request().url().toString();
            if (url.contains("clslist_API")) {
                // Keeps only the text from P_Size on, for example P_Size=10&P_Index=0, so
                // assertions ignore the host and the rest of the query.
                asked.add(url.substring(url.indexOf("P_Size")));
            }
            return chain.proceed(chain.request());
        }).build());
        MainActivity main = startMain();
        main.findViewById(R.id.peixun).performClick();
        // The idle lets the fragment transaction from the click commit before the fragment is
        // looked up by its tag.
        idle();
        TrainingListFragment list = (TrainingListFragment) main.getSupportFragmentManager().findFragmentByTag("peixun");
        // Returns only after the first load, or the cache restore, has ended the refresh spinner,
        // so callers can read asked and courses at once.
        waitUntil(() -> !list.refreshLayout.isRefreshing());
        return list;
    }
}
