/*
 * Static Android helpers with no shared state: screen measurements (navigation bar detection, dp
 * to px, status bar height), reading the package's version, the app-private external files path, a
 * network check, merging two JSON arrays of objects, and setting up or clearing a WebView and a
 * pull-refresh layout. Each method works only from its arguments and platform services, so they
 * can be called in any order. FileDownloader builds its target file path from the string
 * getDownloadDir returns.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.base.AlertChromeClient;

import com.valnevan.mac.jzpx.Widget.refresh.PullRefreshLayout;
import com.valnevan.mac.jzpx.Widget.refresh.View.ClassicsFooter;
import com.valnevan.mac.jzpx.Widget.refresh.View.ClassicsHeader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 工具类
 */
public class AppUtils {

    /**
     * These codes are public, static and not final, so any class can reassign them at run time; no
     * method in this class reads them.
     */
    public static int CODE_ONE_A = 1000;
    public static int CODE_ONE_B = 1001;
    public static int CODE_TWO_A = 2000;
    public static int CODE_TWO_B = 2001;
    public static int CODE_THREE_A = 3000;
    public static int CODE_THREE_B = 3001;
    public static int CODE_FOUR_A = 4000;
    public static int CODE_FOUR_B = 4001;
    public static int CODE_FOUR_C = 4002;
    public static int CODE_FOUR_D = 4003;
    public static int CODE_FOUR_E = 4004;
    public static int CODE_FIVE_A = 5000;
    public static int CODE_FIVE_B = 5001;
    public static int CODE_SIX_A = 6000;
    public static int CODE_SIX_B = 6001;

    /**
     * Starts from the framework bool config_showNavigationBar and stays false if that resource is
     * missing (id 0). The hidden SystemProperties.get is then called through reflection: a
     * property of "1" turns the answer to false and "0" to true. Any other value, or any
     * reflection failure (which is swallowed), keeps the resource's answer.
     */
    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar","bool","android");
        boolean hasNavigationBar = false;
        if (id > 0) {
            hasNavigationBar = context.getResources().getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get",String.class);
            // SystemProperties.get is static, so the object passed as the receiver is ignored by
            // invoke.
            String navBarOverride = (String) m.invoke(systemPropertiesClass,"qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            }else if ("0".equals(navBarOverride)){
                hasNavigationBar = true;
            }
        }catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * 动态的获取 :dp --> px
     */
    public static int dipToPx(Context context, float dpValues) {

        // applyDimension multiplies the dp value by the display density, and the int cast drops
        // the fraction: 10dp at density 2.75 gives 27.5, returned as 27.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValues, context.getResources().getDisplayMetrics()));
    }


    /**
     * 获取状态栏,Status_Bar 的高
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // The framework dimen is looked up by name, and getDimensionPixelSize returns its size
        // already converted to pixels.
        int id = resources.getIdentifier("status_bar_height","dimen","android");
        result = context.getResources().getDimensionPixelSize(id);
        return result;
    }
    /**
     * 获取当前应用程序的版本号
     */
    public static synchronized int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            // Looks up this app's own package; on failure the stack trace is printed and 0 is
            // returned.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 获取当前应用程序的版本名称
     *
     * @return 返回应用程序的版本名称
     */
    public static synchronized String getVersionName(Context ctx) {
        String versionName = "";
        try {
            // On failure the stack trace is printed and the empty string set above is returned.
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 得到当前app 的私有download 目录
     */
    public static String getDownloadDir(Context ctx) {
        // Adds a trailing slash so callers can append a file name directly; File(dir, name) also
        // accepts it with the slash.
        return ctx.getExternalFilesDir(null).getPath() + "/";
    }

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which this method
        // reports as false.
        NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return activeNetworkInfo.isAvailable();
        }
        return false;
    }


    /**
     * 合并两个Json 数组
     */
    public static JSONArray mergeJsonArrays(JSONArray jsonArr1, JSONArray jsonArr2) {
        StringBuffer sb = new StringBuffer();
        // Stays null if any step throws, for example the JSONObject cast on an element that is not
        // an object; the caller then gets null rather than a partial result.
        JSONArray mergedArray = null;
        try {
            // With a non-empty jsonArr2, each jsonArr1 element is followed by a comma because
            // jsonArr2 supplies the last element.
            if (jsonArr1 !=null && jsonArr2 !=null && jsonArr2.length() > 0) {
                int len1 = jsonArr1.length();
                for (int i = 0; i < len1; i++) {
                    JSONObject o1 = (JSONObject) jsonArr1.get(i);
                    sb.append(o1.toString()).append(",");
                }
            }else if (jsonArr1!=null) {
                int len1 = jsonArr1.length();
                for (int i = 0; i < len1; i++) {
                    JSONObject o1 = (JSONObject) jsonArr1.get(i);
                    if (i == len1 - 1) {
                        sb.append(o1.toString());
                    }else {
                        sb.append(o1.toString()).append(",");
                    }
                }
            }

            if (jsonArr2 != null) {
                int len2 = jsonArr2.length();
                for (int i = 0; i < len2; i++) {
                    JSONObject o2 = (JSONObject) jsonArr2.get(i);
                    if (i == len2 - 1) {
                        sb.append(o2.toString());
                    }else {
                        sb.append(o2.toString()).append(",");
                    }
                }
            }
            sb.insert(0,"[").append("]");
            mergedArray = new JSONArray(sb.toString());
            // Prints the merged text to standard output on every successful merge.
            System.out.println("\u6211\u8f93\u51fa\u7684\u5b57\u7b26\u4e32\u5230\u5e95\u54df\u6ca1\u6709++++++++++++++++++++++++" + sb.toString());
        } catch (Exception e) {
            String failMsg = (">>>>>>" + "失败") + ">>>>>>" + e;
        }

        return mergedArray;
    }


    public static void setupWebView(WebView webView, Context context, ProgressBar progressBar) {
        WebSettings webSetting = webView.getSettings();
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setBlockNetworkImage(false);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setNeedInitialFocus(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes the WebView load every resource from the network instead of the HTTP
        // cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The later setUseWideViewPort(true) call overrides this, so the wide viewport ends up
        // enabled.
        webSetting.setUseWideViewPort(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSaveFormData(false);
        webSetting.setGeolocationEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // A single folder under the app's internal files directory holds both the web database and
        // the app cache.
        String dir = context.getFilesDir().getAbsolutePath() + "/webcache";
        webSetting.setDatabasePath(dir);
        webSetting.setAppCachePath(dir);
        webSetting.setAppCacheEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        // The progress bar is handed to the chrome client, which is installed in place of any
        // client set before.
        AlertChromeClient client = new AlertChromeClient(context,progressBar);
        webView.setWebChromeClient(client);
    }
    /**
     * 清除webview 的缓存
     */
    public static void clearWebViewCache(WebView webView, Context context) {
        // Passing true also deletes the disk cache files, not only the in-memory cache.
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        // The sync manager instance must exist before getInstance, which throws
        // IllegalStateException if it does not.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        // Removes only session cookies; persistent cookies stay.
        CookieManager.getInstance().removeSessionCookie();
    }

    /**
     * 配置下拉加载和上拉加载样式
     *
     * @param context        Context
     */
    public static void setupRefreshLayout(PullRefreshLayout mRefreshLayout, Context context, String key) {
        // The layout is checked at call time, so turning refresh or load-more on after this call
        // adds no header or footer.
        if (mRefreshLayout.isRefreshEnabled()) {
            mRefreshLayout.setHeaderView(new ClassicsHeader(context,key));
        }
        if (mRefreshLayout.isLoadMoreEnabled()) {
            mRefreshLayout.setFooterView(new ClassicsFooter(context));
        }
    }
}
