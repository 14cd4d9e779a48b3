/*
 * Shared base for fragments hosted by MainActivity. It shows and hides one KProgressHUD held in
 * the hud field, builds the common title bar that opens the activity's drawers, and copies an app
 * cookie into the WebView cookie store. Each showHUD variant first dismisses any HUD still showing
 * and then replaces the field, so at most one is tracked at a time. onDestroy dismisses the HUD,
 * cancels the request HttpRequester last started with post, and clears the field.
 */
package app.base.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.net.HttpRequester;

import com.valnevan.mac.jzpx.Pages.Main.Activity.MainActivity;
import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Utils.kprogresshud.KProgressHUD;
import com.valnevan.mac.jzpx.Widget.MyApp;
import com.valnevan.mac.jzpx.Widget.TitleBar;

import okhttp3.HttpUrl;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {

    /**
     * Type codes for showHUD(int, String). Any value other than SUCCESS or WARNING shows the error
     * icon.
     */
    public int SUCCESS = 1;
    public int FAILED = 2;
    public int WARNING = 3;
    public int OTHER = 0;

    public KProgressHUD hud;

    public int PULLDOWN = 1;
    public int PULLUP = 2;

    /**
     * Resets the WebView cookie store to hold the app's cookie for url. It clears every existing
     * WebView cookie, then sets only the first cookie MyApp.cookieStore returns for that URL, if
     * there is one, and syncs.
     */
    public static void synCookies(Context context, String url) {
        HttpUrl httpUrl = null;
        try {
            // 本机cookie uri
            httpUrl = HttpUrl.get(new URI(url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Before Lollipop the sync manager instance is created here, ahead of the getInstance()
        // call used for the final sync.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // 接收cookies
        cookieManager.setAcceptCookie(true);

        // 移除
        cookieManager.removeSessionCookie();
        // 移除
        cookieManager.removeAllCookie();

        // The store is queried twice, and only element 0 is copied, so any further cookies for the
        // same URL are not passed to the WebView.
        if (MyApp.cookieStore.load(httpUrl).size() > 0) {
            //本机cookie
            cookieManager.setCookie(url, MyApp.cookieStore.load(httpUrl).get(0).toString());
        }

        CookieSyncManager.getInstance().sync();
    }

    public void hideHUD(){
        if(hud != null && hud.isShowing()){
            hud.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideHUD();
        HttpRequester.getInstance().cancelRequest();
        hud = null;
    }

    public void setTitleBar(View view, String title){
        // The cast requires the hosting activity to be MainActivity, because the drawer toggles
        // below call into it.
        final MainActivity activity = (MainActivity) getActivity();

        TitleBar titlebar = view.findViewById(R.id.titlebar);

        // A null or empty title leaves the title bar's own title and colour untouched.
        if(title != null && !title.equals("")){
            titlebar.setTitle(title);
            titlebar.setTitleColor(Color.WHITE);
        }

        titlebar.setLeftImageResource(R.drawable.ic_nav_nav);
        titlebar.setLeftText("导航");
        titlebar.setLeftTextColor(Color.WHITE);
        titlebar.setLeftTextSize(10);
        titlebar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.toggleLeftDrawer();
            }

        });

        titlebar.setActionTextColor(Color.WHITE);
        titlebar.addAction(new TitleBar.ImageTextAction(R.drawable.ic_nav_userinfo,"个人信息") {
            @Override
            public void performAction(View view) {
                activity.toggleRightDrawer();
            }
        });

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            titlebar.setImmersive(true);
        }
    }


    //默认样式
    public void showHUD() {
        hideHUD();
        hud = null;
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(false);
        hud.show();
    }

    //有文字
    public void showHUD(String contents) {
        hideHUD();
        hud = null;
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(contents)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(false);
        hud.show();
    }

    //带图标和文字，1.2秒后自动消失
    public void showHUD(int type, String string) {
        hideHUD();
        hud = null;

        ImageView ivp = new ImageView(getContext());

        if (type == SUCCESS) {
            ivp.setBackgroundResource(R.drawable.progresshudsuccess);
        } else if (type == WARNING) {
            ivp.setBackgroundResource(R.drawable.progresshudwaring);
        } else {
            ivp.setBackgroundResource(R.drawable.progresshuderror);
        }
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(ivp)
                .setDimAmount(0.5f)
                .setCancellable(false);
        if (string != null && !string.equals("")) {
            hud.setLabel(string);
        }
        hud.show();

        // The delayed task reads the hud field when it fires after 1.2 s. It therefore dismisses
        // whatever HUD is current at that moment, possibly one shown later by another showHUD
        // call, and does nothing if onDestroy has already cleared the field.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (hud != null ) {
                    if(hud.isShowing()){
                        hud.dismiss();
                    }
                }
            }

        }, 1200);

    }
}
