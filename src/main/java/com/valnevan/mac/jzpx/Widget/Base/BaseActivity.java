/*
 * Base activity that other screens extend for shared window, HUD, keyboard and cookie behaviour.
 * On creation it makes the status bar translucent, hides the navigation bar when one exists and
 * attaches Slidr; on destruction it dismisses the progress HUD and cancels requests through
 * HttpRequester. The hud field is shared by the three showHUD overloads and hideHUD, and each new
 * HUD dismisses the previous one first. A touch down outside a focused EditText hides the soft
 * keyboard, and synCookies copies a cookie from MyApp.cookieStore into the WebView cookie store.
 */
package com.valnevan.mac.jzpx.Widget.Base;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;

import app.common.AppUtils;
import com.base.app.core.utils.ContentViewHelper;
import app.net.HttpRequester;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Utils.kprogresshud.KProgressHUD;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.TitleBar;

import me.weyye.hipermission.HiPermission;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class BaseActivity extends FragmentActivity {
    /**
     * Status codes that showHUD(int, String) uses to pick its icon; they are instance fields, so
     * each activity holds its own copy.
     */
    public int SUCCESS = 1, FAILED = 2, WARNING = 3;
    public int PULLDOWN =1;//下拉刷新
    public int PULLUP=2;//上拉加载
    public  int OTHER=0;//默认
    public SlidrInterface slidrInterface;
    /**
     * The HUD currently on screen, or null; every showHUD overload dismisses and replaces it, and
     * onDestroy clears it.
     */
    public KProgressHUD hud;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flag and the navigation-bar hiding run before super.onCreate, ahead of any
        // layout the subclass sets afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上 ! ! !
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (AppUtils.hasNavigationBar(this)){
            hideBottomUIMenu();
        }
        super.onCreate(savedInstanceState);
        // Slidr.attach returns the interface kept in slidrInterface, which subclasses can use to
        // control the slide gesture on this activity.
        slidrInterface = Slidr.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The HUD is dismissed before the reference is dropped, so a visible dialog does not
        // outlive the activity.
        hideHUD();
        hud = null;
        HttpRequester.getInstance().cancelRequest();
    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE through a HiPermission dialog. The listener must be
     * non-null: it gets false from onClose or onDeny and true from onFinish or onGuarantee.
     */
    public void askPermission(final PermissionResultListener listener) {
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间", R.drawable.permission_ic_storage));
        HiPermission permissionRequest = HiPermission.create(this);
        permissionRequest.title("需要权限");
        permissionRequest.permissions(permissions);
        permissionRequest.msg("需要读写存储空间的权限");
        permissionRequest.animStyle(R.style.PermissionAnimScale);
        permissionRequest.checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        listener.onResult(false);
                    }

                    @Override
                    public void onFinish() {
                        listener.onResult(true);
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        listener.onResult(false);
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        listener.onResult(true);
                    }
                });
    }

    public interface PermissionResultListener {
        void onResult(boolean result);
    }



    /**
     * On API 12 to 18 this only hides the navigation bar, and API 19 and up adds
     * SYSTEM_UI_FLAG_IMMERSIVE_STICKY; on API 11 and lower nothing changes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Expects the current layout to contain a view with id titlebar. A null title leaves the title
     * text and colour unchanged, while the back button that finishes the activity is always set.
     */
    public  void setTitleBar(final Context mContext, String title) {
        TitleBar titleBar =  findViewById(R.id.titlebar);
        if (title != null) {
            titleBar.setTitle(title);
            titleBar.setTitleColor(Color.WHITE);
        }
        titleBar.setLeftImageResource(R.drawable.ic_back);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setLeftText("返回");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Immersive mode is turned on only from API 19, the same level at which onCreate makes the
        // status bar translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBar.setImmersive(true);
        }
    }

    /**
     * Dismisses any current HUD, then shows a non-cancellable spinner over a half-dimmed
     * background and stores it in hud; the navigation bar is hidden again after the dialog shows.
     */
    public void showHUD() {

        this.hideHUD();
        this.hud = null;
        final KProgressHUD k_hud = KProgressHUD.create(this);
        k_hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        k_hud.setAnimationSpeed(2);
        k_hud.setDimAmount(0.5f);
        k_hud.setCancellable(false);
        k_hud.show();//显示
        this.hud = k_hud;

        if (AppUtils.hasNavigationBar(this)){
            hideBottomUIMenu();
        }
    }

    /**
     * Same as showHUD() but with message as the label under the spinner.
     */
    public  void showHUD(String message) {
        this.hideHUD();
        this.hud = null;

        final KProgressHUD k_hud = KProgressHUD.create(BaseActivity.this);
        k_hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        k_hud.setLabel(message);
        k_hud.setAnimationSpeed(2);
        k_hud.setDimAmount(0.5f);
        k_hud.setCancellable(false);
        k_hud.show();//显示
        this.hud = k_hud;

        if (AppUtils.hasNavigationBar(this)){
            hideBottomUIMenu();
        }

    }

    /**
     * SUCCESS shows the success icon and WARNING the warning icon. FAILED or any other value shows
     * the error icon.
     */
    public void showHUD(int sts, String message) {
        // The HUD stays until it is dismissed 1200 ms later or replaced by another showHUD call.
        this.hideHUD();
        this.hud = null;
        ImageView m_image = new ImageView(this);
        if (sts==SUCCESS){
            m_image.setBackgroundResource(R.drawable.progresshudsuccess);

        }else  if (sts==WARNING){
            m_image.setBackgroundResource(R.drawable.progresshudwaring);
        }else {
            m_image.setBackgroundResource(R.drawable.progresshuderror);
        }

        final KProgressHUD k_hud = KProgressHUD.create(BaseActivity.this);
        k_hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        k_hud.setCustomView(m_image);
        k_hud.setDimAmount(0.5f);
        k_hud.setCancellable(false);

        // hud is assigned before show, so hideHUD can already reach this HUD.
        this.hud = k_hud;
        if (message != null) {
            k_hud.setLabel(message);
        }
        k_hud.show();//显示
        if (AppUtils.hasNavigationBar(this)){
            // hideBottomUIMenu is posted through runOnUiThread; when called on the UI thread it
            // runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideBottomUIMenu();
                }
            });
        }
        final Handler handler = new Handler();
        // The delayed runnable reads the hud field when it fires 1200 ms later. It therefore
        // dismisses whichever HUD is current at that moment, which is a later one if showHUD was
        // called again meanwhile.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
            }
        }, 1200);
    }

    /**
     * Does nothing when there is no HUD or it is already dismissed; the hud reference itself is
     * kept.
     */
    public void hideHUD() {
        if (this.hud != null && this.hud.isShowing()) {
            this.hud.dismiss();
        }
    }

    /**
     * Replaces all WebView cookies with at most one cookie, the first one MyApp.cookieStore holds
     * for url, written under url. Any other cookies stored for that url are not copied.
     */
    public static void synCookies(Context context, String url) {
        HttpUrl httpUrl=null;
        try{
            httpUrl = HttpUrl.get (new URI(url));

        }catch (URISyntaxException e){
            e.printStackTrace();
        }

        // On pre-Lollipop devices CookieSyncManager is created here, before getInstance is called
        // below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Clearing happens before the copy, so any cookie the WebView kept from earlier is
        // dropped.
        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookie();
        if (MyApp.cookieStore.load(httpUrl).size()>0) {
            Cookie cookie =MyApp.cookieStore.load(httpUrl).get(0);
            cookieManager.setCookie(url, cookie.toString());
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a single tap outside the focused EditText hides the
        // keyboard. The event is still passed to super, so the tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True only when the focused view is an EditText and the touch is not strictly inside its
     * bounds. Example: an EditText at (100, 200) sized 300×50 spans x 100–400 and y 200–250. A
     * touch at (150, 220) is inside and returns false, while (100, 220) lies on the edge and
     * counts as outside because the comparisons are strict. A null view returns false, so
     * dispatchTouchEvent never calls getWindowToken on null.
     */
    public final boolean isTouchOutside(View currentFocus, MotionEvent ev) {
        if (currentFocus != null && currentFocus instanceof EditText) {
            int[] location = { 0, 0 };
            currentFocus.getLocationInWindow(location);
            int left = location[0], top = location[1];
            int bottom = top + currentFocus.getHeight();
            int right = left + currentFocus.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    public final void hideKeyboard(IBinder token) {
        // A null token, as from a view that is not attached to a window, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Inflates without a parent, so root layout_ attributes from the XML are not applied. It then
     * passes the view to setContentView(View) and only afterwards lets ContentViewHelper attach to
     * this activity.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(
                layoutResID, null);
        setContentView(view);
        ContentViewHelper.attach(this);
    }

}
