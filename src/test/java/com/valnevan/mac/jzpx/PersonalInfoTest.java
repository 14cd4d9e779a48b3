/*
 * Drives the personal-info screen of MainActivity against the running test server through
 * AppTest's helpers: loggedInAs stores a login, startMain opens the home page, waitUntil polls,
 * dialogText reads the HUD, and follow or start builds the next activity. Each test opens the
 * profile from the menu, then checks what it shows, what the edit and password pages do, or which
 * asset the agreement buttons load. Where data changes, the result is checked twice: on screen,
 * and again on the server through get. A change that only updated the UI would therefore fail.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.ActivityXY;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.ChangeInfo;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.ChangePSW;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Personal info, its edit and password pages, and the agreement pages. */
public class PersonalInfoTest extends AppTest {

    @Test
    public void profileShowsAndChangeInfoSavesTheEdit() throws Exception {
        // openPersonalInfo returns only after the profile's asynchronous load has put the name on
        // screen, so the checks below see loaded data.
        MainActivity main = openPersonalInfo();
        String page = text(main.getWindow().getDecorView());
        assertTrue(page, page.contains("本科") && page.contains("1990-05-12") && page.contains("人力资源部"));

        // The edit page is opened for a result. Robolectric records the intent but never launches
        // it, so the test takes the intent from the shadow and builds ChangeInfo itself.
        main.findViewById(R.id.xgxx).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChangeInfo.class.getName(), asked.intent.getComponent().getClassName());
        ChangeInfo change = start(ChangeInfo.class, asked.intent);
        assertEquals("张伟", ((TextView) change.findViewById(R.id.stuname)).getText().toString());
        ((EditText) change.findViewById(R.id.studept)).setText("研发&测试部");
        ((EditText) change.findViewById(R.id.stuaddr)).setText("上海市徐汇区1号");
        change.findViewById(R.id.commit).performClick();
        // The result code and intent are read from the shadow below. Waiting for isFinishing
        // ensures commit has finished saving and has set both.
        waitUntil(change::isFinishing);

        // Hands the edit page's result back to main the way the system would. Without this, main
        // never refreshes the profile.
        shadowOf(main).receiveResult(asked.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        idle();
        page = text(main.getWindow().getDecorView());
        assertTrue(page, page.contains("研发&测试部") && page.contains("上海市徐汇区1号") && page.contains("张伟"));
        // The server record must hold both edits and still keep the untouched education field. The
        // department, which contains an ampersand, must reach the server intact.
        String held = get("SWEBMB/OppleAPI/myinfo_API.aspx?type=getstu&stu_no=s1");
        assertTrue(held, held.contains("研发&测试部") && held.contains("上海市徐汇区1号") && held.contains("本科"));
    }

    @Test
    public void changePasswordRefusesBadInputThenChangesIt() throws Exception {
        MainActivity main = openPersonalInfo();
        main.findViewById(R.id.xgmm).performClick();
        ChangePSW psw = (ChangePSW) follow(main);
        assertEquals("s1", ((TextView) psw.findViewById(R.id.zhtv)).getText().toString());

        // Each bad input is refused with its own HUD label: new password equal to the old one,
        // confirmation that differs, a space in the new password, and a wrong old password.
        assertEquals("新旧密码不能相同", submit(psw, "111111", "111111", "111111"));
        assertEquals("您输入的两次密码不一致，请修改后重新提交", submit(psw, "111111", "abc123", "abc124"));
        assertEquals("新密码不能包含空格，请重新输入", submit(psw, "111111", "abc 123", "abc 123"));
        assertEquals("修改失败，请检查你的原密码是否正确", submit(psw, "000000", "abc123", "abc123"));
        // After the four refusals, the old password must still log in, so none of them changed
        // anything on the server.
        assertTrue(get("SWEBMB/PortalAPI/ChkStuLogin_API.aspx?stu_no=s1&psd=111111").contains("\"errcode\":\"0\""));

        // A successful change also writes the changepsd flag to userinfo. SplashTest shows that a
        // set flag clears the stored login on the next start.
        assertEquals("修改成功，下次登陆请使用新密码", submit(psw, "111111", "zq#2024", "zq#2024"));
        assertEquals("changepsd", app.getSharedPreferences("userinfo", 0).getString("changepsd", ""));
        waitUntil(psw::isFinishing);
        // The query encodes '#' as %23; without this the rest would be read as a URL fragment and
        // the password cut short.
        assertTrue(get("SWEBMB/PortalAPI/ChkStuLogin_API.aspx?stu_no=s1&psd=zq%232024").contains("\"errcode\":\"0\""));
        assertTrue(get("SWEBMB/PortalAPI/ChkStuLogin_API.aspx?stu_no=s1&psd=111111").contains("\"errcode\":\"1\""));
    }

    @Test
    public void anErrorPageForTheProfileShowsAFailureAndRefusesTheEdit() throws Exception {
        // A stored name the server doesn't know: it answers with its error page.
        app.getSharedPreferences("userinfo", 0).edit().putString("name", "s9").commit();
        // Stores s9, a name the server does not know, so the profile request gets the error page.
        MainActivity main = startMain();
        main.findViewById(R.id.geren).performClick();
        waitUntil(() -> dialogText().contains("获取信息失败"));
        // Waiting for the HUD to clear first means the failure text at the final assertion must
        // come from the edit click, not from the profile load.
        waitUntil(() -> dialogText().isEmpty());
        main.findViewById(R.id.xgxx).performClick();
        // The edit page must not open when the profile failed to load.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertTrue(dialogText().contains("获取信息失败"));
    }

    @Test
    public void agreementAndPrivacyOpenTheirAssets() throws Exception {
        MainActivity main = openPersonalInfo();
        checkPage(main, R.id.btnyhxy, "服务协议", "agreement.html");
        checkPage(main, R.id.btnyszc, "隐私政策", "privacy.html");
    }

    private MainActivity openPersonalInfo() throws Exception {
        loggedInAs("s1", "111111");
        MainActivity main = startMain();
        main.findViewById(R.id.geren).performClick();
        waitUntil(() -> "张伟".contentEquals(((TextView) main.findViewById(R.id.stuname)).getText()));
        return main;
    }

    /** Fills the three fields, submits, and gives the label of the HUD that settles. */
    private String submit(ChangePSW psw, String old, String now, String confirm) {
        ((EditText) psw.findViewById(R.id.mmtv)).setText(old);
        ((EditText) psw.findViewById(R.id.xmmtv)).setText(now);
        ((EditText) psw.findViewById(R.id.qrmmtv)).setText(confirm);
        psw.findViewById(R.id.commit).performClick();
        // The HUD first shows the progress label. Only a different non-empty label is the settled
        // result.
        waitUntil(() -> !dialogText().isEmpty() && !dialogText().equals("正在修改..."));
        return dialogText();
    }

    private void checkPage(MainActivity main, int button, String title, String asset) throws Exception {
        main.findViewById(button).performClick();
        Activity page = follow(main);
        assertTrue(page instanceof ActivityXY);
        // The agreement page shows the given title and loads the asset's file URL into its
        // WebView.
        assertTrue(text(page.getWindow().getDecorView()).contains(title));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = app.getAssets().open(asset)) {
            // Reading one byte proves the asset exists in the app's assets and is not empty.
            assertTrue(in.read() >= 0);
        }
    }
}
