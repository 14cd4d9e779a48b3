/*
 * Handles a click broadcast from a download notification. When the action is notification_clicked
 * and the download extra names a file, it opens that file from the app's download directory and
 * cancels all of the app's notifications. isInsideDir compares canonical paths, so a file opens
 * only if it resolves inside that directory.
 */
package com.valnevan.mac.jzpx.Widget.Receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.AppUtils;
import com.base.app.core.utils.IntentUtils;

import java.io.File;
import java.io.IOException;

/**
 *  Notification 按钮的点击事件监听
 */


public class NotificationBroadcastReceiverks extends BroadcastReceiver {
    public String eventName = "点击事件";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String action = intent.getAction();
        // An absent or empty download extra means nothing is opened.
        if (action.equals("notification_clicked")&&intent.getStringExtra("download")!=null&&!intent.getStringExtra("download").equals("")) {
            //处理点击事件
            //获取传值
            String fileName = intent.getStringExtra("download");
            String downloadDir = AppUtils.getDownloadDir(context);
            File file = new File(downloadDir+"/"+fileName);
            // A name such as ../other resolves outside downloadDir and is ignored, so nothing
            // opens and the notifications stay.
            if (isInsideDir(new File(downloadDir), file)) {
                context.startActivity(IntentUtils.getOpenFileIntent(context,file));
                manager.cancelAll();
            }
        }
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The separator is appended so that a sibling such as /data/dl2/x does not match the
            // prefix /data/dl.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


}
