/*
 * Full-screen video player that plays one entry of the shared list in VideoAdapter.listTemp and
 * can step through that list. onCreate binds the views, starts the video passed in the intent and
 * wires every button; loadVideo swaps in another list entry, and the completion listener moves to
 * the next entry, wrapping to the first. Touches go from onTouchEvent to a GestureDetector whose
 * SimpleGesture listener toggles the control bars, turns horizontal drags into 700 ms seeks and
 * turns vertical drags into brightness changes on the left half or volume changes on the right
 * half. Handler- and View-posted runnables share the activity's fields: UpdateSeekBar refreshes
 * the seek bar and time labels, Hidecontrolls hides the bars after a delay, and HorizontalRunnable
 * ends a seek burst. A lock mode, entered from the lock button, disables the controls and is
 * re-applied by the tap and hide paths until the unlock button is pressed.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevex.androidapp.maker.Adapter.VideoAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.GestureDetection;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.VideoDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class VideoPlayerActivity extends AppCompatActivity implements GestureDetection.SimpleGestureListener {

    /**
     * Static, so it is shared by every instance in the process: only the first onCreate that
     * reaches the check sets the seek bar maximum there and flips it to 1.
     */
    public static int oneTimeOnly = 0;

    Context context;
    Bundle extras;
    Boolean istouchdisable = true;
    int heightvideo;
    int widthvideo;
    /**
     * Two-state toggles read by the night-mode and sound buttons: 1 is the normal state and 2 the
     * dimmed or muted state.
     */
    int nightmodeset = 1, soundonoffset = 1;
    VideoDetails videoDetails;
    /**
     * Gates the horizontal-drag seek in onHorizontalScroll; the lock paths clear it, and unlock
     * and loadVideo set it again.
     */
    boolean seekEnabled = true;
    private Handler controllsVisibilityHandler = new Handler();
    private Handler durationHandler = new Handler();
    /**
     * Hidecontrolls and HorizontalRunnable are single shared instances, so removeCallbacks with
     * these fields cancels any pending copy before a new one is posted.
     */
    private Runnable hideScreenControllsRunnable = new Hidecontrolls();
    private Runnable horizontalScrollRunnable = new HorizontalRunnable();
    MediaPlayer mediaPlayer;
    /**
     * Only a single tap that reveals the bars sets this true; Hidecontrolls sets it false, so the
     * bars shown by onCreate still count as hidden.
     */
    boolean isControllVisible = false;
    boolean isPlaying = false;
    /**
     * Timestamps for the cross-axis throttle in onScroll: a horizontal seek is allowed only 1000
     * ms after the last vertical step, and a vertical step only 1000 ms after the last seek step.
     */
    Long lastSeekUpdateTime = null, lastVolumeUpdateTime = null;
    /**
     * True while the screen is locked; the tap, double-tap and hide paths check it and re-apply
     * the locked state instead of toggling the bars.
     */
    boolean lock_click = false;
    int currentPosition;
    private Activity mContext;
    /**
     * -1 means no baseline has been captured for the current drag; onTouchEvent resets both values
     * on ACTION_UP.
     */
    private float mCurBrightness = -1;
    private int mCurVolume = -1;
    /**
     * Refreshed from the music stream's maximum on every onScroll call, before changeVolume or the
     * volume bar listener use it.
     */
    private int mMaxVolume;
    private AudioManager mAudioManager;
    LinearLayout ll_main_lay;
    VideoView video_view;
    RelativeLayout bottom_lay_relative, header_relative_lay;
    private ProgressBar progressBar;
    ImageView back;
    ImageView forward_btn, rewind_btn, pause_btn, play_btn, screen_crop, screen_fullscreen, screen_hundred_size;
    ImageView unlock_imgview, locked, uparraw, downarrow, nightmode, soundonoff;
    TextView current_position, remainingDurationTv, screen_sizes, video_scroll;
    private ContentResolver cResolver;
    private SeekBar brightbar, volumebar;
    private int brightness;
    TextView title_v, textvolume, textbrightness;
    /**
     * Index into listVideo of the video now playing; forward, rewind and completion move it and
     * loadVideo reads it.
     */
    int current;
    ArrayList<VideoDetails> listVideo = new ArrayList<>();
    SeekBar seekbar_vplay, seekbar_firstside, seekbar_secondside;
    boolean played = false;
    ImageButton orientation;
    int orient;
    private Activity activity;
    /**
     * Must stay above gestureDetector because field initializers run in order; swapping them would
     * hand the detector a null listener.
     */
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new SimpleGesture();
    GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);
    Runnable updateSeekBarTime = new UpdateSeekBar();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoDetails = new VideoDetails();

        // Starting both stamps at creation time means neither a seek drag nor a brightness or
        // volume drag acts during the first 1000 ms.
        lastSeekUpdateTime = lastVolumeUpdateTime = System.currentTimeMillis();
        setContentView(R.layout.activity_video_player);
        activity = VideoPlayerActivity.this;
        back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ll_main_lay = findViewById(R.id.ll_main_lay);
        video_view = findViewById(R.id.video_view);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        header_relative_lay = findViewById(R.id.header_relative_lay);
        bottom_lay_relative = findViewById(R.id.bottom_lay_relative);
        title_v = findViewById(R.id.title_v);
        progressBar = findViewById(R.id.progressBar);
        context = this;
        mContext = this;

        extras = getIntent().getExtras();
        // The list is the adapter's static list, not a copy, so changes to it show up here.
        listVideo = VideoAdapter.listTemp;
        videoDetails = (VideoDetails) getIntent().getSerializableExtra("videoDetails");
        progressBar.setVisibility(View.VISIBLE);

        // The loop does not break, so current ends at the last entry whose path matches; if none
        // matches it stays 0.
        for (int i = 0; i < listVideo.size(); i++) {
            if (listVideo.get(i).getVideoPath().equals(videoDetails.getVideoPath())) {
                current = i;
            }
        }

        uparraw = findViewById(R.id.uparraw);
        downarrow = findViewById(R.id.downarrow);
        nightmode = findViewById(R.id.nightmode);
        soundonoff = findViewById(R.id.soundonoff);
        video_scroll = findViewById(R.id.video_scroll);
        current_position = findViewById(R.id.current_position);
        remainingDurationTv = findViewById(R.id.left_time);
        orientation = findViewById(R.id.orientation);
        seekbar_firstside = findViewById(R.id.seekbar_firstside);
        seekbar_secondside = findViewById(R.id.seekbar_secondside);

        textvolume = findViewById(R.id.textvolume);
        textbrightness = findViewById(R.id.textbrightness);

        pause_btn = findViewById(R.id.pause_btn);
        play_btn = findViewById(R.id.play_btn);
        forward_btn = findViewById(R.id.forward_btn);
        rewind_btn = findViewById(R.id.rewind_btn);
        seekbar_vplay = findViewById(R.id.video_seekbar);

        unlock_imgview = findViewById(R.id.unlock_imgview);
        locked = findViewById(R.id.locked);

        play_btn.setVisibility(View.INVISIBLE);
        pause_btn.setVisibility(View.VISIBLE);

        remainingDurationTv.setText(videoDetails.getDuration());

        // The path is set before the early-return check, so the video is loaded even on that path.
        video_view.setVideoPath(videoDetails.getVideoPath());

        // If the view already reports playing, playback is stopped and onCreate returns here,
        // skipping every listener registered below.
        if (video_view.isPlaying()) {
            video_view.stopPlayback();
            video_view.setZOrderOnTop(true);
            return;
        }

        // UpdateSeekBar re-sets the maximum from getDuration on each tick once the position is
        // past 0, so this first value is replaced.
        seekbar_vplay.setMax(video_view.getDuration());

        // Swaps the forced non-full-screen flag for the full-screen flag; Hidecontrolls repeats
        // this each time it hides the bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        play_btn.setVisibility(View.INVISIBLE);
        pause_btn.setVisibility(View.VISIBLE);
        seekbar_vplay.setVisibility(View.VISIBLE);

        video_view.setZOrderOnTop(false);

        video_view.start();

        // The START_FROM extra is a position in milliseconds; it is removed after use so later
        // reads of this intent do not seek to it again.
        if (getIntent().hasExtra("START_FROM")) {
            video_view.seekTo(extras.getInt("START_FROM"));
            getIntent().removeExtra("START_FROM");
        }
        seekbar_vplay.setProgress(video_view.getCurrentPosition());
        // Starts the UpdateSeekBar loop, which then reposts itself.
        durationHandler.postDelayed(updateSeekBarTime, 10);

        bottom_lay_relative.setVisibility(View.VISIBLE);
        header_relative_lay.setVisibility(View.VISIBLE);

        if (oneTimeOnly == 0) {
            seekbar_vplay.setMax(video_view.getDuration());
            oneTimeOnly = 1;
        }
        // Runs once the player is prepared: hides the spinner, keeps the MediaPlayer and records
        // the video's pixel size; loadVideo later replaces this listener.
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                video_view.setBackgroundColor(Color.TRANSPARENT);
                mediaPlayer = mp;

                widthvideo = mediaPlayer.getVideoWidth();
                heightvideo = mediaPlayer.getVideoHeight();
            }
        });

        title_v.setText(videoDetails.getVideoName());

        brightbar = findViewById(R.id.brightness_seekbar);
        volumebar = findViewById(R.id.volume_seekbar);

        cResolver = getContentResolver();
        brightbar.setVisibility(View.GONE);
        volumebar.setVisibility(View.GONE);
        textvolume.setVisibility(View.GONE);
        textbrightness.setVisibility(View.GONE);
        unlock_imgview.setVisibility(View.GONE);
        seekbar_vplay.setVisibility(View.VISIBLE);

        // Makes the hardware volume keys adjust the music stream, the same stream the volume bar
        // and sound toggle change.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        screen_crop = findViewById(R.id.screen_crop);
        screen_fullscreen = findViewById(R.id.screen_fullscreen);
        screen_sizes = findViewById(R.id.screen_sizes);

        // Size modes cycle crop, fit to screen, 100%, and back to crop; only the button for the
        // next mode is visible, so crop is offered first.
        screen_crop.setVisibility(View.VISIBLE);
        screen_sizes.setVisibility(View.GONE);
        screen_fullscreen.setVisibility(View.GONE);

        screen_hundred_size = findViewById(R.id.screen_hundred_size);
        screen_hundred_size.setVisibility(View.GONE);

        getWindowManager().getDefaultDisplay();

        // Hides the bars 3000 ms after start unless a tap or pause cancels the pending runnable.
        controllsVisibilityHandler.postDelayed(hideScreenControllsRunnable, 3000);

        // Enters lock mode: hides both bars, shows the unlock button, disables the seek, volume,
        // brightness and navigation controls, and clears seekEnabled so drags no longer seek. The
        // same block appears in onDoubleTap, onSingleTapConfirmed and Hidecontrolls, so all four
        // must change together.
        locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seekEnabled = false;

                lock_click = true;
                bottom_lay_relative.setVisibility(View.GONE);
                header_relative_lay.setVisibility(View.GONE);
                unlock_imgview.setVisibility(View.VISIBLE);

                ll_main_lay.setEnabled(false);

                screen_fullscreen.setEnabled(false);
                screen_hundred_size.setEnabled(false);
                screen_sizes.setEnabled(false);

                seekbar_firstside.setEnabled(false);
                seekbar_secondside.setEnabled(false);

                volumebar.setEnabled(false);
                brightbar.setEnabled(false);

                seekbar_vplay.setEnabled(false);
                rewind_btn.setEnabled(false);
                play_btn.setEnabled(false);
                forward_btn.setEnabled(false);

                locked.setTag("a");

                bottom_lay_relative.setEnabled(false);

                downarrow.setVisibility(View.GONE);
                uparraw.setVisibility(View.GONE);

                nightmode.setVisibility(View.GONE);
                soundonoff.setVisibility(View.GONE);

                istouchdisable = false;

            }
        });

        // Applies the 100% mode and offers crop next; the label is hidden again by SizeRunnable
        // after 2000 ms.
        screen_hundred_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                screen_sizes.setVisibility(View.VISIBLE);
                screen_sizes.setText("100%");
                screen_sizes.postDelayed(new SizeRunnable(), 2000);

                screen_fullscreen.setVisibility(View.GONE);
                screen_hundred_size.setVisibility(View.GONE);
                screen_crop.setVisibility(View.VISIBLE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_view.getLayoutParams();
                // Width is 1000 dp converted to pixels, e.g. 2000 px at density 2.0; the margins
                // are raw pixels and the height is left as the previous mode set it.
                params.width = (int) (1000 * displayMetrics.density);
                params.leftMargin = 150;
                params.rightMargin = 150;
                params.topMargin = 0;
                params.bottomMargin = 0;
                video_view.setLayoutParams(params);
            }
        });

        // Applies the fit-to-screen mode: the view takes the display's full pixel size with no
        // margins, and 100% is offered next.
        screen_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                screen_sizes.setVisibility(View.VISIBLE);
                screen_sizes.setText("FIT TO SCREEN");
                screen_sizes.postDelayed(new SizeRunnable(), 2000);

                screen_fullscreen.setVisibility(View.GONE);
                screen_crop.setVisibility(View.GONE);
                screen_hundred_size.setVisibility(View.VISIBLE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_view.getLayoutParams();
                params.width = width;
                params.height = height;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;
                video_view.setLayoutParams(params);
            }
        });

        // Applies the crop mode and offers fit to screen next.
        screen_crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                screen_sizes.setVisibility(View.VISIBLE);
                screen_sizes.setText("CROP");
                screen_sizes.postDelayed(new SizeRunnable(), 2000);

                screen_fullscreen.setVisibility(View.VISIBLE);
                screen_crop.setVisibility(View.GONE);
                screen_hundred_size.setVisibility(View.GONE);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_view.getLayoutParams();
                // 400 x 300 dp in pixels, e.g. 800 x 600 px at density 2.0, with 150 px margins on
                // every side.
                params.width = (int) (400 * displayMetrics.density);
                params.height = (int) (300 * displayMetrics.density);
                params.leftMargin = 150;
                params.rightMargin = 150;
                params.topMargin = 150;
                params.bottomMargin = 150;
                video_view.setLayoutParams(params);
            }
        });

        // Leaves lock mode: restores the fit-to-screen layout, re-enables the controls, clears
        // lock_click and shows both bars again.
        unlock_imgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seekEnabled = true;

                screen_crop.setVisibility(View.GONE);
                screen_fullscreen.setVisibility(View.VISIBLE);
                screen_hundred_size.setVisibility(View.GONE);

                screen_crop.setEnabled(true);
                screen_fullscreen.setEnabled(true);
                screen_hundred_size.setEnabled(true);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_view.getLayoutParams();

                params.width = width;
                params.height = height;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;
                video_view.setLayoutParams(params);

                ll_main_lay.setEnabled(true);
                unlock_imgview.setVisibility(View.GONE);
                seekbar_firstside.setEnabled(true);
                seekbar_secondside.setEnabled(true);

                volumebar.setEnabled(true);
                brightbar.setEnabled(true);
                bottom_lay_relative.setEnabled(true);

                seekbar_vplay.setEnabled(true);
                rewind_btn.setEnabled(true);
                play_btn.setEnabled(true);
                forward_btn.setEnabled(true);

                lock_click = false;

                unlock_imgview.setTag("b");

                seekbar_vplay.setVisibility(View.VISIBLE);
                rewind_btn.setVisibility(View.VISIBLE);
                forward_btn.setVisibility(View.VISIBLE);

                bottom_lay_relative.setVisibility(View.VISIBLE);
                header_relative_lay.setVisibility(View.VISIBLE);

                // Shows pause or play to match the player's current state.
                if (video_view.isPlaying()) {

                    pause_btn.setVisibility(View.VISIBLE);
                    play_btn.setVisibility(View.INVISIBLE);

                } else {
                    pause_btn.setVisibility(View.GONE);
                    play_btn.setVisibility(View.VISIBLE);

                    uparraw.setVisibility(View.VISIBLE);

                    istouchdisable = true;

                }
            }
        });

        // Removing the pending hide keeps the bars on screen while paused.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottom_lay_relative.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.VISIBLE);
                pause_btn.setVisibility(View.GONE);

                controllsVisibilityHandler.removeCallbacks(hideScreenControllsRunnable);
                video_view.pause();
            }
        });

        // Resumes playback and hides the bars 1000 ms later.
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pause_btn.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.INVISIBLE);
                controllsVisibilityHandler.postDelayed(hideScreenControllsRunnable, 1000);
                video_view.start();
            }

        });

        // Moves to the next video and wraps at the end, e.g. with 3 videos and current 2, current
        // becomes 0.
        forward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seekEnabled = false;

                if (current + 1 == listVideo.size()) {
                    current = 0;
                } else {
                    current = current + 1;
                }

                loadVideo();
            }

        });

        // Moves to the previous video and wraps at the start, e.g. with 3 videos and current 0,
        // current becomes 2.
        rewind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                seekEnabled = false;

                if (current == 0) {
                    current = listVideo.size() - 1;

                } else {
                    current = current - 1;
                }

                loadVideo();

            }
        });

        seekbar_vplay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progres_value, boolean fromUser) {

                if (video_view != null) {
                    // Only drags by the user seek; UpdateSeekBar's setProgress calls report
                    // fromUser as false, so they never feed back into seekTo.
                    if (fromUser) {

                        progress = progres_value;
                        video_view.seekTo(progress);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Advances through the list when a video ends.
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                // At the last entry the index wraps to 0, the first video is loaded and the bars
                // are hidden at once.
                if (current + 1 == listVideo.size()) {

                    play_btn.setVisibility(View.VISIBLE);
                    pause_btn.setVisibility(View.GONE);

                    current = 0;

                    loadVideo();

                    controllsVisibilityHandler.post(hideScreenControllsRunnable);

                    return;
                }

                // Reuses the forward button's handler, which advances current by one and calls
                // loadVideo.
                forward_btn.performClick();
            }
        });

        video_view.setKeepScreenOn(true);

        // Reads the current configuration and requests the opposite orientation.
        orientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });

        // Range 0..100 matches changeBrightness, which sets the progress to screenBrightness times
        // 100.
        brightbar.setMax(100);
        seekbar_secondside.setMax(100);

        // The bar's range is the stream's own volume range, so its progress is the stream volume
        // index.
        volumebar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumebar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Also fires for the setProgress calls from changeVolume, because fromUser is not checked,
        // so drag gestures change the stream volume through this listener.
        volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                // Shows the level as a percentage of mMaxVolume, e.g. progress 11 with a maximum
                // of 15 gives 1100 / 15 = 73.
                int percentage = (progress > 0) ? ((progress * 100) / mMaxVolume) : progress;
                textvolume.setText(String.valueOf(percentage));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumebar.setKeyProgressIncrement(1);
        brightbar.setKeyProgressIncrement(1);

        // If the setting is not found, the error is logged and brightness keeps its default of 0.
        try {
            brightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }

        video_view.requestFocus();

        // Registering a listener makes the bar clickable, so taps on it are taken by the bar and
        // do not reach the activity's onTouchEvent and gesture detector.
        bottom_lay_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The up and down arrows show or hide the night-mode and sound buttons.
        uparraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uparraw.setVisibility(View.GONE);
                downarrow.setVisibility(View.VISIBLE);

                nightmode.setVisibility(View.VISIBLE);
                soundonoff.setVisibility(View.VISIBLE);
            }
        });

        downarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uparraw.setVisibility(View.VISIBLE);
                downarrow.setVisibility(View.GONE);

                nightmode.setVisibility(View.GONE);
                soundonoff.setVisibility(View.GONE);
            }
        });

        // Toggles the window's own brightness only; the system brightness setting is not changed.
        nightmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (nightmodeset == 1) {

                    nightmode.setImageResource(R.drawable.ic_nightmode2);

                    WindowManager.LayoutParams layout = getWindow()
                            .getAttributes();
                    // 0 is the dimmest window brightness.
                    layout.screenBrightness = 0F;
                    getWindow().setAttributes(layout);
                    nightmodeset = 2;

                } else if (nightmodeset == 2) {

                    nightmode.setImageResource(R.drawable.ic_nightmode);

                    WindowManager.LayoutParams layout = getWindow().getAttributes();
                    // Returns the window to the system brightness.
                    layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    getWindow().setAttributes(layout);
                    nightmodeset = 1;
                }

            }
        });

        // Read once at creation; the sound toggle below restores this value, not the level at the
        // moment it was muted.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (currentVolume == 0) {

            soundonoff.setImageResource(R.drawable.ic_soundoff);
            soundonoffset = 2;

        } else if (currentVolume > 0) {
            soundonoff.setImageResource(R.drawable.ic_soundon);
            soundonoffset = 1;
        }

        soundonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (soundonoffset == 1) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    soundonoff.setImageResource(R.drawable.ic_soundoff);

                    soundonoffset = 2;

                } else if (soundonoffset == 2) {

                    // A level of 0 at creation would unmute to silence, so a fixed level of 20 is
                    // used instead.
                    if (currentVolume == 0) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
                        soundonoff.setImageResource(R.drawable.ic_soundon);
                    } else {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                        soundonoff.setImageResource(R.drawable.ic_soundon);

                    }
                    soundonoffset = 1;

                }

            }
        });

    }

    /**
     * Both helpers return the default display's size in pixels; onScroll uses them to split the
     * screen in halves and to scale vertical drags.
     */
    public static int getDeviceWidth(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getDeviceHeight(Context ctx) {
        WindowManager wm = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Doubles the fraction, so a drag over half the screen height moves the full range: percent
     * 0.5 becomes 1.0. Index 1 is brightness, any other index is volume.
     */
    public void onVerticalScroll(float percent, int index) {

        if(index ==1 ){
            changeBrightness(2*percent);
        }else{
            changeVolume(2*percent);
        }
    }

    @Override
    public void onStart(Boolean isTouched) {



    }

    /**
     * A step seeks only if the player can seek that way and seekEnabled is set.
     */
    public void onHorizontalScroll(boolean right) {

        if ((right && video_view.canSeekForward()) || (!right && video_view.canSeekBackward())) {

            if (seekEnabled) {

                if (bottom_lay_relative.getVisibility() == View.GONE)
                    bottom_lay_relative.setVisibility(View.VISIBLE);
                // The music stream stays muted while seeking. It is muted once, at a seek's first
                // step (the position overlay is still hidden then), since platforms before 6.0
                // count mute requests; HorizontalRunnable unmutes it once no step has arrived for
                // 1000 ms.
                if (video_scroll.getVisibility() == View.GONE)
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                // Each step cancels and reposts the end-of-seek runnable, so it runs 1000 ms after
                // the last step.
                video_view.removeCallbacks(horizontalScrollRunnable);
                if (video_scroll.getVisibility() == View.GONE) {
                    video_scroll.setVisibility(View.VISIBLE);
                }

                video_view.postDelayed(horizontalScrollRunnable, 1000);

                if (right) {

                    // Each step moves 700 ms, e.g. a position of 10000 ms becomes 10700 going
                    // right or 9300 going left.
                    currentPosition = video_view.getCurrentPosition() + 700;
                    video_view.seekTo(currentPosition);
                } else {

                    currentPosition = video_view.getCurrentPosition() - 700;
                    video_view.seekTo(currentPosition);
                }
            }
        }
    }

    /**
     * Hides the volume overlay and shows the brightness overlay, so only one of the two is on
     * screen.
     */
    private void changeBrightness(float percent) {

        volumebar.setVisibility(View.GONE);
        textvolume.setVisibility(View.GONE);

        // The baseline is read once per drag; a window that still follows the system (a negative
        // value) or is very dim starts from 0.01.
        if (mCurBrightness == -1) {
            mCurBrightness = mContext.getWindow().getAttributes().screenBrightness;
            if (mCurBrightness <= 0.01f)
                mCurBrightness = 0.01f;
        }
        brightbar.setVisibility(View.VISIBLE);
        textbrightness.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lpa = mContext.getWindow().getAttributes();
        // percent is measured from the drag's start point, so it is added to the fixed baseline,
        // not to the last value. E.g. baseline 0.01 plus 0.5 gives 0.51, shown as 51; the result
        // is clamped to 0.01..1.0.
        lpa.screenBrightness = mCurBrightness + percent;
        if (lpa.screenBrightness >= 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness <= 0.01f)
            lpa.screenBrightness = 0.01f;
        mContext.getWindow().setAttributes(lpa);
        float brightnessPercent = lpa.screenBrightness * 100;
        brightbar.setProgress((int) brightnessPercent);
        textbrightness.setText(String.valueOf((int) brightnessPercent));
    }

    /**
     * Computes a new level from the drag and hands it to the volume bar, whose listener applies it
     * to the stream.
     */
    private void changeVolume(float percent) {
        brightbar.setVisibility(View.GONE);
        textbrightness.setVisibility(View.GONE);
        volumebar.setVisibility(View.VISIBLE);
        textvolume.setVisibility(View.VISIBLE);
        int mVol = 0;

        // As with brightness, the stream volume is read once per drag and negative values are
        // treated as 0.
        if (mCurVolume == -1) {

            mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurVolume < 0.01f)
                mCurVolume = 0;
        }
        // E.g. a maximum of 15, a baseline of 5 and percent 0.4 give (int) 6.0 + 5 = 11; the
        // result is clamped to 0..mMaxVolume.
        mVol = (int) (mMaxVolume * percent) + mCurVolume;
        if (mVol > mMaxVolume)
            mVol = mMaxVolume;
        if (mVol < 0.01f)
            mVol = 0;
        volumebar.setProgress(mVol);
    }

    /**
     * Stops playback if it is running, then leaves finishing to the AdDismissedListener;
     * super.onBackPressed is not called, so nothing else closes the activity here.
     */
    @Override
    public void onBackPressed() {

        if (video_view != null) {

            if (video_view.isPlaying()) {
                video_view.stopPlayback();
            }

        }
        AdManager.admobInterstitialAd_Intent(activity, new AdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {

                activity.finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the seek bar loop that onCreate and loadVideo start.
        durationHandler.removeCallbacks(updateSeekBarTime);
    }

    /**
     * Direction codes 4 and 3 move 1000 ms forward and back; any other code is ignored.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {
            case 4:

                currentPosition = video_view.getCurrentPosition() + 1000;
                video_view.seekTo(currentPosition);

                break;

            case 3:

                currentPosition = video_view.getCurrentPosition() - 1000;
                video_view.seekTo(currentPosition);

                break;
        }

    }

    /**
     * Switches playback to listVideo[current]: shows the spinner, sets the new path, resets the
     * labels and seek bar, then starts playback only when the player reports it is prepared.
     */
    public void loadVideo() {

        progressBar.setVisibility(View.VISIBLE);

        video_view.stopPlayback();

        // current must already be a valid index; the forward, rewind and completion handlers set
        // it before calling this method.
        videoDetails = listVideo.get(current);

        // Volume and brightness bars stay disabled after a track change; only the unlock button
        // re-enables them.
        volumebar.setEnabled(false);
        brightbar.setEnabled(false);

        seekEnabled = true;
        video_view.stopPlayback();
        video_view.setVideoPath(videoDetails.getVideoPath());

        title_v.setText(videoDetails.getVideoName());
        video_view.seekTo(100);
        current_position.setText("00:00");
        remainingDurationTv.setText(videoDetails.getDuration());
        video_scroll.setText(videoDetails.getDuration());

        played = false;

        seekbar_vplay.setMax(video_view.getDuration());

        play_btn.setVisibility(View.INVISIBLE);
        pause_btn.setVisibility(View.VISIBLE);

        seekbar_vplay.setVisibility(View.VISIBLE);

        video_view.setZOrderOnTop(false);

        // Replaces onCreate's prepared listener, so after the first track change the MediaPlayer
        // and video size fields are no longer updated.
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                video_view.start();
            }
        });

        seekbar_vplay.setProgress(video_view.getCurrentPosition());
        // Repeated posts do not pile up: UpdateSeekBar first removes any pending copy of itself,
        // so only one refresh loop runs.
        durationHandler.postDelayed(updateSeekBarTime, 100);

        bottom_lay_relative.setVisibility(View.VISIBLE);
        // Hides the bars 3000 ms after the new video is loaded.
        controllsVisibilityHandler.postDelayed(hideScreenControllsRunnable, 3000);
    }

    /**
     * Every event is passed to the gesture detector; the lift of a finger also ends the current
     * drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the baselines makes the next vertical drag re-read the current volume and
            // brightness.
            mCurVolume = -1;
            mCurBrightness = -1f;

            // The overlays fade 3000 ms after the finger lifts; these posts are never cancelled,
            // so each lift schedules its own set.
            volumebar.postDelayed(new Runnable() {

                @Override
                public void run() {
                    volumebar.setVisibility(View.GONE);

                }
            }, 3000);
            textvolume.postDelayed(new Runnable() {

                @Override
                public void run() {
                    textvolume.setVisibility(View.GONE);

                }
            }, 3000);

            brightbar.postDelayed(new Runnable() {

                @Override
                public void run() {
                    brightbar.setVisibility(View.GONE);

                }
            }, 3000);
            textbrightness.postDelayed(new Runnable() {

                @Override
                public void run() {
                    textbrightness.setVisibility(View.GONE);

                }
            }, 3000);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Refreshes the seek bar and the two time labels from the player.
     */
    class UpdateSeekBar implements Runnable {

        public void run() {

            durationHandler.removeCallbacks(updateSeekBarTime);

            // Position 0 is skipped for the bar update, so the maximum and progress change only
            // once playback has moved; the labels still update.
            if (video_view.getCurrentPosition() > 0) {

                seekbar_vplay.setMax(video_view.getDuration());
                seekbar_vplay.setProgress(video_view.getCurrentPosition());
            }

            current_position.setText(Methods.getFileDurationInFormat(video_view.getCurrentPosition()));
            // The seek overlay mirrors the live position so it shows the target while dragging.
            video_scroll.setText(current_position.getText());
            // Reposts itself every 100 ms until onDestroy removes it.
            durationHandler.postDelayed(this, 100);
        }

    }

    /**
     * Interprets taps and drags for the player and keeps the lock state in force while the screen
     * is locked.
     */
    class SimpleGesture extends GestureDetector.SimpleOnGestureListener {

        /**
         * When unlocked, a double tap hides the bars immediately, but only while playing with the
         * bars shown. When locked, it re-applies the lock block and returns false.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (!lock_click) {

                if (video_view.isPlaying()
                        && isControllVisible) {
                    controllsVisibilityHandler.post(hideScreenControllsRunnable);
                }

                return true;

            } else {
                seekEnabled = false;

                lock_click = true;
                bottom_lay_relative.setVisibility(View.GONE);
                header_relative_lay.setVisibility(View.GONE);
                unlock_imgview.setVisibility(View.VISIBLE);

                ll_main_lay.setEnabled(false);

                screen_fullscreen.setEnabled(false);
                screen_hundred_size.setEnabled(false);
                screen_sizes.setEnabled(false);

                seekbar_firstside.setEnabled(false);
                seekbar_secondside.setEnabled(false);

                volumebar.setEnabled(false);
                brightbar.setEnabled(false);

                seekbar_vplay.setEnabled(false);
                rewind_btn.setEnabled(false);
                play_btn.setEnabled(false);
                forward_btn.setEnabled(false);

                locked.setTag("a");

                bottom_lay_relative.setEnabled(false);

                new GestureDetector(context, simpleOnGestureListener).setOnDoubleTapListener(null);

                downarrow.setVisibility(View.GONE);
                uparraw.setVisibility(View.GONE);
                nightmode.setVisibility(View.GONE);
                soundonoff.setVisibility(View.GONE);
                istouchdisable = false;
            }

            return false;
        }

        /**
         * Toggles the bars when unlocked; when locked, it re-applies the lock block and returns
         * false.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Cancelling first leaves at most one hide pending after this tap.
            controllsVisibilityHandler.removeCallbacks(hideScreenControllsRunnable);

            if (!lock_click) {
                if (isControllVisible) {
                    controllsVisibilityHandler.post(hideScreenControllsRunnable);
                } else {
                    isControllVisible = true;

                    bottom_lay_relative.setVisibility(View.VISIBLE);
                    header_relative_lay.setVisibility(View.VISIBLE);
                    uparraw.setVisibility(View.VISIBLE);

                    // Bars revealed by a tap stay for 5000 ms, longer than the 3000 ms after start
                    // or a track change.
                    controllsVisibilityHandler.postDelayed(hideScreenControllsRunnable, 5000);
                }

                return super.onSingleTapConfirmed(e);
            } else {
                new GestureDetector(context, simpleOnGestureListener);

                seekEnabled = false;

                lock_click = true;
                bottom_lay_relative.setVisibility(View.GONE);
                header_relative_lay.setVisibility(View.GONE);
                unlock_imgview.setVisibility(View.VISIBLE);

                ll_main_lay.setEnabled(false);

                screen_fullscreen.setEnabled(false);
                screen_hundred_size.setEnabled(false);
                screen_sizes.setEnabled(false);

                seekbar_firstside.setEnabled(false);
                seekbar_secondside.setEnabled(false);

                volumebar.setEnabled(false);
                brightbar.setEnabled(false);

                seekbar_vplay.setEnabled(false);
                rewind_btn.setEnabled(false);
                play_btn.setEnabled(false);
                forward_btn.setEnabled(false);

                locked.setTag("a");

                bottom_lay_relative.setEnabled(false);

                downarrow.setVisibility(View.GONE);
                uparraw.setVisibility(View.GONE);
                nightmode.setVisibility(View.GONE);
                soundonoff.setVisibility(View.GONE);
                istouchdisable = false;


                return false;
            }
        }

        /**
         * Splits a drag by its dominant axis, measured from the gesture's start event e1 to the
         * current event e2, not by the per-event distances.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Positive X means the finger moved left and positive Y means it moved up.
            float dragDistanceX = e1.getRawX() - e2.getRawX();
            float dragDistanceY = e1.getRawY() - e2.getRawY();
            Long nowTime = System.currentTimeMillis();

            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if (Math.abs(dragDistanceX) > Math.abs(dragDistanceY)) {

                // Horizontal drags need more than 20 px. E.g. a move from (100,500) to (160,510)
                // gives dx -60 and dy -10, so it is horizontal and dx < 0 seeks right.
                if (Math.abs(dragDistanceX) > 20) {

                    // Seeks are blocked for 1000 ms after the last vertical step; the seek's own
                    // stamp is updated before the call so HorizontalRunnable can measure from it.
                    if (nowTime >= lastVolumeUpdateTime + 1000) {
                        lastSeekUpdateTime = nowTime;   //set for horizontal scroll updates
                        onHorizontalScroll(dragDistanceX < 0);
                    }
                }
            } else {

                // Vertical drags need more than 60 px; a start point left of mid-screen controls
                // brightness and right of it volume, and a start exactly on the midline does
                // neither.
                if (Math.abs(dragDistanceY) > 60) {
                    if (e1.getX() < getDeviceWidth(context) * 0.5) {
                        if (nowTime >= lastSeekUpdateTime + 1000) {
                            lastVolumeUpdateTime = nowTime; //set for up down updates
                            // The drag is scaled by screen height, e.g. a 250 px upward drag on a
                            // 1000 px screen gives 0.25, which onVerticalScroll doubles to 0.5.
                            onVerticalScroll(dragDistanceY / getDeviceHeight(context), 1);
                        }
                    } else if (e1.getX() > getDeviceWidth(context) * 0.5) {
                        if (nowTime >= lastSeekUpdateTime + 1000) {
                            lastVolumeUpdateTime = nowTime; //set for up down updates
                            onVerticalScroll(dragDistanceY / getDeviceHeight(context), 2);
                        }
                    }
                }
            }

            return true;
        }


    }

    /**
     * Posted after a delay to hide the bars; in lock mode it re-applies the locked state instead.
     */
    class Hidecontrolls implements Runnable {

        public void run() {

            // The two checks on lock_click are exclusive because the first block never changes it.
            if (!lock_click) {
                isControllVisible = false;

                bottom_lay_relative.setVisibility(View.GONE);
                header_relative_lay.setVisibility(View.GONE);

                downarrow.setVisibility(View.GONE);
                uparraw.setVisibility(View.GONE);
                nightmode.setVisibility(View.GONE);
                soundonoff.setVisibility(View.GONE);

                // Returns the window to full screen, as onCreate does at start.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                controllsVisibilityHandler.removeCallbacks(hideScreenControllsRunnable);
            }

            if (lock_click) {

                new GestureDetector(context, simpleOnGestureListener).setOnDoubleTapListener(null);

                seekEnabled = false;

                lock_click = true;
                bottom_lay_relative.setVisibility(View.GONE);
                header_relative_lay.setVisibility(View.GONE);
                unlock_imgview.setVisibility(View.VISIBLE);

                ll_main_lay.setEnabled(false);

                screen_fullscreen.setEnabled(false);
                screen_hundred_size.setEnabled(false);
                screen_sizes.setEnabled(false);

                seekbar_firstside.setEnabled(false);
                seekbar_secondside.setEnabled(false);

                volumebar.setEnabled(false);
                brightbar.setEnabled(false);

                seekbar_vplay.setEnabled(false);
                rewind_btn.setEnabled(false);
                play_btn.setEnabled(false);
                forward_btn.setEnabled(false);

                locked.setTag("a");

                bottom_lay_relative.setEnabled(false);

                downarrow.setVisibility(View.GONE);
                uparraw.setVisibility(View.GONE);

                nightmode.setVisibility(View.GONE);
                soundonoff.setVisibility(View.GONE);

                istouchdisable = false;

            }

        }
    }

    /**
     * Ends a seek burst by unmuting the music stream and hiding the seek overlay, plus the bottom
     * bar while a video is playing.
     */
    class HorizontalRunnable implements Runnable {

        public void run() {

            Long nowTime = System.currentTimeMillis();
            // Acts only once 1000 ms have passed since the last seek step, e.g. last step at 5000
            // and a run at 5600 reposts, and the run at 6600 unmutes.
            if (nowTime >= lastSeekUpdateTime + 1000) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                video_scroll.setVisibility(View.GONE);
                if (video_view.isPlaying()) {
                    bottom_lay_relative.setVisibility(View.GONE);
                    downarrow.setVisibility(View.GONE);
                    uparraw.setVisibility(View.GONE);
                    nightmode.setVisibility(View.GONE);
                    soundonoff.setVisibility(View.GONE);
                }

                video_view.removeCallbacks(horizontalScrollRunnable);
            } else {
                // Not enough time has passed, so the check runs again in 1000 ms and the stream
                // stays muted until then.
                video_view.postDelayed(horizontalScrollRunnable, 1000);
            }
        }

    }
    /**
     * Hides the size-mode label.
     */
    class SizeRunnable implements Runnable {

        public void run() {
            screen_sizes.setVisibility(View.GONE);
        }
    }

}
