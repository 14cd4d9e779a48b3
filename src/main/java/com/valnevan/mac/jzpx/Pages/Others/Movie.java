/*
 * Plays one course video full screen and reports study progress to the server while it plays.
 * onCreate reads course ids, a resume point, the video path and a seek flag out of the urlStr
 * extra by position, builds a VideoPlayer and starts loading it. The state listener then starts
 * the reporters either directly or after asking whether to resume from startTime. Two
 * self-reposting Handler runnables send the playback position every 10 seconds and a study-time
 * tick every 60 seconds; they are guarded by the running flag and stopped at playback end and in
 * onDestroy. A headset-plug receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.valnevan.mac.jzpx.Pages.Others;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AppUtils;
import app.net.HttpRequester;
import app.video.player.VideoPlayer;
import app.video.player.listener.BackListener;
import app.video.player.listener.ProgressListener;
import app.video.player.listener.StateListener;

import com.bigkoo.alertview.OnItemClickListener;

import com.bigkoo.alertview.AlertView;
import com.valnevan.mac.jzpx.R;

public class Movie extends AppCompatActivity {
    public VideoPlayer player;
    public View playerView;
    /*添加 标题*/
    public String videoTitle = "视屏播放";
    public String urlStr;
    public String ijkUrl;
    public String baseUrl;
    public String caiNo;
    public String clsNo;
    public String type;
    /**
     * Resume point in seconds, taken from the fourth query pair; it is multiplied by 1000 before
     * seekTo and reset to 0 when playback ends.
     */
    public int startTime;
    /**
     * Login name from the userinfo prefs key "name", or empty if none is stored; sent as stu_no in
     * both report URLs.
     */
    public String stuNo;
    public SharedPreferences prefs;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, so both reporter runnables run on that thread.
     */
    public Handler recordHandler = new Handler();
    public Runnable recordRunnable;
    public Handler dataHandler = new Handler();
    public Runnable dataRunnable;
    public boolean running = false; // 标记定时器是否在运行
    public boolean prepareHandled = false; // 标记加载完成后的处理是否已执行
    /**
     * Overwritten in onCreate from the sixth query pair; 1 enables seeking in the player and any
     * other value disables it.
     */
    public Integer autoPlay = 1;


    @Override
    public void onBackPressed() {
        // When exitFullscreen() returns true the press is consumed by leaving fullscreen, and the
        // activity stays open.
        if (player != null && player.exitFullscreen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (player != null) {
            player.onConfigurationChanged(configuration);
        }
        // Portrait removes FLAG_FULLSCREEN and the no-limits layout so the status bar returns; any
        // other orientation sets both so the video covers the whole screen.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 全局设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setImmersiveMode(getWindow());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 延伸刘海屏到窗口
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(layoutParams);
        playerView = LayoutInflater.from(this).inflate(R.layout.videoplayer_view, null);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(playerView);
        //监听耳机插拔
        IntentFilter filter = new IntentFilter();
        filter.addAction(headsetAction);
        // This registration must be paired with the unregisterReceiver call in onDestroy.
        // headsetAction is a field initialised at construction, so it is already set here even
        // though it is declared further down.
        registerReceiver(headsetReceiver, filter);
        baseUrl = getString(R.string.API);
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // Neither the extras nor urlStr is checked, so a missing extra throws a
        // NullPointerException here or at the split below.
        urlStr = args.getString("urlStr");
        prefs = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        stuNo = prefs.getString("name", "");
        String[] tmpStr = urlStr.split("[?]");
        //获取cai_No,cls_No,type,stime,Autoplay,url
        String[] mStrs = tmpStr[1].split("[&]");
        // Values are read by position, not by key, and each one is the text after the first '='.
        // For example, "p?a=7&b=3&c=1&d=95&e=~/v/a.mp4&f=1" gives caiNo "7", clsNo "3", type "1",
        // startTime 95, autoPlay 1 and ijkUrl "ijkhttphook:" + baseUrl + "v/a.mp4". Fewer than six
        // pairs throws ArrayIndexOutOfBoundsException.
        caiNo = mStrs[0].split("[=]")[1];
        clsNo = mStrs[1].split("[=]")[1];
        type = mStrs[2].split("[=]")[1];
        startTime = Integer.parseInt(mStrs[3].split("[=]")[1]);
        //自动播放
        autoPlay =Integer.parseInt(mStrs[5].split("[=]")[1]);
        //视频地址
        ijkUrl = "ijkhttphook:" + baseUrl + mStrs[4].split("[=]")[1].replace("~/", "");
        /*初始化*/


        VideoPlayer player = new VideoPlayer(this, playerView);
        player.setAspectRatio(0);  //设置视频比例
        // Controls stay locked until the listener receives state 333, which unlocks them.
        player.setLocked(true);
        /*设置路径*/
        player.setVideoPath(ijkUrl);
        player.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                exitWithResult();
            }
        });
        player.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(int current, int duration) {
                //进度监听，未使用
            }
        });
        player.setStateListener(new StateListener() {
            @Override
            public void onStateChanged(int state) {
                // States 332, 334 and 335 are ignored, 333 sets up playback, and 336 offers a
                // replay. Any other value shows a failure toast and closes the screen.
                switch (state) {
                    case 332:
                        break;
                    case 333:
                        Movie.this.player.setLocked(false);
                        //加载完成，准备播放
                        if(!running&&!prepareHandled){
                            if(startTime==0){
                                //开始记录
                                startTimers();
                                prepareHandled = true;
                            }
                            else {
                                //显示是否跳转
                                Movie.this.player.pause();
                                prepareHandled = true;
                                AlertView.Builder dialog = new AlertView.Builder();
                                dialog.setContext(Movie.this);
                                dialog.setStyle(AlertView.Style.ActionSheet);
                                dialog.setTitle("温馨提示");
                                dialog.setMessage("你要从上次退出的时间继续学习吗？\n" +
                                        "提示：\n" +
                                        "点击【继续学习】从上次退出的时间开始学习；\n" +
                                        "点击【重新学习】将重新开始播放视频。");
                                dialog.setCancelText("返回");
                                String[] chosen = {"继续学习","重新学习"};
                                dialog.setOthers(chosen);
                                dialog.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Object o, int position) {
                                        // Position 0 resumes playback: the reporters start if
                                        // needed, then start() and seekTo(startTime*1000), so 95
                                        // seconds becomes 95000 ms. Position 1 plays without
                                        // seeking, and any other position exits with the result.
                                        if(position==0){
                                            //继续学习
                                            if(!running){
                                                startTimers();
                                            }
                                            Movie.this.player.start();
                                            Movie.this.player.seekTo(startTime*1000);
                                        }
                                        else if(position==1){
                                            //重新学习
                                            if(!running){
                                                startTimers();
                                            }
                                            Movie.this.player.start();
                                        }
                                        else {
                                            //返回
                                            exitWithResult();
                                        }
                                    }
                                });
                                dialog.build().show();
                            }
                        }
                        break;
                    case 334:
                    case 335:
                        break;
                    case 336:
                        //播放结束，询问是否重新播放
                        stopTimers();
                        startTime  =  0;
                        prepareHandled = false;
                        AlertView.Builder dialog = new AlertView.Builder();
                        dialog.setContext(Movie.this);
                        dialog.setStyle(AlertView.Style.Alert);
                        dialog.setTitle("温馨提示");
                        dialog.setMessage("课件播放完毕，是否重新播放？");
                        dialog.setCancelText("返回");
                        String[] chosen = {"重新播放"};
                        dialog.setOthers(chosen);
                        dialog.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 restarts the reporters if they are stopped and calls
                                // start(); any other position leaves through exitWithResult.
                                if(position==0){
                                    //重新播放
                                    if(!running){
                                        startTimers();
                                    }
                                    Movie.this.player.start();
                                }
                                else {
                                    //返回
                                    exitWithResult();
                                }
                            }
                        });
                        dialog.build().show();
                        break;
                    default:
                        //其他状态：播放失败
                        Toast.makeText(Movie.this,"播放失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        // Closes the screen without calling exitWithResult, so no result code is
                        // set.
                        finish();
                        break;
                }
            }
        });
        player.replay();  //开始播放
        // The field is assigned only after replay(); the listeners above reach the player through
        // this field as Movie.this.player.
        this.player = player;
        if(autoPlay==1){
            this.player.setSeekEnabled(true);
        }
        else {
            this.player.setSeekEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopTimers removes the pending runnables, which would otherwise keep reposting
        // themselves and keep referencing the activity and player after it is destroyed.
        if (this.player != null) {
            this.player.release();
        }
        stopTimers();
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.player != null) {
            this.player.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.player != null) {
            this.player.resumeIfPaused();
        }
    }

    /**
     * Each reporter only creates and posts its runnable when none exists, so a repeated call does
     * not double the schedule.
     */
    public final void startTimers(){
        /*开启定时器*/
        startLocationReporter();
        startDataReporter();
        running = true;
    }
    //全屏
    public void setImmersiveMode(final Window window) {
        // Navigation is hidden at first. The listener below reapplies the full immersive flags on
        // every visibility change, so system bars that reappear are hidden again. It uses sticky
        // immersive mode on KitKat and later, and low-profile mode before that.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LOW_PROFILE;
                window.getDecorView().setSystemUiVisibility(flag
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
        });
    }
    /**
     * 退出并返回结果
     */
    public final void exitWithResult() {
        // Sets the result code AppUtils.CODE_SIX_B before finishing; the back listener and every
        // return choice in the dialogs come through here.
        setResult(AppUtils.CODE_SIX_B);
        finish();
    }
    public final void startLocationReporter() {
        // The runnable reposts itself before building its request, so ticks continue every 10
        // seconds however the request ends. The first post below delays the first report by 10
        // seconds.
        if (recordRunnable == null) {
            recordRunnable = new Runnable() {
                @Override
                public void run() {
                    //定时器10秒
                    recordHandler.postDelayed(recordRunnable, 10_000);
                    String url = baseUrl + "SWEBMB/PortalAPI/UpdateStudy_location_PG.aspx?type="+type+
                            "&cls_no="+clsNo+"&stu_no="+stuNo+"&cai_no="+caiNo+
                            "&location="+(player.getCurrentPosition()/1000);
                    // Both the success and the failure result are ignored; the next tick simply
                    // reports again.
                    HttpRequester.getInstance().requestWithRetry(Movie.this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
                        @Override
                        public void onSuccess(String response, int id) {

                        }
                        @Override
                        public void onFailure() {
                        }
                    });
                }
            };
            // 10秒后启动定时任务，每10秒执行一次
            recordHandler.postDelayed(recordRunnable, 10_000);
        }
    }
    public final void stopTimers() {
        // Nulling each runnable lets startTimers create fresh ones later, and it clears running so
        // that the guards in the listener allow that restart.
        if (recordRunnable != null) {
            recordHandler.removeCallbacks(recordRunnable);
            recordRunnable = null;
        }
        if (dataRunnable != null) {
            dataHandler.removeCallbacks(dataRunnable);
            dataRunnable = null;
        }
        running = false;
    }
    public final void startDataReporter() {
        if (dataRunnable == null) {
            dataRunnable = new Runnable() {
                @Override
                public void run() {
                    //定时器60秒
                    dataHandler.postDelayed(dataRunnable, 60_000);
                    String url = baseUrl +"SWEBMB/PortalAPI/UpdateStudyDataTimes_PG.aspx?type="+type+
                            "&cls_no="+clsNo+"&stu_no="+stuNo+"&cai_no="+caiNo+"&datatimes=1";
                    HttpRequester.getInstance().requestWithRetry(Movie.this, url, HttpRequester.defaultId, new HttpRequester.ResultCallback() {
                        @Override
                        public void onSuccess(String response, int id) {

                        }
                        @Override
                        public void onFailure() {
                        }
                    });
                }
            };
            // 60秒后启动定时任务，每60秒执行一次
            dataHandler.postDelayed(dataRunnable, 60_000);
        }
    }
    // 耳机插入时调低系统音量
    public String headsetAction = AudioManager.ACTION_HEADSET_PLUG;
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // State 0 does nothing. State 1 sets STREAM_SYSTEM to 30% of its maximum, truncated
            // toward zero, so a maximum of 7 gives 2. Flag 0 shows no volume UI.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                } else if (intent.getIntExtra("state", 0) == 1) {
                    AudioManager audioManager =
                            (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    //系统最大系统音量
                    int maxSysCallVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                    //系统当前系统音量
                    audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    //将系统音量设为最大值的30%
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int) (maxSysCallVolum * 0.3), 0);
                }
            }
        }
    };
}
