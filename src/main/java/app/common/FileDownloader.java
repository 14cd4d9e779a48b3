/*
 * Downloads one file over HTTP with the shared client MyApp.httpClient, writes the body to disk in
 * 2048-byte chunks and reports a 0-100 percentage to a ProgressListener. startDownload writes to a
 * given directory and calls the listener straight from the network callback thread. download
 * stores its arguments in instance fields, shows a pie progress HUD and runs DownloadTask, whose
 * network callback publishes progress. onProgressUpdate then moves the HUD and, on 100, closes it
 * and reports the file in the getDownloadDir folder. The fields are shared through the getInstance
 * singleton, so a second download overwrites the context, name and listener the running task
 * reads.
 */
package app.common;

import android.content.Context;
import android.os.AsyncTask;

import com.valnevan.mac.jzpx.Utils.kprogresshud.KProgressHUD;
import com.valnevan.mac.jzpx.Widget.MyApp;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static FileDownloader instance = null;
    /**
     * Set by download and read by DownloadTask's callbacks; they have no values until download
     * runs.
     */
    public KProgressHUD progressHud;
    public ProgressListener listener;
    public DownloadTask task;
    public Context context;
    public String url;
    public String fileName;
    /**
     * This is static, so it holds the call of the latest download, shared by all instances.
     */
    public static Call downloadCall;
    public String sourceUrl;

    /**
     * The percentage passed to onProgress is 0 when the server sends no content length.
     */
    public interface ProgressListener {
        void onProgress(int progress);
        void onError(Exception e);
        void onComplete(File file);
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void startDownload(Context ctx, String url, final String directory, final String fileName, final ProgressListener progressListener) {

        // The thread only builds and enqueues the request; the transfer itself runs on OkHttp's
        // callback thread, which also calls all listener methods.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                // Identity encoding asks the server not to compress, so contentLength matches the
                // bytes read and the percentage can reach 100.
                Request request = builder.url(url).addHeader("Accept-Encoding", "identity").build();

                MyApp.httpClient.newCall( request).enqueue( new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        progressListener.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len;
                        FileOutputStream fos = null;
                        final File file = new File(directory,fileName);
                        // Deleting first means the download always starts from an empty file.
                        if (file.exists()) { // 如果已存在
                            file.delete(); // 就删除了吧
                        }
                        try {
                            is = response.body().byteStream();
                            long total = response.body().contentLength();
                            long sum = 0;
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // With total 10000 and sum 2048, 2048 / 10000 * 100 = 20.48,
                                // reported as 20; with an unknown length (-1) every report is 0.
                                int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                                progressListener.onProgress(progress);
                            }
                            fos.flush();
                            // Called after the flush but before the streams close in the finally
                            // block.
                            progressListener.onComplete(file); // 下载完成
                        } catch (Exception e) {
                            progressListener.onError(e); // 下载出错
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {/**/}
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sets every field before the task starts, because DownloadTask reads them from its callbacks
     * instead of taking parameters.
     */
    public void download(Context ctx, String url, String fileName, ProgressListener progressListener) {
        String log = "\u6587\u4ef6\u5730\u5740>>>>>>" + this.url;
        this.sourceUrl = url;
        this.context = ctx;
        this.url = url;
        this.fileName = fileName;
        this.listener = progressListener;
        progressHud = KProgressHUD.create(ctx);
        progressHud.setStyle(KProgressHUD.Style.PIE_DETERMINATE);
        progressHud.setDimAmount(0.5f);
        progressHud.setLabel("正在下载...");
        progressHud.setMaxProgress(100);
        progressHud.show();
        progressHud.setProgress(0);
        task = new DownloadTask();
        // The URL reaches doInBackground as params[0].
        task.execute(this.url);
    }

    public class DownloadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(String... params) {

            Request.Builder builder = new Request.Builder();
            Request request = builder.url(params[0]).build();
            final String destDir = AppUtils.getDownloadDir(context);

            downloadCall = MyApp.httpClient.newCall(request);
            downloadCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    progressHud.dismiss(); // 隐藏
                    listener.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        long sum = 0;
                        // FileOutputStream truncates any existing file of this name, so no delete
                        // is needed on this path.
                        File file = new File(destDir, fileName);
                        fos = new FileOutputStream(file);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                            // Called from OkHttp's thread; the values reach onProgressUpdate on
                            // the main thread, where the HUD can be updated.
                            publishProgress(progress);
                        }
                        fos.flush();
                        // Without a length (total -1) the loop never reaches 100, so the end of
                        // the body reports it.
                        if (total <= 0) {
                            publishProgress(100);
                        }
                    } catch (Exception e) {
                        // On failure the HUD is closed here and onComplete is never called.
                        progressHud.dismiss(); // 隐藏
                        listener.onError(e); // 下载出错
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            return 100;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Both branches do nothing, so the task's result has no effect.
            switch (result) {

                case 100:

                    break;
                default:
                    break;

            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            String log = "\u4e0b\u8f7d\u8fdb\u5ea6>>>>>>" + values[0];
            super.onProgressUpdate(values);
            listener.onProgress(values[0]);
            progressHud.setProgress(values[0]);
            // Completion fires only on an exact 100, which the formula yields once sum equals
            // total, or the end of a body without a length. The HUD closes then. The file is
            // rebuilt from the same directory and name used for writing.
            if (values[0] == 100){
                progressHud.dismiss();
                String dest = AppUtils.getDownloadDir(context);
                File file = new File(dest,fileName);
                listener.onComplete(file);
            }
        }
    }
}
