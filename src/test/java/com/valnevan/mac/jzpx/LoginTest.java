/*
 * Covers Login and AddInfo. The first test logs in from the home page and checks empty and wrong
 * input, the stored "userinfo" preferences and the rebuilt home fragment. The second takes a user
 * with an incomplete profile through AddInfo and checks the saved profile and the result codes
 * that chain AddInfo back through Login. The third swaps the training server for an HTTP server
 * that returns a fixed body on the same port, and checks that neither body is taken as a
 * successful save. logIn, pick, submit and find are the shared form and dialog helpers.
 */
package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtils;

import com.valnevan.mac.jzpx.Pages.Login.Login;
import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.Pages.PersionInfo.Activity.AddInfo;

import androidx.fragment.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import server.TrainingServer;

/** Logging in, and completing the profile. */
public class LoginTest extends AppTest {

    @Test
    public void loginFromTheHomePage() {
        MainActivity main = startMain();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("shouye");
        main.findViewById(R.id.px).performClick();
        // Clicking px while logged out starts Login for a result with CODE_ONE_A. This
        // IntentForResult is reused below to deliver Login's result back to MainActivity.
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Login.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(AppUtils.CODE_ONE_A, asked.requestCode);
        Login login = start(Login.class, asked.intent);

        // Empty fields are rejected at once with a dialog, without waiting for the server.
        logIn(login, "", "");
        assertTrue(dialogText().contains("用户名不能为空"));

        logIn(login, "s1", "000000");
        // A wrong password needs the server's answer, so the dialog is awaited, and Login must
        // stay open.
        waitUntil(() -> dialogText().contains("用户名或密码错误"));
        assertFalse(login.isFinishing());

        logIn(login, "s1", "111111");
        waitUntil(login::isFinishing);
        SharedPreferences prefs = app.getSharedPreferences("userinfo", 0);
        assertEquals("s1", prefs.getString("name", ""));
        // The password is stored Base64-encoded under "psd"; decoding it gives back 111111.
        assertEquals("111111", new String(Base64.decode(prefs.getString("psd", ""), Base64.DEFAULT)));

        // Delivering Login's result makes MainActivity build a new "shouye" fragment. It shows the
        // logged-in home (教学评估) and no longer the logged-out one (适应性培训).
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        idle();
        Fragment rebuilt = main.getSupportFragmentManager().findFragmentByTag("shouye");
        assertNotSame(home, rebuilt);
        String shown = text(rebuilt.getView());
        assertTrue(shown, shown.contains("教学评估") && !shown.contains("适应性培训"));
    }

    @Test
    public void incompleteProfileIsCompletedInAddInfo() throws Exception {
        Login login = start(Login.class, new Intent());
        logIn(login, "s3", "333333");
        // For s3, Login does not finish; it starts AddInfo for a result with CODE_TWO_A.
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AppUtils.CODE_TWO_A, asked.requestCode);
        AddInfo add = start(AddInfo.class, asked.intent);
        // Name, number and sex are filled in from the server, so the test waits for the name
        // before reading the other fields.
        waitUntil(() -> "王芳".contentEquals(text(add, R.id.stuname)));
        assertEquals("s3", text(add, R.id.stuno).toString());
        assertEquals("女", text(add, R.id.stusex).toString());

        add.findViewById(R.id.commit).performClick();
        // Submitting with blank fields shows 请填写完整选项 and leaves AddInfo open.
        assertTrue(dialogText().contains("请填写完整选项"));
        assertFalse(add.isFinishing());

        add.findViewById(R.id.stusex).performClick();
        pick(0);
        add.findViewById(R.id.stuxl).performClick();
        pick(3);
        add.findViewById(R.id.stubirthday).performClick();
        // DatePicker months count from 0, so updateDate(1991, 6, 8) is shown below as 1991-07-08.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(1991, 6, 8);
        submit();
        assertEquals("男", text(add, R.id.stusex).toString());
        assertEquals("本科", text(add, R.id.stuxl).toString());
        assertEquals("1991-07-08", text(add, R.id.stubirthday).toString());
        int[] fields = {R.id.studept, R.id.stuworktel, R.id.stuaddr, R.id.stutitle, R.id.remark};
        // Each remaining field gets "x" plus its id, so no field is empty when the form is
        // submitted again.
        for (int id : fields) {
            ((TextView) add.findViewById(id)).setText("x" + id);
        }
        add.findViewById(R.id.commit).performClick();
        waitUntil(add::isFinishing);
        assertEquals(AppUtils.CODE_TWO_B, shadowOf(add).getResultCode());
        // Reading the profile back from the API proves the save reached the server and not just
        // the screen.
        String held = get("SWEBMB/OppleAPI/myinfo_API.aspx?type=getstu&stu_no=s3");
        assertTrue(held, held.contains("\"男\"") && held.contains("本科") && held.contains("1991-07-08"));

        // AddInfo's CODE_TWO_B, handed to Login, makes Login keep the name, drop "needaddinfo" and
        // finish with CODE_ONE_B.
        shadowOf(login).receiveResult(asked.intent, AppUtils.CODE_TWO_B, null);
        idle();
        assertEquals("s3", app.getSharedPreferences("userinfo", 0).getString("name", ""));
        assertFalse(app.getSharedPreferences("userinfo", 0).contains("needaddinfo"));
        assertTrue(login.isFinishing());
        assertEquals(AppUtils.CODE_ONE_B, shadowOf(login).getResultCode());
    }

    @Test
    public void addInfoReportsASaveAnswerThatIsNoResult() throws Exception {
        AddInfo add = start(AddInfo.class, new Intent().putExtra("name", "s1"));
        waitUntil(() -> "张伟".contentEquals(text(add, R.id.stuname)));
        // In the server's place, a site that answers every call with one body.
        AtomicReference<String> body = new AtomicReference<>("<html><body>Service Unavailable</body></html>");
        int port = Uri.parse(api).getPort();
        server.stop();
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        site.createContext("/", ex -> {
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        site.start();
        try {
            // The two bodies are an HTML error page and JSON holding only a msg field. Each click
            // must end in 修改失败 with AddInfo still open.
            for (String answer : new String[] {body.get(), "{\"msg\":\"ok\"}"}) {
                body.set(answer);
                add.findViewById(R.id.commit).performClick();
                waitUntil(() -> dialogText().contains("修改失败"));
                assertFalse(add.isFinishing());
                // Waiting for the dialog to close keeps the second round from matching the first
                // round's dialog.
                waitUntil(() -> dialogText().isEmpty());
            }
        } finally {
            site.stop(0);
            // Restarting on the same port lets the rest of the suite keep using api unchanged.
            server = TrainingServer.start(port);
        }
    }

    private static void logIn(Login login, String name, String psd) {
        ((TextView) login.findViewById(R.id.name)).setText(name);
        ((TextView) login.findViewById(R.id.psw)).setText(psd);
        login.findViewById(R.id.loginBtn).performClick();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    /** Chooses a row of the options picker shown last and submits it. */
    private void pick(int position) {
        // performItemClick with a null view selects the row by position alone; submit then
        // confirms the choice.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, position, 0);
        submit();
    }

    private void submit() {
        // Presses 确定 on the latest dialog and, after idle, requires that dialog to be closed.
        Dialog picker = ShadowDialog.getLatestDialog();
        click(picker, "确定");
        idle();
        assertFalse(picker.isShowing());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search: the view itself is returned if it matches, otherwise the first match
        // among its descendants in child order. It returns null when nothing matches, including
        // for a leaf view of another type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
