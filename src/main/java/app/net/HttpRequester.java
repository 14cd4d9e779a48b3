package app.net;

import android.content.Context;

import com.valnevan.mac.jzpx.Widget.MyApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

/**
 * 数据请求类
 */
public class HttpRequester {

    /**
     * Shared by all requests and instances. Retries raise it, and a request that succeeds or gives
     * up sets it back to 0.
     */
    public static int attemptCount;

    /**
     * Holds only the most recent post call. cancelRequest acts on this one alone.
     */
    public static Call activeCall;

    public static int defaultId;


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
        GetBuilder builder = OkHttpUtils.get();
        builder.url(url);
        builder.build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int responseId) {
                attemptCount = 0;
                callback.onSuccess(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int errorId) {
                // 在这里处理网络请求失败的情况，可以进行重试操作
                if (attemptCount != 2) {
                    // 如果尝试次数未达到2次，则进行重试
                    attemptCount++;
                    // Retries while the shared count is not 2. Starting from 0, a failing URL is
                    // tried three times (two retries) before onFailure; the count then starts
                    // again at 0 for the next request.
                    requestWithRetry(context, url, id, callback);
                } else {
                    // 尝试次数已达到2次，则执行失败的处理逻辑
                    attemptCount = 0;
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
    public void post(Context context, String url, RequestBody body, final int id, final ResultCallback callback) {

        Request.Builder builder = new Request.Builder();
        builder.post(body);
        builder.url(url);

        Request request = builder.build();
        activeCall = MyApp.httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                callback.onSuccess(result, id);
            }
        });
    }

    public void cancelRequest(){
        // Does nothing when no post has been made yet.
        if(activeCall != null && !activeCall.isCanceled()){
            activeCall.cancel();
        }
    }

}
