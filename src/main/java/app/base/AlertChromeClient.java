/*
 * Replaces the WebView's stock JavaScript alert and confirm dialogs with AlertView popups built on
 * the stored context, and drives a ProgressBar from page-load progress. Each dialog callback
 * returns true, which tells the WebView the dialog is handled here. The JsResult must then be
 * resolved through confirm() or cancel() from the popup's click listener before the page's script
 * continues.
 */
package app.base;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bigkoo.alertview.OnItemClickListener;

import app.common.AppUtils;

import com.bigkoo.alertview.AlertView;

public class AlertChromeClient extends WebChromeClient {
    public Context context;
    //进度条
    public ProgressBar progressBar;

    public AlertChromeClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        //提示框的设置
        AlertView.Builder builder = new AlertView.Builder();
        builder.setContext(context);
        builder.setStyle(AlertView.Style.Alert);
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setCancelText("确定");
        // The popup has a single button, placed in the cancel slot but labelled as a confirmation,
        // and any click on it confirms the alert.
        builder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object tag, int position) {
                //确定
                result.confirm();
            }
        });
        builder.build().show();

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        //消息提示=======================================================================
        Handler handler = new Handler();
        // The popup is built 500 ms later on a Handler tied to the looper of the thread calling
        // onJsConfirm, and the JsResult stays pending until a button is clicked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //确认和取消
                AlertView.Builder builder = new AlertView.Builder();
                builder.setContext(context);
                builder.setStyle(AlertView.Style.Alert);
                builder.setTitle("温馨提示");
                builder.setMessage(message);
                builder.setCancelText("取消");
                builder.setOthers(new String[]{"确定"});
                builder.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object tag, int position) {
                        // Position 0 is the single extra button labelled as confirm; any other
                        // position, such as the cancel button, cancels the page's confirm().
                        if (0 == position) {
                            //确定
                            result.confirm();
                        } else {
                            result.cancel();
                        }
                    }
                });
                builder.build().show();

            }
        }, 500);

        return true;
    }

    //================================================================================================================

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Connectivity is checked on every progress update. With no network the load is stopped
        // and the bar hidden, whatever the progress value. Otherwise 100 hides the bar and any
        // lower value shows it at that value, so 40 shows a bar filled to 40.
        if(!AppUtils.isNetworkAvailable(context)){
            view.stopLoading();
            progressBar.setVisibility(View.GONE);
        }else{
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                progressBar.setProgress(newProgress);//设置进度值
            }
        }
    }
    //================================================================================================================

}
