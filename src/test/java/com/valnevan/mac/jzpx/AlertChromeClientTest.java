/*
 * Checks that the survey page's chrome client turns JavaScript alerts and confirms into dialogs
 * and hands each button press back to the page. The test logs in, opens PeixunWJXXWeb, takes its
 * WebChromeClient and last URL from Robolectric's WebView shadow, then feeds it an alert, an
 * accepted confirm and a refused confirm in turn. All results append to one list, so its contents
 * after each step show which answers came back.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.valnevan.mac.jzpx.Pages.Questionnaire.Activity.PeixunWJXXWeb;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A page's JavaScript alert and confirm, shown as dialogs on the survey page, answer the page. */
public class AlertChromeClientTest extends AppTest {

    @Test
    public void alertAndConfirmAnswerThePage() throws Exception {
        loggedInAs("s1", "111111");
        Activity page = start(PeixunWJXXWeb.class, new Intent()
                .putExtra("title", "新员工入职培训满意度调查").putExtra("recid", "P01").putExtra("clsNo", "C001"));
        WebView web = page.findViewById(R.id.webview);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        String url = shadowOf(web).getLastLoadedUrl();
        List<Boolean> answers = new ArrayList<>();

        // The receiver appends getResult(), which is true once the result is confirmed.
        JsResult alert = new JsResult(result -> answers.add(result.getResult()));
        // True means the client shows the dialog itself rather than leaving it to the WebView.
        assertTrue(chrome.onJsAlert(web, url, "提交成功", alert));
        click(ShadowDialog.getLatestDialog(), "提交成功", "确定");
        assertEquals(List.of(true), answers);

        JsResult confirm = new JsResult(result -> answers.add(result.getResult()));
        assertTrue(chrome.onJsConfirm(web, url, "确定提交问卷吗？", confirm));
        // Runs the main looper's work due within half a second before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(ShadowDialog.getLatestDialog(), "确定提交问卷吗？", "确定");
        assertEquals(List.of(true, true), answers);

        JsResult refused = new JsResult(result -> answers.add(result.getResult()));
        assertTrue(chrome.onJsConfirm(web, url, "确定提交问卷吗？", refused));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(ShadowDialog.getLatestDialog(), "确定提交问卷吗？", "取消");
        // A refusal shows only as a cancel on the shadow; the list keeps its two entries.
        assertTrue("取消 did not cancel", shadowOf(refused).wasCancelled());
        assertEquals(List.of(true, true), answers);
    }

    /** Checks the shown dialog tells {@code message}, then presses its button {@code label}. */
    private static void click(Dialog dialog, String message, String label) {
        assertTrue(dialog.isShowing());
        String shown = text(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("温馨提示") && shown.contains(message));
        View button = findText(dialog.getWindow().getDecorView(), label);
        assertTrue("no button " + label, button instanceof Button);
        button.performClick();
        assertFalse(dialog.isShowing());
    }
}
