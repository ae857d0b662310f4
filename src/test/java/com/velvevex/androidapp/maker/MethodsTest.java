/*
 * Exercises the static helpers in Methods: toolbar binding, app folder creation, formatting of
 * file names, sizes and durations, the single shared progress dialog, and the alert dialog
 * callback. The last test writes images, a video and two WAV files with chosen timestamps, runs
 * loadMedia once, and reads the results from Methods' static lists listImageFolder, listAllVideo,
 * listFolder and listAudio.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.VideoDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The Methods helpers, and the rules of the media loader. */
@RunWith(RobolectricTestRunner.class)
public class MethodsTest {

    /**
     * Runs before every test, and the expected folder path below is built from TestMedia.root().
     */
    @Before
    public void setUp() {
        TestMedia.setUp();
    }

    /** The toolbar shows the title as HTML and its back icon goes back. */
    @Test
    public void toolbarTitleAsHtmlAndBackIconGoesBack() {
        DashboardActivity activity = TestMedia.startDashboard();
        // The bold tags are parsed rather than displayed, so the TextView holds only the plain
        // text "Bold title".
        Methods.toolbar(activity, "<b>Bold</b> title");
        assertEquals("Bold title", ((TextView) activity.findViewById(R.id.tvTitleToolbar)).getText().toString());

        // The back icon must call finish(); isFinishing is true right after finish(), even though
        // the activity is not yet destroyed.
        activity.findViewById(R.id.imgBackToolbar).performClick();
        assertTrue(activity.isFinishing());
    }

    /** App folders sit under <storage>/<app name>/, are created, and end in a separator. */
    @Test
    public void directoryIsCreatedUnderAppFolder() {
        // The expected value is the root joined with "Maker/.Temp", plus a trailing separator so
        // callers can append a file name directly. The second assert checks that the folder exists
        // on disk.
        String dir = Methods.getDirectory(".Temp");
        assertEquals(new File(TestMedia.root(), "Maker/.Temp").getAbsolutePath() + File.separator, dir);
        assertTrue(new File(dir).isDirectory());
    }

    @Test
    public void pathsSizesAndDurationsAreFormatted() {
        // The file name is everything after the last slash and the extension everything from the
        // last dot, so "photo.1.jpg" gives ".jpg", not ".1.jpg". A name with no dot gives an empty
        // string.
        assertEquals("photo.1.jpg", Methods.getFileNameFromPath("/sdcard/DCIM/photo.1.jpg"));
        assertEquals(".jpg", Methods.getExtensionFromPath("/sdcard/DCIM/photo.1.jpg"));
        assertEquals("", Methods.getExtensionFromPath("/sdcard/DCIM/README"));
        // Sizes under 1024 stay in bytes. Larger ones are divided by 1024 per unit and shown with
        // one decimal: 1536 / 1024 = 1.5 KB, and 1258291 / 1048576 ≈ 1.2 MB.
        assertEquals("512 B", Methods.getFileSizeInFormat(512));
        assertEquals("1.5 KB", Methods.getFileSizeInFormat(1536));
        assertEquals("1.2 MB", Methods.getFileSizeInFormat(1258291));
        // Input is in milliseconds. 65000 ms is 65 s, shown as "01:05". 3725000 ms is 1 h 2 min 5
        // s, and once there is an hour an hh: field is added in front.
        assertEquals("01:05", Methods.getFileDurationInFormat(65_000));
        assertEquals("01:02:05", Methods.getFileDurationInFormat(3_725_000));
    }

    /** One shared progress dialog; alert dialogs show their layout before the callback, cancelable only on request. */
    @Test
    public void progressAndAlertDialogs() {
        DashboardActivity activity = TestMedia.startDashboard();
        // Showing again replaces the first dialog: only one progress dialog may be open at a time,
        // so the earlier one must no longer be showing.
        Methods.progressDialogShow(activity);
        Dialog first = ShadowDialog.getLatestDialog();
        Methods.progressDialogShow(activity);
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // The second dismiss, with nothing open, must not throw.
        Methods.progressDialogDismiss();
        Methods.progressDialogDismiss();
        assertFalse(second.isShowing());

        // One-element arrays let the anonymous callback hand results back, because captured locals
        // must be effectively final.
        final AlertDialog[] got = new AlertDialog[1];
        final TextView[] found = new TextView[1];
        // The dialog must already be showing with its layout inflated when onDialogCreated runs;
        // otherwise findViewById inside the callback would return null.
        Methods.alertDialog(activity, R.layout.layout_toolbar, new Methods.DialogCreated() {
            @Override
            public void onDialogCreated(AlertDialog dialog) {
                got[0] = dialog;
                found[0] = dialog.findViewById(R.id.tvTitleToolbar);
            }
        });
        assertTrue(got[0].isShowing());
        assertNotNull(found[0]);
        // The overload without a boolean gives a dialog that cannot be cancelled, and passing true
        // below reverses that.
        assertFalse(shadowOf(got[0]).isCancelable());

        Methods.alertDialog(activity, R.layout.layout_toolbar, true, new Methods.DialogCreated() {
            @Override
            public void onDialogCreated(AlertDialog dialog) {
                got[0] = dialog;
            }
        });
        assertTrue(shadowOf(got[0]).isCancelable());
    }

    /**
     * The loader: image folders in order of their newest image, images newest first, no entry for a
     * folder without images; videos carry day, size and duration strings; ringtones are not music.
     */
    @Test
    public void loaderGroupsAndOrdersMedia() throws Exception {
        // The timestamps decide the order. Old comes first because its newest image, 3.png, is
        // newer than New's only image, even though Old's 1.png is the oldest. Inside Old, 3.png
        // then comes before 1.png.
        TestMedia.image("Pictures/Old/1.png", 8, 8, 0xFF000000).setLastModified(1_500_000_000_000L);
        TestMedia.image("Pictures/New/2.png", 8, 8, 0xFF000000).setLastModified(1_600_000_000_000L);
        TestMedia.image("Pictures/Old/3.png", 8, 8, 0xFF000000).setLastModified(1_700_000_000_000L);
        // A 65-second clip so its duration formats as "01:05"; its timestamp fixes the expected
        // day string.
        File clip = TestMedia.video("Movies/Holiday/clip.mp4", 65);
        clip.setLastModified(1_650_000_000_000L);
        TestMedia.audio("Music/song.wav");
        // A WAV file under Ringtones must be left out of the music list, so only song.wav is
        // expected.
        TestMedia.audio("Ringtones/ring.wav");

        // The assertions below need loadMedia to have filled every static list by the time it
        // returns.
        Methods.loadMedia(RuntimeEnvironment.getApplication());

        // Two image folders, not three: the Holiday folder holds only a video, so it gets no image
        // folder entry.
        assertEquals(2, Methods.listImageFolder.size());
        assertEquals("Old", Methods.listImageFolder.get(0).getFolderName());
        assertTrue(Methods.listImageFolder.get(0).getListImage().get(0).getImagePath().endsWith("Old/3.png"));
        assertTrue(Methods.listImageFolder.get(0).getListImage().get(1).getImagePath().endsWith("Old/1.png"));
        assertEquals("New", Methods.listImageFolder.get(1).getFolderName());

        assertEquals(1, Methods.listAllVideo.size());
        VideoDetails video = Methods.listAllVideo.get(0);
        assertEquals(clip.getAbsolutePath(), video.getVideoPath());
        assertEquals("clip.mp4", video.getVideoName());
        // The expected day comes from the same pattern and timestamp in the default time zone, so
        // the check does not depend on where it runs.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(1_650_000_000_000L)), video.getDateTaken());
        assertEquals("01:05", video.getDuration());
        // Compared with the formatted length of the real file, so the exact bytes written for the
        // clip do not matter.
        assertEquals(Methods.getFileSizeInFormat(clip.length()), video.getSize());
        assertEquals(1, Methods.listFolder.size());
        assertEquals("Holiday", Methods.listFolder.get(0).getFolderName());
        // The VideoDetails in the flat list must also be found in its folder's list; contains
        // compares with equals.
        assertTrue(Methods.listFolder.get(0).getListVideo().contains(video));

        assertEquals(1, Methods.listAudio.size());
        assertTrue(Methods.listAudio.get(0).getPath().endsWith("Music/song.wav"));
    }
}
