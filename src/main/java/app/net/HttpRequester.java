package app.net;

import android.content.Context;

import com.valnevan.mac.jzpx.Widget.MyApp;

import g.b0;
import g.c0;
import g.d0;
import g.f_2;
import g.g_2;

import java.io.IOException;

/**
 * 数据请求类
 */
public class HttpRequester {

    public static String logPrefix="请求数据>>>>>>";
    /**
     * Shared by all requests and instances. Retries only raise it, and the shown code never sets
     * it back.
     */
    public static int attemptCount;

    /**
     * Holds only the most recent post call. cancelRequest acts on this one alone.
     */
    public static f_2 activeCall;

    public static int retryCount;


    public static String getLogPrefix() {
        return logPrefix;
    }

    public static int getAttemptCount() {
        return attemptCount;
    }

    public static int incrementAttemptCount() {
        // Returns the value before the increment.
        return attemptCount++;
    }

    public static HttpRequester instance = null;

    /**
     * Creates the shared instance on first use and returns it afterwards.
     */
    public static HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    /**
     * 网络请求返回监听器
     */
    public interface ResultCallback {
        void onSuccess(String result , int tag);

        void onFailure();
    }

    /**
     * 界面请求
     *
     * @param id 请求Id
     */
    public void requestWithRetry(final Context context, final String url, final int id, final ResultCallback callback) {
        c.g.a.a.b.b_2 builder = c.g.a.a.a_2.ʼ();
        builder.ʻ(url);
        ((c.g.a.a.b.a_2) builder).ʽ().ʼ(new c.g.a.a.c.b_2() {
            @Override
            public void ʾ(String response, int responseId) {
                getLogPrefix();
                String message = "onResponse:>>>>>>" + response;
                callback.onSuccess(response, id);
            }

            @Override
            public void ʽ(f_2 call, Exception e, int errorId) {
                // 在这里处理网络请求失败的情况，可以进行重试操作
                if (getAttemptCount() != 2) {
                    // 如果尝试次数未达到2次，则进行重试
                    incrementAttemptCount();
                    // Retries while the shared count is not 2. Starting from 0, a failing URL is
                    // tried three times (two retries) before onFailure. Once the count is 2, every
                    // later failure fails at once.
                    requestWithRetry(context, url, id, callback);
                } else {
                    // 尝试次数已达到2次，则执行失败的处理逻辑
                    getLogPrefix();
                    String message = "onAskDataSuccess: 版本划分失败>>>>>>没有原因" + e;
                    callback.onFailure();
                }

            }
        });
    }

    /**
     * post请求
     *
     * @param url  请求地址
     * @param body 请求数据
     * @param id   请求Id
     */
    public void post(Context context, String url, c0 body, final int id, final ResultCallback callback) {

        b0.a_2 builder = new b0.a_2();
        builder.ˈ(body);
        builder.ˎ(url);

        b0 build = builder.ʼ();
        activeCall = MyApp.httpClient.ﾞ(build);
        activeCall.ᐧ(new g_2() {
            @Override
            public void ʼ(f_2 call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void ʻ(f_2 call, d0 response) throws IOException {

                String result = response.ˈ().ᵢ();
                getLogPrefix();
                String message = "onResponse:>>>>>>" + result;
                callback.onSuccess(result, id);
            }
        });
    }

    public void cancelRequest(){
        // Does nothing when no post has been made yet.
        if(activeCall != null && !activeCall.ﹶ()){
            activeCall.cancel();
        }
    }

}
