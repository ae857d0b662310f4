/*
 * Exercises the status saver end to end. Real JPG and MP4 files go into the two status folders
 * that StatusSaverFragment fixes; the dashboard starts, its last tab is selected, and the nested
 * image and video fragments are driven through their RecyclerView cells. Saving copies a status
 * into the "Whatsapp Image" or "Whatsapp Video" folder and flips the cell's save icon, which the
 * tests read by drawing the icon and rounding its centre pixel to a known colour. setUp pins
 * external storage under those fixed folders and empties all four, so tests sharing one JVM don't
 * see each other's files. The static lists on the fragments and on VideoAdapter are what several
 * assertions read.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Activity.VideoPlayerActivity;
import com.velvevex.androidapp.maker.Activity.WhatsappImageSlideActivity;
import com.velvevex.androidapp.maker.Activity.WhatsappSavedStatusActivity;
import com.velvevex.androidapp.maker.Adapter.VideoAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Fragment.StatusSaverFragment;
import com.velvevex.androidapp.maker.Fragment.WhatsappImageFragment;
import com.velvevex.androidapp.maker.Fragment.WhatsappSavedImageFragment;
import com.velvevex.androidapp.maker.Fragment.WhatsappSavedVideoFragment;
import com.velvevex.androidapp.maker.Fragment.WhatsappVideoFragment;
import com.velvevex.androidapp.maker.Model.VideoDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The status saver, driven from the launcher's Status tab with real files in the
 * WhatsApp status folders.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    /**
     * Relative paths, resolved by TestMedia under the storage root that setUp pins three levels
     * above StatusSaverFragment.WHATSAPP, so files land in the folders the fragment scans.
     */
    private static final String WA = "WhatsApp/Media/.Statuses/", WB = "WhatsApp Business/Media/.Statuses/";
    /**
     * Expected centre colours of the save icon and of the icon shown once a copy exists, matched
     * through centrePixel's rounding.
     */
    private static final int SAVE = 0xFF4CAF50, DELETE = 0xFFF44336;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMedia.setUp();
        // The app fixes its status folders when StatusSaverFragment first loads; external storage stays
        // there, as on a device (Robolectric would move it for each test). Each test starts empty.
        ShadowEnvironment.setExternalStorageDirectory(
                StatusSaverFragment.WHATSAPP.getParentFile().getParentFile().getParentFile().toPath());
        // Each folder is emptied one level deep before the folder itself is deleted, since
        // File.delete only removes an empty folder; the tests nest at most one level (sub/, old/,
        // and the x folder inside a copy).
        for (File dir : new File[]{StatusSaverFragment.WHATSAPP, StatusSaverFragment.WHATSAPPBusiness,
                new File(Methods.getDirectory("Whatsapp Image")), new File(Methods.getDirectory("Whatsapp Video"))}) {
            // mkdirs first so listFiles returns an array rather than null for a folder not made
            // yet.
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) for (File g : f.listFiles()) g.delete();
                f.delete();
            }
        }
    }

    @Test
    public void imageGridShowsJpgStatusesNoDataViewAndPullToRefresh() throws Exception {
        FragmentActivity home = openStatusTab();
        View page = find(home, WhatsappImageFragment.class).getView();
        // With no files yet, the no-data view shows and the grid is empty.
        assertEquals(View.VISIBLE, page.findViewById(R.id.llNoData).getVisibility());
        assertEquals(0, grid(page).getAdapter().getItemCount());

        File a = jpg(WA + "a.jpg", Color.RED);
        File b = jpg(WB + "b.jpg", Color.BLUE);
        jpg(WA + "c.JPG", Color.GREEN); // case-sensitive: skipped
        video(WA + "v.mp4");
        // Files added after the fragment loaded only appear after a refresh.
        pullToRefresh(page);

        // Two: a.jpg from one folder and b.jpg from the other; c.JPG and v.mp4 are left out.
        assertEquals(2, grid(page).getAdapter().getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.llNoData).getVisibility());
        // imageslist is static and holds full paths.
        assertTrue(WhatsappImageFragment.imageslist.contains(a.getPath()));
        assertTrue(WhatsappImageFragment.imageslist.contains(b.getPath()));

        // Away to the first tab and back: the status grid is shown again.
        TabLayout tabs = home.findViewById(R.id.tabLayoutDashboard);
        // Switching tabs may tear down and rebuild the page's view, so it is looked up again
        // afterwards.
        tabs.getTabAt(0).select();
        idle();
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        page = find(home, WhatsappImageFragment.class).getView();
        assertTrue(page.isShown());
        assertEquals(2, grid(page).getAdapter().getItemCount());
    }

    @Test
    public void tappingAnImageShowsTheImagesFullScreenFromThatOne() throws Exception {
        jpg(WA + "1.jpg", Color.RED);
        jpg(WA + "2.jpg", Color.BLUE);
        jpg(WA + "3.jpg", Color.GREEN);
        FragmentActivity home = openStatusTab();
        RecyclerView grid = grid(find(home, WhatsappImageFragment.class).getView());
        // The middle one of three cells.
        cell(grid, 1, R.id.imgThumbnail).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WhatsappImageSlideActivity.class.getName(), intent.getComponent().getClassName());
        // "pos" carries the tapped position and "itemList" the paths in grid order.
        assertEquals(1, intent.getIntExtra("pos", -1));
        ArrayList<String> paths = intent.getStringArrayListExtra("itemList");
        // Grid order is not fixed by this test, so the expected colour is taken from the file name
        // at the tapped index.
        int tapped = colourOf(paths.get(1));

        WhatsappImageSlideActivity slide = Robolectric.buildActivity(WhatsappImageSlideActivity.class, intent).setup().get();
        ViewPager pager = slide.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The pager opens on the tapped item, so its picture is the one shown first.
        assertEquals(tapped, centrePixel(shownImage(pager)));

        pager.setCurrentItem(2, false); // swipe on
        // Item 2 becomes current, and its own colour must be what is drawn.
        assertEquals(colourOf(paths.get(2)), centrePixel(shownImage(pager)));
    }

    @Test
    public void shareImageOpensAChooserWithTheStatusFile() throws Exception {
        File a = jpg(WA + "a.jpg", Color.RED);
        FragmentActivity home = openStatusTab();
        cell(grid(find(home, WhatsappImageFragment.class).getView()), 0, R.id.imgShare).performClick();

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The app's share text travels with the file.
        assertEquals(Methods.shareText, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveAndUnsaveImageTogglesTheCopyAndTheIcon() throws Exception {
        File a = jpg(WA + "a.jpg", Color.RED);
        FragmentActivity home = openStatusTab();
        View page = find(home, WhatsappImageFragment.class).getView();
        pullToRefresh(page); // the refreshed grid saves as well
        ImageView save = (ImageView) cell(grid(page), 0, R.id.imgSave);
        File copy = new File(Methods.getDirectory("Whatsapp Image") + "a.jpg");
        // No copy exists yet, so the icon is the save one.
        assertEquals(SAVE, centrePixel(save.getDrawable()));

        save.performClick();
        // The first tap copies the status byte for byte under its own name.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Image saved successfully.", ShadowToast.getTextOfLatestToast());
        // Once the copy exists, the same cell shows the other icon.
        assertEquals(DELETE, centrePixel(save.getDrawable()));

        save.performClick();
        assertFalse(copy.exists());
        // Unsaving removes only the copy; the status itself stays.
        assertTrue(a.exists());
        assertEquals("Image deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(SAVE, centrePixel(save.getDrawable()));

        save.performClick(); // a third tap reaches the every-third-tap interstitial
        // Even on the tap that shows the interstitial, the save still happens.
        assertTrue(copy.exists());
    }

    @Test
    public void subfoldersOfTheStatusFoldersAreScannedOnce() throws Exception {
        File inner = jpg(WA + "sub/in.jpg", Color.RED);
        jpg(WB + "b.jpg", Color.BLUE);
        File v = video(WB + "old/v.mp4");
        FragmentActivity home = openStatusTab();
        // Two images: the one inside sub/ and b.jpg, so a subfolder's files count as statuses.
        assertEquals(2, WhatsappImageFragment.imageslist.size());
        assertTrue(WhatsappImageFragment.imageslist.contains(inner.getPath()));
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        idle();
        assertEquals(1, WhatsappVideoFragment.videoslist.size());
        // The only video, found inside old/ in the second status folder.
        assertEquals(v.getPath(), WhatsappVideoFragment.videoslist.get(0));
    }

    @Test
    public void saveOfAStatusGoneMeanwhileSaysSoAndKeepsNoCopy() throws Exception {
        File a = jpg(WA + "a.jpg", Color.RED);
        FragmentActivity home = openStatusTab();
        ImageView save = (ImageView) cell(grid(find(home, WhatsappImageFragment.class).getView()), 0, R.id.imgSave);
        assertTrue(a.delete()); // the status expired
        // Copying a missing file fails, so the toast reports it.
        save.performClick();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(SAVE, centrePixel(save.getDrawable()));
        // The icon stays on save and no partial copy is left behind.
        assertFalse(new File(Methods.getDirectory("Whatsapp Image") + "a.jpg").exists());
    }

    @Test
    public void videoSaveOfAGoneStatusAndAFailedUnsaveSaySo() throws Exception {
        File v1 = video(WA + "v1.mp4");
        File v2 = video(WA + "v2.mp4");
        File copy2 = new File(Methods.getDirectory("Whatsapp Video") + "v2.mp4");
        // A non-empty folder named like v2's copy: the adapter sees a copy (DELETE icon), and
        // File.delete on it fails.
        assertTrue(new File(copy2, "x").mkdirs()); // a copy that can't be deleted
        FragmentActivity home = openStatusTab();
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        idle();
        RecyclerView grid = grid(find(home, WhatsappVideoFragment.class).getView());
        // videoslist order is not fixed, so v1's index is looked up; with two cells the other is 1
        // - i1.
        int i1 = WhatsappVideoFragment.videoslist.indexOf(v1.getPath());
        assertTrue(v1.delete());
        cell(grid, i1, R.id.imgSave).performClick();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Methods.getDirectory("Whatsapp Video") + "v1.mp4").exists());
        // Cleared so the next assertion can only see the toast from the unsave.
        ShadowToast.reset();
        cell(grid, 1 - i1, R.id.imgSave).performClick();
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // The failed delete leaves the icon on DELETE, since the copy is still there.
        assertEquals(DELETE, centrePixel(((ImageView) cell(grid, 1 - i1, R.id.imgSave)).getDrawable()));
        // Empties the folder so setUp's cleanup in a later test can remove it.
        new File(copy2, "x").delete();
    }

    @Test
    public void videoGridPlaysSharesAndSavesMp4Statuses() throws Exception {
        File v1 = video(WA + "v1.mp4");
        File v2 = video(WB + "v2.mp4");
        jpg(WA + "a.jpg", Color.RED);
        FragmentActivity home = openStatusTab();
        TabLayout tabs = home.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        idle();
        View page = find(home, WhatsappVideoFragment.class).getView();
        // Hidden because there are videos.
        assertEquals(View.GONE, page.findViewById(R.id.llNoData).getVisibility());
        RecyclerView grid = grid(page);
        // One MP4 from each status folder; a.jpg does not belong in this grid.
        assertEquals(2, grid.getAdapter().getItemCount());
        String first = WhatsappVideoFragment.videoslist.get(0);

        cell(grid, 0, R.id.imgThumbnail).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first, ((VideoDetails) play.getSerializableExtra("videoDetails")).getVideoPath());
        // The adapter's static listTemp holds the whole grid's list when playback starts, here
        // both videos.
        assertEquals(2, VideoAdapter.listTemp.size());

        cell(grid, 0, R.id.imgShare).performClick();
        // The chooser wraps the SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(first)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        ImageView save = (ImageView) cell(grid, 0, R.id.imgSave);
        // The copy takes the status file's own name.
        File copy = new File(Methods.getDirectory("Whatsapp Video") + new File(first).getName());
        save.performClick();
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(DELETE, centrePixel(save.getDrawable()));
        save.performClick();
        assertFalse(copy.exists());
        assertEquals(SAVE, centrePixel(save.getDrawable()));
        // Neither save nor unsave touches the status files.
        assertTrue(v1.exists() && v2.exists());
    }

    @Test
    public void whatsappButtonOpensWhatsappOnlyWhenInstalled() throws Exception {
        FragmentActivity home = openStatusTab();
        home.findViewById(R.id.imgWhatsapp).performClick();
        // No launcher activity is registered for the package, so nothing starts and nothing
        // crashes.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Registering a MAIN/LAUNCHER activity lets the package manager build a launch intent for
        // the package.
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        home.findViewById(R.id.imgWhatsapp).performClick();
        // The started intent targets exactly that component.
        assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void savedStatusesScreenShowsBothTabsAndOpensTheirFiles() throws Exception {
        // Absolute paths, so TestMedia writes straight into the saved folders.
        File saved = jpg(Methods.getDirectory("Whatsapp Image") + "s.jpg", Color.BLUE);
        File savedVideo = video(Methods.getDirectory("Whatsapp Video") + "s.mp4");
        FragmentActivity home = openStatusTab();
        home.findViewById(R.id.imgSaved).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WhatsappSavedStatusActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent so it starts with the same extras.
        FragmentActivity screen = Robolectric.buildActivity(WhatsappSavedStatusActivity.class, intent).setup().get();
        idle();
        TabLayout tabs = screen.findViewById(R.id.tablayout);
        assertEquals("Images", tabs.getTabAt(0).getText().toString());
        assertEquals("Videos", tabs.getTabAt(1).getText().toString());

        RecyclerView images = grid(find(screen, WhatsappSavedImageFragment.class).getView());
        assertEquals(1, images.getAdapter().getItemCount());
        cell(images, 0, R.id.imgThumbnail).performClick();
        Intent slide = shadowOf(screen).getNextStartedActivity();
        assertEquals(WhatsappImageSlideActivity.class.getName(), slide.getComponent().getClassName());
        // Saved images are passed by absolute path.
        assertEquals(saved.getAbsolutePath(), slide.getStringArrayListExtra("itemList").get(0));
        cell(images, 0, R.id.imgShare).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tabs.getTabAt(1).select();
        idle();
        RecyclerView videos = grid(find(screen, WhatsappSavedVideoFragment.class).getView());
        assertEquals(1, videos.getAdapter().getItemCount());
        cell(videos, 0, R.id.imgThumbnail).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The saved video is handed to the player through its VideoDetails.
        assertEquals(savedVideo.getAbsolutePath(), ((VideoDetails) play.getSerializableExtra("videoDetails")).getVideoPath());
        cell(videos, 0, R.id.imgShare).performClick();
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
    }

    @After
    public void tearDown() {
        // Glide is a process-wide singleton: let its loads finish and forget this test's application.
        Glide.tearDown();
    }

    // ---- helpers ----

    /** Starts the launcher with storage granted and selects its Status tab. */
    private FragmentActivity openStatusTab() {
        // startDashboard also answers the launcher's storage request, so the permission-gated load
        // has run.
        FragmentActivity home = TestMedia.startDashboard();
        TabLayout tabs = home.findViewById(R.id.tabLayoutDashboard);
        // The status tab is the last one.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        // Fails here, not later, if the status fragment never got a view.
        assertNotNull(find(home, StatusSaverFragment.class));
        return home;
    }

    /**
     * Unlike TestMedia.idle, idles the main looper three times over.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live fragment of the given class, searched through every fragment manager. */
    private static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first over the manager and its children; only a fragment that has a view counts, so
     * one whose view is gone is passed over. Children are searched only for added fragments, since
     * getChildFragmentManager throws for a fragment not attached to a host.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static RecyclerView grid(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    private static View cell(RecyclerView grid, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so only cells
        // on screen can be used.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A pull on the SwipeRefreshLayout ends in its OnRefreshListener. */
    private static void pullToRefresh(View page) throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swiperefreshlayout);
        // The listener sits in a private field; calling its onRefresh does what the end of a
        // finger pull does, then idling lets the reload land.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    private static File jpg(String rel, int colour) throws Exception {
        // A square 64×64 JPEG, written relative to the storage root unless the path is absolute.
        return TestMedia.image(rel, 64, 64, colour);
    }

    private static File video(String rel) throws Exception {
        // A five-second MP4 header with no media data.
        return TestMedia.video(rel, 5);
    }

    private static int colourOf(String path) {
        // Matches the files tappingAnImageShowsTheImagesFullScreenFromThatOne writes: a path
        // ending "2.jpg" gives BLUE, "1.jpg" RED, anything else GREEN.
        return path.endsWith("1.jpg") ? Color.RED : path.endsWith("2.jpg") ? Color.BLUE : Color.GREEN;
    }

    /** The drawable of the pager's current page once Glide has loaded it. */
    private static Drawable shownImage(ViewPager pager) throws Exception {
        // Glide decodes off the main thread, so this polls up to 200 times with 20 ms sleeps. A
        // child whose left edge equals the scroll offset is the current page, since neighbours
        // stay attached off screen; with page width w, item 2 qualifies once scrollX is 2w.
        for (int i = 0; i < 200; i++) {
            idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                ImageView img = findImage(page);
                if (img != null && img.getDrawable() != null && page.getLeft() == pager.getScrollX()) {
                    return img.getDrawable();
                }
            }
            Thread.sleep(20);
        }
        // No decoded picture on the current page after all polls fails the test.
        throw new AssertionError("image not shown");
    }

    /**
     * Depth-first; returns the first ImageView met, or null when the tree has none.
     */
    private static ImageView findImage(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ImageView found = findImage(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Centre pixel of a drawable, rounded to the nearest pure colour used here (JPEG is lossy). */
    private static int centrePixel(Drawable d) {
        // Drawing into a fixed 16×16 bitmap lets bitmap and vector drawables alike be sampled at
        // the same centre point (8, 8).
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 16, 16);
        d.draw(new Canvas(bmp));
        int p = bmp.getPixel(8, 8);
        for (int c : new int[]{Color.RED, Color.GREEN, Color.BLUE, SAVE, DELETE}) {
            // A colour is taken when the summed channel differences are under 40; JPEG red read as
            // (250, 3, 2) differs by 5 + 3 + 2 = 10 and becomes RED. Alpha is ignored.
            if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                    + Math.abs(Color.blue(p) - Color.blue(c)) < 40) return c;
        }
        // No match: the raw pixel comes back, so the failing assertion shows it.
        return p;
    }
}
