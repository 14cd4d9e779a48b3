/*
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), which no registry serves: one
 * request, sent through OkHttpUtils' client, whose outcome is handed to the callback on the main
 * thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Sends the request. A successful response's body goes to onResponse, anything else to
     * onError; a cancelled call reports nothing.
     */
    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(mainHandler, callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(mainHandler, callback, c,
                                new IOException("request failed, response code " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelled call is dropped silently in this stub, whereas the
                            // library's RequestCall hands cancellation to onError as an
                            // IOException.
                            if (!isCanceled()) {
                                // The id is always 0 because this stub's builders offer no id
                                // setter; the library passes the id set on the request builder and
                                // also calls onBefore and onAfter, which this stub never calls.
                                callback.onResponse(body, 0);
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverError(mainHandler, callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(Handler mainHandler, final StringCallback callback, final Call c, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled()) {
                    callback.onError(c, e, 0);
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }
}
