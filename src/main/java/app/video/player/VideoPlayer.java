/*
 * Wraps an IjkVideoView and its overlay controls into a player that an activity drives through
 * chained calls. Taps, seek-bar drags and scroll gestures on the video area are routed to methods
 * that change the volume, the window brightness, the playback position and the screen orientation.
 * Player info events set playState, and updatePlayState redraws the play button and loading
 * animation and starts or stops the once-a-second progress refresh. Two Handlers run that
 * repeating refresh and the five-second auto-hide of the controls. The host must forward
 * configuration changes to onConfigurationChanged, pair onPause with resumeIfPaused and call
 * release when done; button clicks, seek-bar drags and scroll gestures do nothing until the info
 * listener has seen code 333.
 */
package app.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valnevan.mac.jzpx.R;
import com.valnevan.mac.jzpx.Widget.Video.IjkVideoView;
import com.valnevan.mac.jzpx.Widget.Video.View.ENDownloadView;
import com.valnevan.mac.jzpx.Widget.Video.View.ENPlayView;

import app.video.player.listener.BackListener;
import app.video.player.listener.ProgressListener;
import app.video.player.listener.StateListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The setters and the start, pause, lifecycle and orientation calls return this, so they can be
 * chained on one instance.
 */
public class VideoPlayer {
    private final AudioManager audioManager;
    /**
     * Maximum music-stream index, read once; adjustVolume scales a drag fraction by it and divides
     * by it to get the 0–100 bar value.
     */
    private final int maxVolume;
    /**
     * Shared by the back, play, lock and fullscreen buttons and the video box, and dispatches on
     * the view id; every click is dropped until ready has been set by info code 333.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ready) {
                // Fullscreen flips the orientation, then hides the navigation bar and keeps it
                // hidden through enableImmersiveMode.
                if (v.getId() == R.id.fullscreen) {
                    toggleOrientation();
                    enableImmersiveMode(activity.getWindow());
                } else if (v.getId() == R.id.play) {
                    if (videoView.isPlaying()) {
                        pause();
                    } else {
                        start();
                    }
                } else if (v.getId() == R.id.back) {
                    // In landscape the back button first returns to portrait; only in portrait
                    // does it reach the back listener or, when none is set, finish the activity.
                    if (!portrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (backListener != null) {
                        backListener.onBack();
                    } else {
                        activity.finish();
                    }
                } else if (v.getId() == R.id.lock) {
                    // Unlocking restores the full control set; locking hides everything except the
                    // lock button, which then vanishes on the usual auto-hide timer.
                    if (locked) {
                        lockButton.setImageResource(R.drawable.video_unlock);
                        locked = false;
                        showControls();
                    } else {
                        lockButton.setImageResource(R.drawable.video_lock);
                        locked = true;
                        hideControls();
                        // hideControls also hid the lock button and cancelled the timer, so the
                        // button is shown again here and a fresh hide is scheduled.
                        lockButton.setVisibility(View.VISIBLE);
                        scheduleHide();
                    }
                }
            }
        }
    };
    private Activity activity;
    private IjkVideoView videoView;
    private Context context;
    private long duration; //总时长
    private int screenWidth;
    /**
     * Refreshed by getCurrentPosition, including the call in onPause, and reset to 0 when playback
     * completes.
     */
    private int currentPosition;  //当前播放位置
    private boolean controlsVisible = true; //控制按钮是否显示
    /**
     * Drag baseline: -1 until the constructor reads the music volume, then re-read on every finger
     * lift, so each vertical drag on the right half is measured from the volume it started at.
     */
    private int startVolume = -1;
    /**
     * Drag baseline for window brightness in 0..1; -1 until the constructor sets it, then re-read
     * from the window on every finger lift, so adjustBrightness adds the drag fraction to the
     * level at the start of the drag.
     */
    private float brightness = -1; // 亮度
    /**
     * Target time in ms computed by seekByDelta during a horizontal drag.
     */
    private long seekTarget = -1;
    /**
     * Set to seekTarget only once a drag has moved at least one whole second; the finger-lift
     * handler seeks when it is 0 or more and then resets it to -1, so shorter drags never seek.
     */
    private long seekPosition = -1;
    /**
     * Stored by setAspectRatio and passed straight to the video view.
     */
    private int aspectRatio = 0;
    /**
     * While set, scroll and double-tap gestures are ignored and showControls reveals only the lock
     * button.
     */
    private boolean locked = false; //是否锁定屏幕
    // 播放状态：330 空闲, 331 出错, 332 加载中, 333 准备完成, 334 播放中, 335 暂停, 336 完成
    private int playState = 330;
    //播放回调
    private StateListener stateListener;
    private BackListener backListener;
    private ProgressListener progressListener;
    private boolean portrait = true; // 初始为竖屏
    /**
     * Both Handlers are bound to the looper of the thread that constructs the player, and the
     * runnables posted to them update views on that thread.
     */
    private Handler progressHandler = new Handler();
    private Handler controlHandler = new Handler();
    /**
     * Set only when the player reports info code 333; gates button clicks, seek-bar drags and
     * scroll gestures.
     */
    private boolean ready = false; //判断播放器是否初始化完成
    /**
     * Copy of playState taken in onPause; resumeIfPaused restarts playback only if it was 334.
     */
    private int resumeState; //返回到主界面前的播放状态
    /**
     * True from the start to the end of a seek-bar drag; updateProgress skips its work meanwhile
     * so the thumb is not pulled away from the finger.
     */
    private boolean seeking; //拖动进度条是否中
    /**
     * Off until setSeekEnabled(true); gates both the seek bar and the horizontal seek gesture.
     */
    private boolean seekEnabled = false; //是否准许拖动进度条
    private LinearLayout topBox; //顶部栏
    private ENPlayView playButton; // 播放按钮
    private ENDownloadView loadingView;
    private RelativeLayout bottomBox; //底部栏
    private ImageView lockButton;  //锁定按钮
    private SeekBar seekBar;
    private TextView currentTimeView;  // 播放时间
    private TextView totalTimeView;  //视频总时长
    private RelativeLayout volumeBox;
    private ProgressBar volumeProgress;
    private ImageView volumeIcon; //音量图标
    private ProgressBar fullProgressBar; //横屏时的进度条
    private ImageView fullscreenButton;
    private LinearLayout backButton;
    private RelativeLayout dragBox;
    private ImageView dragIcon; //拖拽时的方向图标
    private TextView fastForwardTarget; //拖动进度条时目标时间
    private TextView fastForwardAll; //视频总时长
    private ProgressBar dragProgress;
    private RelativeLayout brightnessBox; //亮度控件
    private ProgressBar brightnessProgress; //亮度进度条
    /**
     * Non-null while a once-a-second update loop is posted; startProgressUpdates builds one only
     * when this is null, so repeated calls never stack two loops.
     */
    private Runnable progressRunnable;
    /**
     * Enabled on each configuration change; it disables itself once it hands rotation back to the
     * sensor, and release also disables it.
     */
    private OrientationEventListener orientationListener;
    /**
     * Pending auto-hide task, null when nothing is scheduled, which is what lets scheduleHide post
     * a new one.
     */
    private Runnable hideRunnable;

    @SuppressLint("ClickableViewAccessibility")
    public VideoPlayer(Activity activity, View view) {
        this.activity = activity;
        this.context = activity;

        // 初始化 IJK 性能模块
        try {
            // Any Throwable from loading the native libraries or starting the profiler is
            // swallowed, so construction goes on regardless.
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Throwable ignore) {
        }

        // 初始化屏幕宽度
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // 初始化音量控制
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 设置亮度为系统亮度
        try {
            int sysBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The system setting is on a 0–255 scale while the window attribute takes 0..1, so 128
            // becomes about 0.50; if the setting is missing the window keeps its own brightness.
            float progress = 1.0f * sysBrightness / 255;
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = progress;
            activity.getWindow().setAttributes(lp);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // With no view the controls are looked up in the activity's own layout, otherwise inside
        // the given view; both branches bind the same ids, listeners and touch handling.
        if (view == null) {
            topBox = activity.findViewById(R.id.topBox);
            backButton = activity.findViewById(R.id.back);
            backButton.setOnClickListener(clickListener);
            loadingView = activity.findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            playButton = activity.findViewById(R.id.play);
            playButton.setDuration(300);
            playButton.setOnClickListener(clickListener);
            lockButton = activity.findViewById(R.id.lock);
            lockButton.setOnClickListener(clickListener);
            bottomBox = activity.findViewById(R.id.bottomBox);
            seekBar = activity.findViewById(R.id.seekBar);
            // The seek bar runs 0..1000; updateProgress and the seek listener convert between it
            // and milliseconds through the duration.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekListener);
            currentTimeView = activity.findViewById(R.id.currentTime);
            totalTimeView = activity.findViewById(R.id.totalTime);
            fullscreenButton = activity.findViewById(R.id.fullscreen);
            fullscreenButton.setOnClickListener(clickListener);
            fullProgressBar = activity.findViewById(R.id.fullprogressBar);
            volumeBox = activity.findViewById(R.id.volumeBox);
            volumeProgress = activity.findViewById(R.id.volumeprogress);
            volumeIcon = activity.findViewById(R.id.volumeicon);
            dragBox = activity.findViewById(R.id.dragvideoprogressbox);
            dragIcon = activity.findViewById(R.id.dragdirectionicon);
            fastForwardTarget = activity.findViewById(R.id.fastForward_target);
            fastForwardAll = activity.findViewById(R.id.fastForward_all);
            dragProgress = activity.findViewById(R.id.dragvideoprogress);
            brightnessBox = activity.findViewById(R.id.brightnessBox);
            brightnessProgress = activity.findViewById(R.id.brightnessprogress);
            videoView = activity.findViewById(R.id.video_view);
            RelativeLayout videoBox = activity.findViewById(R.id.videoBox);
            videoBox.setOnClickListener(clickListener);
            // The GestureDetector sees every touch first; when it does not consume the event, a
            // finger lift is still handled below.
            final GestureDetector detector = new GestureDetector(context, new GestureListener());
            videoBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (detector.onTouchEvent(event)) {
                        return true;
                    }
                    // On finger lift the three gesture overlays are hidden, brightness and volume
                    // are re-read as baselines for the next drag, and any pending drag seek is
                    // carried out once.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        volumeBox.setVisibility(View.INVISIBLE);
                        dragBox.setVisibility(View.INVISIBLE);
                        brightnessBox.setVisibility(View.INVISIBLE);
                        float progress = VideoPlayer.this.activity.getWindow().getAttributes().screenBrightness;
                        brightness = progress;
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (seekPosition >= 0) {
                            seekTo((int) seekTarget);
                            seekPosition = -1;
                        }
                    }
                    return false;
                }
            });

        } else {
            // Same wiring as the branch above, resolved inside the given view instead of the
            // activity.
            topBox = view.findViewById(R.id.topBox);
            backButton = view.findViewById(R.id.back);
            backButton.setOnClickListener(clickListener);
            loadingView = view.findViewById(R.id.loading);
            loadingView.setVisibility(View.VISIBLE);
            playButton = view.findViewById(R.id.play);
            playButton.setDuration(300);
            playButton.setOnClickListener(clickListener);
            lockButton = view.findViewById(R.id.lock);
            lockButton.setOnClickListener(clickListener);
            bottomBox = view.findViewById(R.id.bottomBox);
            seekBar = view.findViewById(R.id.seekBar);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(seekListener);
            currentTimeView = view.findViewById(R.id.currentTime);
            totalTimeView = view.findViewById(R.id.totalTime);
            fullscreenButton = view.findViewById(R.id.fullscreen);
            fullscreenButton.setOnClickListener(clickListener);
            fullProgressBar = view.findViewById(R.id.fullprogressBar);
            volumeBox = view.findViewById(R.id.volumeBox);
            volumeProgress = view.findViewById(R.id.volumeprogress);
            volumeIcon = view.findViewById(R.id.volumeicon);
            dragBox = view.findViewById(R.id.dragvideoprogressbox);
            dragIcon = view.findViewById(R.id.dragdirectionicon);
            fastForwardTarget = view.findViewById(R.id.fastForward_target);
            fastForwardAll = view.findViewById(R.id.fastForward_all);
            dragProgress = view.findViewById(R.id.dragvideoprogress);
            brightnessBox = view.findViewById(R.id.brightnessBox);
            brightnessProgress = view.findViewById(R.id.brightnessprogress);
            videoView = view.findViewById(R.id.video_view);
            RelativeLayout videoBox = view.findViewById(R.id.videoBox);
            videoBox.setOnClickListener(clickListener);
            final GestureDetector detector = new GestureDetector(context, new GestureListener());
            videoBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (detector.onTouchEvent(event)) {
                        return true;
                    }
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        volumeBox.setVisibility(View.INVISIBLE);
                        dragBox.setVisibility(View.INVISIBLE);
                        brightnessBox.setVisibility(View.INVISIBLE);
                        float progress = VideoPlayer.this.activity.getWindow().getAttributes().screenBrightness;
                        brightness = progress;
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (seekPosition >= 0) {
                            seekTo((int) seekTarget);
                            seekPosition = -1;
                        }
                    }
                    return false;
                }
            });
        }
        // ============================
        // 初始化亮度（如果未设置）
        // ============================
        if (brightness < 0) {
            float progress = (float) (BrightnessUtil.getBrightness(activity) / 255) ;
            this.brightness = progress;
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
            // 换算成100进制
            brightnessProgress.setProgress((int) (brightness * 100));
            WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
            lpa.screenBrightness = brightness;
            activity.getWindow().setAttributes(lpa);
        }
        // ============================
        // 初始化音量（如果未设置）
        // ============================
        if (startVolume == -1) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) startVolume = 0;
            volumeProgress.setProgress(startVolume * 100);
        }
        // 设置播放器事件监听，播放器状态会在此监听中处理
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == 336) { //播放已完成
                    playState = 336;
                } else if (what == 332 || what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == 10001) {
                    playState = 332;
                } else if (what == 333) {
                    // The only place ready becomes true, which opens up clicks, seek-bar drags and
                    // scroll gestures.
                    playState = 333;
                    ready = true;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || what == 334) { //播放已经开始
                    playState = 334;
                } else if (what == 335) { //播放已暂停
                    playState = 335;
                } else if (what == -10000) {
                    // -10000 and the MediaPlayer error and subtitle codes below all become 331,
                    // which updatePlayState handles in its final branch: loading shown, play
                    // button hidden, progress loop stopped.
                    playState = 331;
                } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN ||
                        what == MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE ||
                        what == MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT ||
                        what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ||
                        what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ||
                        what == MediaPlayer.MEDIA_ERROR_IO || what == MediaPlayer.MEDIA_ERROR_MALFORMED || what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    playState = 331;
                }
                updatePlayState(playState);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later the top bar starts with the same 20 dp top margin that
            // toggleOrientation applies in portrait.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
            layoutParams.setMargins(0, dpToPx(context,20), 0, 0);
            topBox.setLayoutParams(layoutParams);
        }
        // ============================
        // 监听屏幕方向
        // ============================
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Example: 20° or 180° with a portrait UI, or 100° or 270° with a landscape UI,
                // hands over to the sensor; 60° lies in neither band and changes nothing, and the
                // unknown angle -1 matches no band.
                if ((rotation >= 0 && rotation <= 30) || rotation >= 330 || (rotation >= 150 && rotation <= 210)) {

                    if (portrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // Disabling here means the listener acts at most once per enable;
                        // applyOrientation enables it again at the next configuration change.
                        orientationListener.disable();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
                            layoutParams.setMargins(0, dpToPx(context,20), 0, 0);
                            topBox.setLayoutParams(layoutParams);
                        }
                    }
                } else if ((rotation >= 90 && rotation <= 120) || (rotation >= 240 && rotation <= 300)) {
                    if (!portrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            topBox.setLayoutParams(layoutParams);
                        }
                    }

                }
            }
        };
    }

    // 屏幕方向改变时调用
    public VideoPlayer onConfigurationChanged(Configuration newConfig) {
        // The host must call this from its own configuration-change callback; it is the only
        // writer of portrait, which the back button and the orientation listener read.
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        applyOrientation(portrait);
        return this;
    }

    /**
     * Stops the sensor listener, playback and the self-reposting progress loop; the progress
     * runnable is dropped so a later start builds a fresh one.
     */
    public VideoPlayer release() {
        orientationListener.disable();
        this.videoView.stopPlayback();
        stopProgressUpdates();
        progressRunnable = null;
        return this;
    }
    public long getDuration() {
        // Both getters re-read the video view on every call and cache the result in the matching
        // field.
        duration = videoView.getDuration();
        return duration;
    }

    public int getCurrentPosition() {
        currentPosition = videoView.getCurrentPosition();
        return currentPosition;
    }

    public VideoPlayer onPause() {
        // Captured before pause(); since pause() does not write playState, resumeState keeps the
        // state set by the last info event.
        resumeState = playState;
        getCurrentPosition();
        pause();
        stopProgressUpdates();
        return this;
    }

    public VideoPlayer resumeIfPaused() {
        if (resumeState == 334) {
            start();
        }
        // Progress updates restart even when playback does not, so the time labels keep refreshing
        // while paused.
        startProgressUpdates();
        return this;
    }

    /**
     * When locked only the lock button appears; the play button is held back while idle (330) or
     * loading (332), and fullProgressBar is hidden only when unlocked.
     */
    private void showControls() {
        if (!locked) {
            topBox.setVisibility(View.VISIBLE);
            if (playState != 332 && playState != 330) {
                playButton.setVisibility(View.VISIBLE);
            }
            bottomBox.setVisibility(View.VISIBLE);
        }
        controlsVisible = true;
        lockButton.setVisibility(View.VISIBLE);
        if(!locked){
            fullProgressBar.setVisibility(View.INVISIBLE);
        }
        // The 5 s hide starts only if none is pending, so showing the controls again within that
        // time keeps the first deadline.
        scheduleHide();
    }
    private void hideControls() {
        topBox.setVisibility(View.INVISIBLE);
        // In the completed or paused state the play button stays visible; fullProgressBar takes
        // the place of the bottom bar.
        if (playState != 336 && playState != 335) {
            playButton.setVisibility(View.INVISIBLE);
        }
        bottomBox.setVisibility(View.INVISIBLE);
        controlsVisible = false;
        lockButton.setVisibility(View.INVISIBLE);
        fullProgressBar.setVisibility(View.VISIBLE);
        removeHideCallbacks();
    }
    private void scheduleHide() {
        // Posts the hide only when no task is pending; hideControls and removeHideCallbacks null
        // the field so the next call can post again.
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideControls();
                }
            };
            controlHandler.postDelayed(hideRunnable, 5 * 1000);
        }
    }
    private void removeHideCallbacks() {
        // Clearing the field after removal lets the next scheduleHide post a fresh task.
        controlHandler.removeCallbacks(hideRunnable);
        hideRunnable = null;
    }
    private boolean containsChinese(String str) {
        // A single match anywhere in the string is enough; the pattern is compiled again on every
        // call, and a null string throws from matcher.
        String chineseRegex = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(chineseRegex);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }
    private void showLoading() {
        // Visibility and animation are switched together so the animation runs only while shown.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
    }
    private void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingView.stopAnimation();
    }
    public boolean exitFullscreen() {
        // Only LANDSCAPE as reported by getScreenOrientation counts, not REVERSE_LANDSCAPE; the
        // return value tells whether a switch back to portrait was requested.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }
    public int getScreenOrientation() {
        // Works out the device's natural shape from rotation plus display size: if a 0/180
        // rotation is taller than wide, or a 90/270 rotation wider than tall, the natural shape is
        // portrait and rotations map directly; otherwise it is landscape and the mapping shifts by
        // a quarter turn.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int deviceOrientation;
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            // Example: a 1080x2340 display at ROTATION_0 gives PORTRAIT; the same device turned to
            // ROTATION_90, now 2340x1080, gives LANDSCAPE, and at ROTATION_270 gives
            // REVERSE_LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Naturally landscape display: a 2560x1600 panel at ROTATION_0 gives LANDSCAPE, at
            // ROTATION_90 PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return deviceOrientation;
    }

    private void adjustBrightness(float value) {
        // Adds the drag fraction to the baseline taken at the last finger lift and clamps to
        // 0.01..1.0; example: baseline 0.40 plus 0.25 gives 0.65 and bar 65, while a long downward
        // drag bottoms out at 0.01. The baseline field itself changes only at the next lift.
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        float progress = brightness + value;
        lpa.screenBrightness = progress;
        if (progress > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (progress < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        brightnessBox.setVisibility(View.VISIBLE);
        brightnessProgress.setProgress((int) (lpa.screenBrightness * 100));
        activity.getWindow().setAttributes(lpa);
    }
    private void adjustVolume(float value) {
        // Example: maxVolume 15, startVolume 5, value 0.4 gives (int)6.0 + 5 = 11 and bar 73;
        // value -0.5 gives -7 + 5 = -2, clamped to 0, which shows the muted icon. Flags 0 means no
        // system volume panel appears.
        int index = (int) (value * maxVolume) + startVolume;
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        double pro = index * 1.0 / maxVolume;
        int iPro = (int) (pro * 100);
        if (iPro == 0) {
            volumeIcon.setImageResource(R.drawable.video_volume_off);
        } else {
            volumeIcon.setImageResource(R.drawable.video_volume_icon);
        }
        volumeBox.setVisibility(View.VISIBLE);
        volumeProgress.setProgress(iPro);
    }
    /**
     * Scales the drag fraction by the smaller of 100 s and the time left to the end. Example:
     * position 60 000 ms, duration 600 000 ms, value 0.25 gives 25 000 ms and target 85 000; value
     * -0.25 gives target 35 000. Past either end the target is clamped to 0 or the duration.
     */
    private void seekByDelta(float value) {
        int position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        long distance = (long) (Math.min(100 * 1000, duration - position) * value);
        seekTarget = distance + position;
        if (seekTarget > duration) {
            seekTarget = duration;
        } else if (seekTarget <= 0) {
            seekTarget = 0;
            distance = -position;
        }
        // The int cast binds to distance before the division, so offset is whole seconds truncated
        // toward zero; moves under one second show nothing and leave seekPosition unset.
        int offset = (int) distance / 1000;
        if (offset != 0) {
            if (seekTarget >= position) {
                dragIcon.setImageResource(R.drawable.video_forward_icon);
            } else {
                dragIcon.setImageResource(R.drawable.video_backward_icon);
            }
            dragBox.setVisibility(View.VISIBLE);
            fastForwardTarget.setText(formatTime(seekTarget));
            fastForwardAll.setText(formatTime(duration));
            float current = seekTarget * 1.0f / duration;
            dragProgress.setProgress((int) (current * 100));
            seekPosition = seekTarget;
        }

    }
    /**
     * Example: 3 725 000 ms is 3725 s and gives "01:02:05"; 125 000 ms gives "02:05", with the
     * hour field dropped below one hour.
     */
    private String formatTime(long timeMs) {
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Example: position 30 000 of 120 000 ms puts the thumb at 250 of 1000, and a 40 % buffer
     * gives secondary progress 400; a zero duration leaves the thumb alone. Returns 0 without
     * touching anything while the user drags.
     */
    private long updateProgress() {
        if (seeking) return 0;
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                seekBar.setProgress((int) (1000L * position / duration));
            }
            int percent = videoView.getBufferPercentage();
            seekBar.setSecondaryProgress(percent * 10);
        }
        currentTimeView.setText(formatTime(position));
        return position;
    }

    private void startProgressUpdates() {
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Each run reposts itself before doing its work, so the 1 s cadence continues
                    // until stopProgressUpdates removes it.
                    progressHandler.postDelayed(progressRunnable, 1000);
                    currentTimeView.setText(formatTime(getCurrentPosition()));
                    totalTimeView.setText(formatTime(videoView.getDuration()));
                    updateProgress();
                    if (progressListener != null) {
                        // The listener gets the position in whole seconds but the duration in
                        // milliseconds.
                        progressListener.onProgress(getCurrentPosition() / 1000, videoView.getDuration());
                    }
                    float current = (videoView.getCurrentPosition()) * 1.0f / videoView.getDuration();
                    // fullProgressBar uses a 0–100 scale, unlike the 0–1000 seek bar.
                    fullProgressBar.setProgress((int) (current * 100));
                }
            };
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    }
    private void stopProgressUpdates() {
        // Nulling after removal lets the next startProgressUpdates build and post a fresh
        // runnable.
        progressHandler.removeCallbacks(progressRunnable);
        progressRunnable = null;
    }
    /**
     * 设置进度条是否可用
     */
    public VideoPlayer setSeekEnabled(boolean enabled) {
        // Also controls whether drags on the seek bar and horizontal gestures seek at all.
        seekEnabled = enabled;
        seekBar.setEnabled(enabled);
        return this;
    }
    public VideoPlayer seekTo(int pos) {
        // pos is in ms and goes straight to the video view; the seek bar catches up on the next
        // progress tick.
        videoView.seekTo(pos);
        return this;
    }
    public VideoPlayer setLocked(boolean locked) {
        // Only sets the flag; the lock icon and the visible controls change at the next show or
        // hide.
        this.locked = locked;
        return this;
    }
    public VideoPlayer start() {
        // Code 334 makes updatePlayState start the progress loop and show the pause icon;
        // playState itself is not changed.
        videoView.start();
        scheduleHide();
        updatePlayState(334);
        if (stateListener != null) {
            stateListener.onStateChanged(334);
        }
        return this;
    }
    public VideoPlayer pause() {
        // Code 335 stops the progress loop, and cancelling the hide keeps the controls as they are
        // while paused.
        videoView.pause();
        removeHideCallbacks();
        updatePlayState(335);
        if (stateListener != null) {
            stateListener.onStateChanged(335);
        }
        return this;
    }
    public VideoPlayer replay() {
        // Hides the controls at once and shows the loading state until a later info event reports
        // playback.
        videoView.start();
        scheduleHide();
        hideControls();
        updatePlayState(332);
        if (stateListener != null) {
            stateListener.onStateChanged(332);
        }
        return this;
    }
    public VideoPlayer setStateListener(StateListener listener) {
        this.stateListener = listener;
        return this;
    }
    public VideoPlayer setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
        return this;
    }
    public VideoPlayer setBackListener(BackListener listener) {
        this.backListener = listener;
        return this;
    }

    //横竖屏切换
    public VideoPlayer toggleOrientation() {
        // Only LANDSCAPE goes to portrait; any other reported orientation, including
        // REVERSE_LANDSCAPE, goes to landscape. Portrait restores the 20 dp top margin and clears
        // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; landscape zeroes the margin and sets both.
        // The requested orientation stays fixed until the orientation listener hands it back to
        // the sensor.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
                layoutParams.setMargins(0, dpToPx(context, 20), 0, 0);
                topBox.setLayoutParams(layoutParams);
            }
            //取消全屏
            final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBox.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                topBox.setLayoutParams(layoutParams);
            }
            //设置全屏
            final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Reads the rotation at this moment; applyOrientation refreshes the icon again once the
        // configuration change arrives.
        updateFullscreenIcon();
        return this;
    }
    // 显示/隐藏 ActionBar（如果当前是 AppCompatActivity）
    private void setFullscreen(boolean fullscreen) {
        // The action bar is hidden or shown only for an AppCompatActivity that has one; the window
        // flags are set in every case.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity ca = (AppCompatActivity) activity;
            ActionBar actionBar = ca.getSupportActionBar();
            if (actionBar != null) {
                if (fullscreen) actionBar.hide();
                else actionBar.show();
            }
        }
        setFullscreenFlags(fullscreen);

    }
    private void setFullscreenFlags(boolean fullscreen) {
        // Sets or clears the same pair of window flags that toggleOrientation uses.
        if (activity == null) return;
        if (fullscreen) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    private void updateFullscreenIcon() {
        // Same LANDSCAPE-only test as toggleOrientation, so the icon matches what the next tap
        // will do.
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullscreenButton.setImageResource(R.drawable.video_shrink);
        } else {
            fullscreenButton.setImageResource(R.drawable.video_enlarge);
        }
    }
    private void applyOrientation(boolean portrait) {
        // Fullscreen follows the new orientation, and the orientation listener is enabled again so
        // a rotation forced by a button can later return to the sensor.
        if (videoView != null) {
            setFullscreen(!portrait);
            updateFullscreenIcon();
            orientationListener.enable();
        }
    }
    public void enableImmersiveMode(final Window window) {
        // Hides the navigation bar now, and on every later system UI visibility change reapplies a
        // fuller flag set so bars that come back are hidden again: sticky immersive on KITKAT and
        // later, low profile before. The listener replaces any earlier one on the decor view.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                window.getDecorView().setSystemUiVisibility(flags);
            }
        });

    }
    // ==========================
    // URL 设置
    // ==========================
    public VideoPlayer setVideoPath(String url) {
        // One CJK ideograph (U+4E00–U+9FA5) is enough to percent-encode the characters outside
        // the URL's own syntax; ':', '/', '?', '&', '=' and existing escapes stay as they are.
        if (containsChinese(url)) {
            this.videoPath = Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
        } else {
            this.videoPath = url;
        }
        // The possibly encoded path is what the video view receives and what the field keeps.
        videoView.setVideoPath(this.videoPath);
        return this;
    }
    private String videoPath;

    public VideoPlayer setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Stored, then forwarded unchanged to the video view.
        videoView.setAspectRatio(aspectRatio);
        return this;
    }
    /**
     * Redraws the UI for a state code without storing it in playState, then always notifies the
     * state listener. Completion hides the loading view, resets the cached position and shows the
     * play icon.
     */
    private void updatePlayState(int state) {
        if (state == 336) {
            hideLoading();
            currentPosition=0;
            playButton.setVisibility(View.VISIBLE);
            playButton.showPlayIcon();
        } else {
            if (state == 332) {
                showLoading();
                playButton.showPlayIcon();
                playButton.setVisibility(View.INVISIBLE);
            } else if (state == 333) {
                hideLoading();
                playButton.showPlayIcon();
                playButton.setVisibility(View.INVISIBLE);
            } else if (state == 334) {
                // The play button appears only when the controls are showing and unlocked;
                // otherwise it stays hidden until the next showControls.
                if (controlsVisible && !locked) {
                    playButton.setVisibility(View.VISIBLE);
                }
                hideLoading();
                startProgressUpdates();
                playButton.showPauseIcon();
            } else if (state == 335) {
                if (!locked) {
                    playButton.setVisibility(View.VISIBLE);
                }
                playButton.showPlayIcon();
                stopProgressUpdates();
            } else {
                //展示加载视图
                showLoading();
                // Covers 330, 331 and any other code: loading shown, play button hidden, progress
                // loop stopped.
                playButton.setVisibility(View.INVISIBLE);
                playButton.showPauseIcon();
                stopProgressUpdates();
            }
        }
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * Converts the 0..1000 seek bar to milliseconds through the current duration.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            if (ready) {
                // Example: duration 200 000 ms and progress 250 give 50 000 ms, shown as "00:50";
                // this only previews the label, the seek happens on release.
                int newPosition = (int) (getDuration() * progress * 1.0 / 1000);
                String time = formatTime(newPosition);
                currentTimeView.setText(time);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Only a drag that onStopTrackingTouch will seek and release stops the updates.
            if (seekEnabled && ready) {
                seeking = true;
                stopProgressUpdates();
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekEnabled && ready) {
                long duration = getDuration();
                // Seeks to the released position, then clears seeking before restarting the loop
                // so updateProgress resumes.
                videoView.seekTo((int) ((duration * seekBar.getProgress() * 1.0) / 1000));
                seeking = false;
                startProgressUpdates();
            }
        }
    };
    /**
     * Inner class so it reads and changes the player's fields directly; the scroll direction and
     * side of the screen are fixed on the first scroll of each gesture.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private boolean firstScroll; //是否是按下的标识，默认为其他动作
        private boolean onRightHalf;
        private boolean horizontalScroll; //滑动的方向：水平或者垂直

        //双击操作
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!locked) {
                toggleOrientation();
                enableImmersiveMode(activity.getWindow());
            }
            return true;
        }
        // 按下事件
        @Override
        public boolean onDown(MotionEvent e) {
            // Marks a new gesture so the next onScroll decides direction and side afresh.
            firstScroll = true;
            return super.onDown(e);
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (!locked && ready) {
                hideControls();
                removeHideCallbacks();
                // Deltas are taken from the down event rather than per step, so the adjust methods
                // receive the whole drag since touch-down, applied to the baseline from the last
                // lift.
                float startX = e1.getX();
                float startY = e1.getY();
                float deltaY = startY - e2.getY();
                float deltaX = startX - e2.getX();
                //判断是否是水平移动还是垂直移动
                if (firstScroll) {
                    // Example: a first step of dx 12 and dy 5 makes the whole gesture horizontal;
                    // equal magnitudes also count as horizontal. screenWidth is read once in the
                    // constructor and not updated on rotation.
                    horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                    onRightHalf = startX > screenWidth * 0.5f;
                    firstScroll = false;
                }
                if (horizontalScroll) {//更新进度
                    if (seekEnabled) {
                        // Example: on a 1080 px wide view, moving 270 px right gives deltaX -270
                        // and percentX -0.25, negated below to 0.25.
                        float percentX = deltaX / videoView.getWidth();
                        // deltaX is positive when dragging left, so it is negated: a drag to the
                        // right seeks forward.
                        seekByDelta(-percentX);
                    }
                } else {//右侧音量、左侧亮度调节
                    // deltaY is positive when the finger moves up; on a 600 px high view, moving
                    // 150 px up gives 0.25, raising volume on the right half and brightness on the
                    // left.
                    float percent = deltaY / videoView.getHeight(); //百分比
                    if (onRightHalf) {
                        adjustVolume(percent);
                    } else {
                        adjustBrightness(percent);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
        // 单击事件
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Runs even when locked or not ready; showControls limits itself to the lock button
            // while locked.
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
            return true;
        }
    }

    /**
     * Example: 20 dp at density 3.0 gives 60 px; fractions are truncated by the int cast.
     */
    private int dpToPx(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // COMPLEX_UNIT_DIP 是指dp单位，将其对应到px上
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

}
