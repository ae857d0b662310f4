/*
 * Drives the dashboard's Music tab and MusicPlayerActivity on two WAV files, moving the main
 * looper forward by fixed amounts of virtual time so that progress, pausing, seeking and automatic
 * advance can be observed. setUp clears the static interstitial, creates the files, registers
 * their media info and starts the dashboard. player(position) taps a row, builds the player from
 * the recorded intent, and keeps its controller so a test can later drive the lifecycle to
 * destroy. The play/pause state is read from the centre pixel of its image.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.Activity.MusicPlayerActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Fragment.MusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The Music tab and the music player, on two one-second WAV files. Robolectric's
 * MediaPlayer decodes nothing: each file's length is registered as its media info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MusicTest {

    /**
     * alpha is created before beta, and the tests expect alpha at row 0 and beta at row 1.
     */
    File alpha, beta;
    DashboardActivity home;

    @Before
    public void setUp() throws Exception {
        // The interstitial is a static field, so it is set to null before each test rather than
        // left over from an earlier one.
        AdManager._mInterstitialAd = null;
        TestMedia.setUp();
        alpha = TestMedia.audio("Music/alpha.wav");
        beta = TestMedia.audio("Music/beta.wav");
        for (File f : new File[]{alpha, beta}) {
            // Each path gets a 1000 ms duration and no preparation delay. These are the source of
            // the "00:01" length and the seek bar maximum of 1000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        home = TestMedia.startDashboard();
    }

    /**
     * Advances the main looper's virtual clock and runs every task due in that window; no real
     * time passes.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    RecyclerView musicTab() {
        // Tab index 3 holds MusicFragment, and VideoTest.tab returns that fragment's RecyclerView.
        return VideoTest.tab(home, 3, MusicFragment.class);
    }

    ActivityController<MusicPlayerActivity> controller;

    /**
     * Robolectric only records the activity start, so the player is built from the recorded
     * intent. The controller field keeps it for later lifecycle calls.
     */
    MusicPlayerActivity player(int position) {
        RecyclerView rv = musicTab();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent in = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(MusicPlayerActivity.class, in).setup();
        MusicPlayerActivity player = controller.get();
        idle(100); // the player starts the track once the screen is up
        return player;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the centre pixel of the ImageView's bitmap. It throws ClassCastException if the image
     * is not a BitmapDrawable.
     */
    static int colour(android.app.Activity a, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    @Test
    public void musicTabListsTracksAndATapOpensThePlayerAtThatRow() {
        RecyclerView rv = musicTab();
        assertEquals(2, rv.getAdapter().getItemCount());
        TextView name = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName);
        TextView artist = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvArtist);
        assertEquals("beta.wav", name.getText().toString());
        // The files carry no artist, so the row shows MediaStore.UNKNOWN_STRING.
        assertEquals(MediaStore.UNKNOWN_STRING, artist.getText().toString());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent in = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), in.getComponent().getClassName());
        // The tapped row is passed as the "position" extra. The default of -1 makes a missing
        // extra fail.
        assertEquals(1, in.getIntExtra("position", -1));
    }

    @Test
    public void playerShowsTheTrackPlaysPausesAndSteps() {
        MusicPlayerActivity player = player(1);
        assertEquals("Music Player", text(player, R.id.tvTitleToolbar));
        assertEquals("beta.wav", text(player, R.id.tvName));
        assertEquals(MediaStore.UNKNOWN_STRING, text(player, R.id.tvArtist));
        // The right-hand time is the total length: 1000 ms shows as "00:01".
        assertEquals("00:01", text(player, R.id.tvTimeRight));
        assertEquals("playing shows the pause icon", 0xFFFF9800, colour(player, R.id.imgPlayPause));
        SeekBar bar = player.findViewById(R.id.seekBar);
        // The maximum is the duration in ms, so progress is counted in milliseconds too.
        assertEquals(1000, bar.getMax());
        idle(300);
        assertTrue("the bar follows playback", bar.getProgress() >= 300);

        player.findViewById(R.id.imgPlayPause).performClick();
        assertEquals(0xFF4CAF50, colour(player, R.id.imgPlayPause));
        // While paused, the progress must not move across 300 ms of looper time.
        int paused = bar.getProgress();
        idle(300);
        assertEquals(paused, bar.getProgress());
        player.findViewById(R.id.imgPlayPause).performClick();
        assertEquals(0xFFFF9800, colour(player, R.id.imgPlayPause));

        // With two tracks, next from beta (the last) wraps to alpha, and previous from alpha wraps
        // back to beta.
        player.findViewById(R.id.imgNext).performClick();
        assertEquals("past the last comes the first", "alpha.wav", text(player, R.id.tvName));
        player.findViewById(R.id.imgPrevious).performClick();
        assertEquals("before the first comes the last", "beta.wav", text(player, R.id.tvName));
    }

    @Test
    public void seekBarDragSeeksAndAFinishedTrackAdvances() {
        MusicPlayerActivity player = player(0);
        SeekBar bar = player.findViewById(R.id.seekBar);
        // setProgress alone does not seek. The listener's onStopTrackingTouch is called by hand,
        // as the end of a drag would do.
        bar.setProgress(700);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(20);
        assertTrue(bar.getProgress() >= 700);

        // From 700 ms, another 400 ms passes the 1000 ms end, so completion must move on to beta.
        idle(400);
        assertEquals("alpha's end starts beta", "beta.wav", text(player, R.id.tvName));
    }

    @Test
    public void leavingAPausedPlayerReleasesIt() throws Exception {
        MusicPlayerActivity player = player(0);
        player.findViewById(R.id.imgPlayPause).performClick();
        // mediaPlayer is private, so reflection reads it to check its state after destroy.
        Field field = MusicPlayerActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer mp = (MediaPlayer) field.get(player);
        controller.pause().stop().destroy();
        // State END means the player was released, even though it was paused through the button
        // before leaving.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        // Left before the track started: nothing starts after the screen is gone.
        Robolectric.buildActivity(MusicPlayerActivity.class, controller.getIntent()).setup().pause().stop().destroy();
        // Toasts are cleared before idling, so only a toast posted after the second player is
        // destroyed would be counted.
        ShadowToast.reset();
        idle(100);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
