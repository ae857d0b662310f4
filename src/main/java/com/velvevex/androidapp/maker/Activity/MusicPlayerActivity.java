/*
 * Plays the tracks of the static MusicAdapter.list one at a time, starting at the "position" extra
 * (default 0), with previous and next wrapping at both ends and the next track started when one
 * finishes. playAudio resets the single MediaPlayer to the current position's track, prepares it
 * synchronously and starts it by simulating a click on play/pause. That click also starts a
 * handler loop that moves the seek bar and elapsed time every 10 ms while playing. The runnable
 * field holds the latest loop step so that pause and track changes can cancel it, and onDestroy
 * releases the player and clears all handler work.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevex.androidapp.maker.Adapter.MusicAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.MusicModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MusicPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;

    /**
     * Replaced in onCreate by the adapter's own list object, so both refer to the same entries.
     */
    private ArrayList<MusicModel> list = new ArrayList<>();

    private TextView tvName, tvArtist, tvTimeLeft, tvTimeRight;
    private SeekBar seekBar;

    private ImageView imgPrevious, imgPlayPause, imgNext;

    private int position;

    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Handler handler = new Handler();
    /**
     * Latest progress step posted to the handler; cancelled on pause and before each new track.
     */
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);

        activity = MusicPlayerActivity.this;
        list = MusicAdapter.list;
        position = getIntent().getIntExtra("position", 0);
        Methods.toolbar(activity, "Music Player");

        tvName = findViewById(R.id.tvName);
        tvArtist = findViewById(R.id.tvArtist);
        seekBar = findViewById(R.id.seekBar);
        tvTimeLeft = findViewById(R.id.tvTimeLeft);
        tvTimeRight = findViewById(R.id.tvTimeRight);

        imgPrevious = findViewById(R.id.imgPrevious);
        imgPlayPause = findViewById(R.id.imgPlayPause);
        imgNext = findViewById(R.id.imgNext);

        // The first track starts 100 ms after onCreate through the handler rather than directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAudio();
            }
        }, 100);

        imgPrevious.setOnClickListener(this);
        imgPlayPause.setOnClickListener(this);
        imgNext.setOnClickListener(this);
    }

    public void playAudio() {
        try {
            tvName.setText(Methods.getFileNameFromPath(list.get(position).getPath()));
            tvArtist.setText(list.get(position).getArtist());
            tvName.setSelected(true);

            // Stops the old progress loop before the player is reset, so it no longer polls a
            // player being reloaded.
            handler.removeCallbacks(runnable);

            // reset returns the player to its idle state, which setDataSource needs on a player
            // that has already played.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity, Uri.parse(list.get(position).getPath()));
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(100, 100);
            // prepare blocks until the track is ready; a failure here falls to the catch below.
            mediaPlayer.prepare();

            // The freshly prepared player is not playing, so the click takes the start branch,
            // showing the pause icon and starting the progress loop.
            imgPlayPause.performClick();

            seekBar.setMax(mediaPlayer.getDuration());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only while playing; a drag while paused leaves the player where it is,
                    // and the bar is reset to the player's position when the loop next runs.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                    }
                }
            });

            tvTimeLeft.setText("00:00");
            // Whole minutes, then leftover seconds; e.g. 185000 ms gives 3 minutes and 185 − 180 =
            // 5 seconds, "03:05". Minutes are not capped at 60, so 3725000 ms shows "62:05".
            String totalDuration = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()),
                    TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()))
            );
            tvTimeRight.setText(totalDuration);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Advancing through the next button wraps from the last track to the first, so
                    // the list plays round.
                    imgNext.performClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the bar and elapsed time from the player's position, then reposts itself every 10 ms
     * only while the player reports playing, so the loop ends on pause or completion.
     */
    public void seekBarProgressUpdater() {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        String currentDuration = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getCurrentPosition()))
        );
        tvTimeLeft.setText(currentDuration);

        if (mediaPlayer.isPlaying()) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    seekBarProgressUpdater();
                }
            };
            handler.postDelayed(runnable, 10);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgPrevious:
                // From the first track, previous wraps to the last one.
                if (position != 0) {
                    position = position - 1;
                } else {
                    position = list.size() - 1;
                }
                playAudio();
                break;

            case R.id.imgPlayPause:
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    imgPlayPause.setImageResource(R.drawable.ic_pause_svg);

                    seekBarProgressUpdater();
                } else {
                    mediaPlayer.pause();
                    imgPlayPause.setImageResource(R.drawable.ic_play_svg);
                    handler.removeCallbacks(runnable);
                }
                break;

            case R.id.imgNext:
                // From the last track, next wraps to the first one.
                if (position != list.size() - 1) {
                    position = position + 1;
                } else {
                    position = 0;
                }
                playAudio();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A paused or never started player is released as well.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Drops the progress loop and a track start still pending from onCreate.
        handler.removeCallbacksAndMessages(null);
    }
}
