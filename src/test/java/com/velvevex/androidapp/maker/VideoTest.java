/*
 * Drives the app's home screen, folder screen and video player under Robolectric against three
 * real video files that setUp writes with chosen modification times. Screen-level helpers (tab,
 * menu, confirm, next, openTrip) click through the UI and read the intents the activities start.
 * Player tests must call openPlayer first, because player, playerController and videoView stay
 * null until then. prepare then plays the media framework's part, and drag feeds touch gestures.
 * The app keeps videos in static lists (Methods.listAllVideo, Methods.listFolder,
 * VideoAdapter.listTemp) that the tests read directly. AdManager._mInterstitialAd and
 * CountedMutes.count are static too, so each test resets them before use.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.Activity.VideoActivity;
import com.velvevex.androidapp.maker.Activity.VideoPlayerActivity;
import com.velvevex.androidapp.maker.Adapter.VideoAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Fragment.FolderFragment;
import com.velvevex.androidapp.maker.Fragment.VideoFragment;
import com.velvevex.androidapp.maker.Model.VideoDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * The Folders and Videos tabs, a folder's grid, the video menu and the player, from the
 * home screen. Robolectric's VideoView records what it is told and decodes nothing; prepare() plays the
 * media framework's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoTest {

    /**
     * A fixed base in epoch milliseconds for the files' modification times. Only the offsets added
     * in setUp matter, since they decide the order and the sharing of day headers.
     */
    static final long DAY0 = 1_600_000_000_000L;
    /**
     * The three videos setUp writes; tests compare grid rows, intents and player paths against
     * their paths.
     */
    File a, b, c;
    /**
     * The activity that setUp starts; next() reads the intents it launches.
     */
    DashboardActivity home;

    /** Trip holds a.mp4 (newest, 65 s) and b.mp4; Camera holds c.mp4, taken the same day as b. */
    @Before
    public void setUp() throws Exception {
        // The field is static and outlives a test, so it is cleared before each one.
        AdManager._mInterstitialAd = null;
        TestMedia.setUp();
        // The second argument is the length in seconds: a's 65 gives the "01:05" that the details
        // test expects.
        c = TestMedia.video("DCIM/Camera/c.mp4", 3);
        c.setLastModified(DAY0);
        b = TestMedia.video("Movies/Trip/b.mp4", 4);
        // One hour after c: newer than c, and on the same day, so both fall under one date header.
        b.setLastModified(DAY0 + 3_600_000L);
        a = TestMedia.video("Movies/Trip/a.mp4", 65);
        // Two days after c, so a is the newest video and gets a header of its own.
        a.setLastModified(DAY0 + 2 * 86_400_000L);
        // Started only after the files and their times are set, because the counts and the order
        // checked below come from what exists at that point.
        home = TestMedia.startDashboard();
    }

    /**
     * Uses the JVM's default time zone and US month names; the header assertions pass only if the
     * app formats the date the same way.
     */
    static String day(File f) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(f.lastModified()));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not under root.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen in the configured 360x640 dp window.
        return text(rv.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** Selects the home screen's tab and returns the grid of its fragment. */
    static RecyclerView tab(DashboardActivity home, int index, Class<? extends Fragment> type) {
        ((TabLayout) home.findViewById(R.id.tabLayoutDashboard)).getTabAt(index).select();
        // Gives the tab switch time to attach the fragment and lay out its grid before the search
        // below.
        idle(300);
        // Returns the first attached fragment of the type, so it must be the only one of its kind.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // Assumes the fragment's root view is the RecyclerView itself.
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The Videos tab is at index 1; the Folders tab, used by openTrip, is at index 2.
     */
    RecyclerView videosTab() {
        return tab(home, 1, VideoFragment.class);
    }

    /** Opens the row's ⋮ menu and picks the item. */
    static void menu(RecyclerView rv, int position, int item) {
        // The click shows a PopupMenu, which ShadowPopupMenu records as the latest.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the app's item listener directly rather than clicking. findItem gives null if the
        // item is not in this menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle(300);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }

    Intent next() {
        // Each call consumes one started intent, in launch order, and gives null once none is
        // left.
        return shadowOf(home).getNextStartedActivity();
    }

    Intent openTrip() {
        RecyclerView rv = tab(home, 2, FolderFragment.class);
        // Row 0 is the ad row, so row 1 is Trip, the folder that holds a and b.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llMain).performClick();
        return next();
    }

    @Test
    public void foldersTabShowsFoldersWithCountsAndOpensOne() {
        RecyclerView rv = tab(home, 2, FolderFragment.class);
        // Three rows: the ad row, Trip and Camera.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue("the private ad row", rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnMakeCall) != null);
        assertEquals("Trip", text(rv, 1, R.id.tvName));
        assertEquals("2 Videos", text(rv, 1, R.id.tvVideos));
        assertEquals("Camera", text(rv, 2, R.id.tvName));
        assertEquals("1 Videos", text(rv, 2, R.id.tvVideos));

        Intent in = openTrip();
        assertEquals(VideoActivity.class.getName(), in.getComponent().getClassName());
    }

    @Test
    public void folderScreenShowsItsVideosUnderDateHeaders() {
        // The intent from openTrip carries the folder to the new screen; setup() runs it through
        // create, start and resume.
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, openTrip()).setup().get();
        idle(300);
        assertEquals("Trip", text(screen.getWindow().getDecorView(), R.id.tvTitleToolbar));
        RecyclerView rv = screen.findViewById(R.id.recyclerView);
        // Two columns, so header rows must span both (see the Videos tab test).
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // header, private ad, a, header, b
        assertEquals(5, rv.getAdapter().getItemCount());
        // Row 0 is a's header, row 1 the ad row, and row 2 is a itself.
        assertEquals(day(a), text(rv, 0, R.id.tvDate));
        assertEquals("a.mp4", text(rv, 2, R.id.tvName));
        assertEquals(day(b), text(rv, 3, R.id.tvDate));
        assertEquals("b.mp4", text(rv, 4, R.id.tvName));
    }

    @Test
    public void videosTabShowsAllVideosNewestFirstUnderDateHeaders() {
        RecyclerView rv = videosTab();
        // header, private ad, a, header, b, c: b and c share a day, so one header covers both
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(day(a), text(rv, 0, R.id.tvDate));
        assertEquals("a.mp4", text(rv, 2, R.id.tvName));
        assertEquals(day(b), text(rv, 3, R.id.tvDate));
        assertEquals("b.mp4", text(rv, 4, R.id.tvName));
        assertEquals("c.mp4", text(rv, 5, R.id.tvName));
        // The span lookup gives 2 for header row 3 and 1 for video row 4, so two videos sit side
        // by side under a full-width header.
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(4));
    }

    @Test
    public void tapOrMenuPlayOpensThePlayerWithTheGridAsPlaylist() {
        RecyclerView rv = videosTab();
        // Row 4 is b; the click starts the player directly, with no menu.
        rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.llMain).performClick();
        Intent in = next();
        assertEquals(VideoPlayerActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(b.getPath(), ((VideoDetails) in.getSerializableExtra("videoDetails")).getVideoPath());
        // The static playlist holds all three grid videos: a, b and c.
        assertEquals(3, VideoAdapter.listTemp.size());

        // Row 5 is c; Play from the menu must start the player just as a tap does.
        menu(rv, 5, R.id.menuPlay);
        in = next();
        assertEquals(c.getPath(), ((VideoDetails) in.getSerializableExtra("videoDetails")).getVideoPath());
        // The playlist is the grid's videos again, not the earlier one with these appended.
        assertEquals(3, VideoAdapter.listTemp.size());
    }

    @Test
    public void deleteAfterConfirmRemovesFileFromGridAndLists() {
        RecyclerView rv = videosTab();
        // Row 4 is b.
        menu(rv, 4, R.id.menuDelete);
        confirm();

        assertFalse(b.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // Six rows become five: b goes, and its header stays because c shares that day.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("c.mp4", text(rv, 4, R.id.tvName));
        // The static lists lose b too: three videos become two.
        assertEquals(2, Methods.listAllVideo.size());
        // Index 0 of listFolder is Trip here; it held a and b and now holds only a.
        assertEquals(1, Methods.listFolder.get(0).getListVideo().size());
    }

    @Test
    public void deleteOfAFileAlreadyGoneChangesNothing() {
        RecyclerView rv = videosTab();
        // The file is gone before the app tries to delete it.
        assertTrue(b.delete());
        menu(rv, 4, R.id.menuDelete);
        confirm();

        // No toast at all, neither success nor failure; Robolectric clears toasts between tests.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(3, Methods.listAllVideo.size());
    }

    @Test
    public void deleteThatFailsSaysSoAndKeepsTheVideo() throws Exception {
        RecyclerView rv = videosTab();
        // A non-empty directory at b's path makes File.delete return false while exists stays
        // true.
        assertTrue(b.delete() && b.mkdir() && new File(b, "x").createNewFile()); // b can't be deleted now
        menu(rv, 4, R.id.menuDelete);
        confirm();

        assertTrue(b.exists());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals(3, Methods.listAllVideo.size());
    }

    @Test
    public void detailsShowsNamePathSizeAndDuration() {
        // Row 2 is a.
        menu(videosTab(), 2, R.id.menuDetails);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("a.mp4", text(dialog, R.id.tvFile));
        assertEquals(a.getPath(), text(dialog, R.id.tvLocation));
        // The size shows as the byte count followed by " B".
        assertEquals(a.length() + " B", text(dialog, R.id.tvSize));
        // 65 seconds shows as minutes and seconds: 01:05.
        assertEquals("01:05", text(dialog, R.id.tvDuration));
    }

    @Test
    public void shareOffersTheVideoInAChooser() {
        // Row 5 is c.
        menu(videosTab(), 5, R.id.menuShare);
        // The started intent is the chooser; the send intent is wrapped inside it.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals("c.mp4", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(c), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Set by openPlayer. JUnit makes a new test object for each test, so these fields start null
     * every time.
     */
    ActivityController<VideoPlayerActivity> playerController;
    VideoPlayerActivity player;
    VideoView videoView;

    /** Taps b.mp4 on the Videos tab: the playlist is a, b, c. */
    void openPlayer() {
        // The user's music volume, as on a device (Robolectric starts every stream at 0).
        ((AudioManager) home.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Tapping b on the Videos tab makes the playlist a, b, c, starting at b.
        videosTab().findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.llMain).performClick();
        // Builds the player from the intent that the tap started; setup() takes it to resumed.
        playerController = Robolectric.buildActivity(VideoPlayerActivity.class, next()).setup();
        player = playerController.get();
        videoView = player.findViewById(R.id.video_view);
    }

    <T extends View> T view(int id) {
        // The result type is inferred from the caller, so a wrong type fails with
        // ClassCastException at the assignment.
        return player.findViewById(id);
    }

    AudioManager audio() {
        // The volume of 7 that openPlayer sets through home reads back here, as the sound test
        // asserts.
        return (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
    }

    String text(int id) {
        return text(player.getWindow().getDecorView(), id);
    }

    static void idle(long ms) {
        // Advances Robolectric's looper clock and runs the tasks that fall due. The wall clock
        // does not move, so this cannot stand in for waitRealSecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The player times its gestures by the wall clock (System.currentTimeMillis), which Robolectric leaves real. */
    static void waitRealSecond() throws InterruptedException {
        // 1100 ms leaves 100 ms of margin over the one-second gesture wait.
        Thread.sleep(1100);
    }

    /** The media framework opens the file and reports it prepared: VideoView's own listener, then the app's. */
    void prepare(File file, int durationMs) throws Exception {
        // Registers the file's length with ShadowMediaPlayer so that this MediaPlayer can be given
        // the path and prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(file.getPath());
        mp.prepare();
        // Makes videoView.getDuration() return the same length the MediaPlayer reports.
        shadowOf(videoView).setDuration(durationMs);
        // The platform VideoView's private listener; getDeclaredField throws NoSuchFieldException
        // if the framework class has no such field.
        Field own = VideoView.class.getDeclaredField("mPreparedListener");
        own.setAccessible(true);
        ((MediaPlayer.OnPreparedListener) own.get(videoView)).onPrepared(mp);
        // The listener the app registered with setOnPreparedListener.
        shadowOf(videoView).getOnPreparedListener().onPrepared(mp);
    }

    int colour(int id) {
        return MusicTest.colour(player, id);
    }

    /** A finger drag from (x0, y0) to (x1, y1) in ten steps, fed to the activity as the screen would. */
    void drag(float x0, float y0, float x1, float y1) {
        // The gesture's down time: moves follow every 10 ms, and the up comes at 110 ms.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void playerPlaysPausesStepsAndSeeks() throws Exception {
        openPlayer();
        assertEquals(b.getPath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
        assertEquals("b.mp4", text(R.id.title_v));
        // Before prepare, the remaining time already shows b's 4 seconds.
        assertEquals("00:04", text(R.id.left_time));
        prepare(b, 4000);
        // The app's prepared listener hides the spinner.
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());

        view(R.id.pause_btn).performClick();
        assertFalse(videoView.isPlaying());
        view(R.id.play_btn).performClick();
        assertTrue(videoView.isPlaying());

        SeekBar bar = view(R.id.video_seekbar);
        // fromUser true is what makes the app seek.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2500, true);
        assertEquals(2500, videoView.getCurrentPosition());
        // Lets the app's position updater run: 2500 ms shows as "00:02", since the part second is
        // dropped.
        idle(200);
        assertEquals("00:02", text(R.id.current_position));
        assertEquals(2500, bar.getProgress());

        view(R.id.forward_btn).performClick();
        // Forward moves to the next playlist entry, c, whose length is 3 seconds.
        assertEquals(c.getPath(), shadowOf(videoView).getVideoPath());
        assertEquals("00:03", text(R.id.left_time));
        view(R.id.forward_btn).performClick();
        assertEquals("past the last comes the first", a.getPath(), shadowOf(videoView).getVideoPath());
        view(R.id.rewind_btn).performClick();
        assertEquals("before the first comes the last", c.getPath(), shadowOf(videoView).getVideoPath());
    }

    @Test
    public void playerLockSizeCycleRotateDrawerNightSoundAndBack() {
        openPlayer();
        view(R.id.locked).performClick();
        assertEquals(View.GONE, view(R.id.bottom_lay_relative).getVisibility());
        assertFalse(view(R.id.video_seekbar).isEnabled());
        view(R.id.unlock_imgview).performClick();
        assertEquals(View.VISIBLE, view(R.id.bottom_lay_relative).getVisibility());
        assertTrue(view(R.id.video_seekbar).isEnabled());

        // Unlocking leaves the fit-to-screen button showing: fit, then 100%, then crop.
        float dp = player.getResources().getDisplayMetrics().density;
        view(R.id.screen_fullscreen).performClick();
        assertEquals("FIT TO SCREEN", text(R.id.screen_sizes));
        assertEquals(player.getResources().getDisplayMetrics().widthPixels, videoView.getLayoutParams().width);
        view(R.id.screen_hundred_size).performClick();
        assertEquals("100%", text(R.id.screen_sizes));
        // 100% sets a width of 1000 dp, and crop below sets 400 dp, converted to pixels by the
        // screen density.
        assertEquals((int) (1000 * dp), videoView.getLayoutParams().width);
        view(R.id.screen_crop).performClick();
        assertEquals("CROP", text(R.id.screen_sizes));
        assertEquals((int) (400 * dp), videoView.getLayoutParams().width);

        view(R.id.orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        // Opens the drawer that holds the night and sound buttons.
        view(R.id.uparraw).performClick();
        assertEquals(View.VISIBLE, view(R.id.nightmode).getVisibility());
        view(R.id.nightmode).performClick();
        // Night mode overrides the window's brightness to 0.
        assertEquals(0f, player.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0xFF1A237E, colour(R.id.nightmode));
        view(R.id.nightmode).performClick();
        // Turning night mode off clears the override.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, player.getWindow().getAttributes().screenBrightness, 0f);

        view(R.id.soundonoff).performClick();
        // Sound off sets the music stream to 0.
        assertEquals(0, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0xFFB71C1C, colour(R.id.soundonoff));
        view(R.id.soundonoff).performClick();
        // Sound on restores the 7 that openPlayer set, so the app remembers the volume it
        // replaced.
        assertEquals(7, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0xFF00E676, colour(R.id.soundonoff));

        // No interstitial is loaded (the ad stand-in never fills), so Back stops and leaves at once.
        view(R.id.back).performClick();
        assertFalse(videoView.isPlaying());
        assertTrue(player.isFinishing());
    }

    @Test
    public void playerTurnKeepsTheSameScreenVideoAndPlace() throws Exception {
        openPlayer();
        view(R.id.forward_btn).performClick();
        // c is now playing; it is reported prepared as 8 seconds long so that a seek to 5 s is
        // within range.
        prepare(c, 8000);
        SeekBar bar = view(R.id.video_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, true);

        view(R.id.orientation).performClick();
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        landscape.screenWidthDp = 640;
        landscape.screenHeightDp = 360;
        // ActivityController.configurationChange recreates the activity unless its manifest entry
        // handles these changes, so assertSame checks that it does.
        playerController.configurationChange(landscape);
        assertSame(player, playerController.get());
        assertEquals(c.getPath(), shadowOf(videoView).getVideoPath());
        assertEquals(5000, videoView.getCurrentPosition());
    }

    @Test
    public void playerHorizontalDragSeeksWhileMuted() throws Exception {
        openPlayer();
        prepare(b, 4000);
        // Starts the seek from 1 s.
        videoView.seekTo(1000);
        waitRealSecond(); // gestures wait one second after the screen opens
        // Mostly horizontal: 150 px right and 5 px down.
        drag(100, 300, 250, 305);
        int forward = videoView.getCurrentPosition();
        // The seek moves in whole 700 ms steps from 1000, e.g. 1700 or 2400.
        assertTrue("700 ms steps forward", forward > 1000 && (forward - 1000) % 700 == 0);
        assertEquals(View.VISIBLE, view(R.id.video_scroll).getVisibility());
        // The music stream is muted while the seek runs.
        assertTrue(audio().isStreamMute(AudioManager.STREAM_MUSIC));
        waitRealSecond(); // a second with no step ends the seek
        // The check that ends the seek runs on the looper, so the looper clock must advance too.
        idle(1100);
        assertEquals(View.GONE, view(R.id.video_scroll).getVisibility());
        assertFalse(audio().isStreamMute(AudioManager.STREAM_MUSIC));

        // The same drag, mirrored to the left.
        drag(250, 300, 100, 305);
        assertTrue("a drag to the left seeks back", videoView.getCurrentPosition() < forward);
    }

    /** Platforms before 6.0 count mute requests: sound returns once each mute has had its unmute. */
    @Implements(AudioManager.class)
    public static class CountedMutes extends ShadowAudioManager {
        /**
         * Static and shared by every test that uses this shadow, so the test resets it before use.
         */
        static int count;

        @Implementation
        protected void adjustStreamVolume(int stream, int direction, int flags) {
            // Mute adds 1, unmute subtracts 1, and any other direction adds nothing: one mute
            // followed by one unmute leaves 0.
            count += direction == AudioManager.ADJUST_MUTE ? 1 : direction == AudioManager.ADJUST_UNMUTE ? -1 : 0;
            // Defers to ShadowAudioManager, so the mute state the other tests read still changes.
            super.adjustStreamVolume(stream, direction, flags);
        }
    }

    @Test
    @Config(shadows = CountedMutes.class)
    public void playerHorizontalDragUnmutesAsOftenAsItMutes() throws Exception {
        // Cleared because the count survives from any earlier test that used this shadow.
        CountedMutes.count = 0;
        openPlayer();
        prepare(b, 4000);
        waitRealSecond();
        drag(100, 300, 250, 305);
        waitRealSecond();
        idle(1100);
        // Zero means every mute the drag made was matched by an unmute.
        assertEquals(0, CountedMutes.count);
    }

    @Test
    public void playerLeftWithBackStopsItsPositionUpdates() {
        openPlayer();
        view(R.id.back).performClick();
        // Takes the activity through the lifecycle that a real Back would cause after finish().
        playerController.pause().stop().destroy();
        String shown = text(R.id.current_position);
        videoView.seekTo(3000);
        // Any position updater still posted would run in this time and show 3000 ms.
        idle(300);
        assertEquals(shown, text(R.id.current_position));
    }

    @Test
    public void playerVerticalDragSetsBrightnessOnTheLeftAndVolumeOnTheRight() throws Exception {
        openPlayer();
        waitRealSecond();
        // The app's own width helper decides which half a drag belongs to.
        int width = VideoPlayerActivity.getDeviceWidth(player);
        // In the left quarter, 160 px up.
        drag(width / 4f, 400, width / 4f, 240);
        float brightness = player.getWindow().getAttributes().screenBrightness;
        assertTrue("up on the left brightens", brightness > 0.3f && brightness <= 1f);
        // Shown as a truncated percentage: a brightness of 0.456 shows "45".
        assertEquals(String.valueOf((int) (brightness * 100)), text(R.id.textbrightness));

        // In the right quarter, 300 px up.
        drag(width * 0.75f, 500, width * 0.75f, 200);
        int volume = audio().getStreamVolume(AudioManager.STREAM_MUSIC);
        // Louder than the 7 that openPlayer set.
        assertTrue("up on the right is louder", volume > 7);
        // A drag on the right leaves the brightness alone.
        assertEquals(brightness, player.getWindow().getAttributes().screenBrightness, 0f);
        // A percentage of the stream's maximum: volume 10 of a maximum of 15 shows "66".
        assertEquals(String.valueOf(volume * 100 / audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC)), text(R.id.textvolume));
        // The volume slider hides after about three seconds of looper time.
        idle(3100);
        assertEquals(View.GONE, view(R.id.volume_seekbar).getVisibility());
    }
}
