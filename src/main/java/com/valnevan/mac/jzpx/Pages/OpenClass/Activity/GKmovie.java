/*
 * Plays a video in full-screen immersive mode from a URL that GKKActivity passes in the "urlStr"
 * extra. onCreate parses that URL's query string into a course id, a seek mode and a
 * server-relative video path, and builds the player with the path under the API host. The player
 * starts locked and is unlocked on state 333. Other states outside 332 to 336 show a failure toast
 * and finish. Back, the player's back button and failure all set result CODE_FIVE_B before
 * finishing. A headset-plug receiver is registered for the activity's lifetime and drops system
 * volume when a headset is connected.
 */
package com.valnevan.mac.jzpx.Pages.OpenClass.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.common.AppUtils;
import app.video.player.VideoPlayer;
import app.video.player.listener.BackListener;
import app.video.player.listener.ProgressListener;
import app.video.player.listener.StateListener;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Base.BaseActivity;

public class GKmovie extends BaseActivity {

    public String title = "视屏播放";
    public VideoPlayer player;
    public View playerView;

    public String urlStr;
    /**
     * Built in onCreate as "ijkhttphook:" followed by the API base string and the video path.
     */
    public String playUrl = null;
    public String headsetAction = AudioManager.ACTION_HEADSET_PLUG;
    public String courseId;
    /**
     * Parsed from the fourth query parameter. A value of 1 enables seeking; any other value
     * disables it.
     */
    public Integer mode = 1;

    public static String getVideoTitle(GKmovie movie) {
        return movie.title;
    }

    public static VideoPlayer getPlayer(GKmovie movie) {
        return movie.player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar on KitKat and later, before the immersive flags are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setImmersiveMode(this.getWindow());

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // On Android P and later, lets the content extend into display cutouts on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);

        playerView = LayoutInflater.from(this).inflate(R.layout.videoplayer_view, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(playerView);
        slidrInterface.lock();


        /* 注册耳机监听广播 */
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(headsetAction);
        // Registered here and unregistered in onDestroy, so each onCreate must be matched by one
        // onDestroy.
        registerReceiver(headsetReceiver, headsetFilter);

        Bundle extras = getIntent().getExtras();
        urlStr = extras.getString("urlStr");
        // Expects at least four "key=value" query parameters in a fixed order. For
        // "h/p?a=7&b=x&c=~/v/f.mp4&d=1", courseId is "7", mode is 1 and videoPath is "v/f.mp4".
        // Fewer parameters or a value without "=" throws ArrayIndexOutOfBoundsException, and a
        // non-integer mode throws NumberFormatException.
        String[] urlParts = urlStr.split("[?]");
        String[] params = urlParts[1].split("[&]");
        courseId = params[0].split("[=]")[1];
        mode = Integer.parseInt(params[3].split("[=]")[1]);
        String videoPath = params[2].split("[=]")[1].replace("~/", "");

        playUrl = "ijkhttphook:" + getString(R.string.API) + videoPath;

        VideoPlayer videoPlayer = new VideoPlayer(this, playerView);
        videoPlayer.setAspectRatio(0);
        // Stays locked until the state listener sees state 333.
        videoPlayer.setLocked(true);
        videoPlayer.setVideoPath(playUrl);
        videoPlayer.setBackListener(new BackListener() {
            @Override
            public void onBack() {
                // CODE_FIVE_B tells GKKActivity, started with CODE_FIVE_A, to reload its list in
                // onActivityResult.
                setResult(AppUtils.CODE_FIVE_B);
                finish();
            }
        });

        videoPlayer.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(int duration, int position) {
            }
        });
        videoPlayer.setStateListener(new StateListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 332) {
                    GKmovie.getVideoTitle(GKmovie.this);
                } else if (state == 333) {
                    GKmovie.getPlayer(GKmovie.this).setLocked(false);
                    GKmovie.getVideoTitle(GKmovie.this);
                } else if (state != 334 && state != 335 && state != 336) {
                    // any other state is treated as a playback failure
                    Toast.makeText(GKmovie.this, "播放失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    setResult(AppUtils.CODE_FIVE_B);
                    finish();
                }
            }
        });

        // The field is assigned only after playback starts, so the lifecycle methods below guard
        // against a null player.
        videoPlayer.replay();
        player = videoPlayer;

        if (mode == 1) {
            player.setSeekEnabled(true);
        } else {
            player.setSeekEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player leaves fullscreen, the back press is consumed and the activity stays
        // open.
        if (player != null && player.exitFullscreen()) {
            return;
        }
        setResult(AppUtils.CODE_FIVE_B);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.resumeIfPaused();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            // The player gets the new configuration first, and then the window flags are switched.
            player.onConfigurationChanged(newConfig);
        }
        // Portrait drops fullscreen; landscape goes fullscreen with no layout limits.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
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
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                // Acts only when the "state" extra is 1. The system stream is then set to 30% of
                // its maximum, truncated; a maximum of 7 gives 2.
                if (intent.getIntExtra("state", 0) == 1) {
                    AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    int nMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
                    int nCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

                    int volumeLevel = (int) (nMax * 0.3);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeLevel, 0);
                }
            }
        }
    };

    public void setImmersiveMode(Window window) {
        // Only navigation is hidden at first. The listener below reapplies the full flag set
        // whenever system UI visibility changes.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // KitKat and later use IMMERSIVE_STICKY so swiped-in bars hide again. Older
                // versions use LOW_PROFILE.
                int option = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                window.getDecorView().setSystemUiVisibility(option);
            }
        });
    }

}
