/*
 * Runs the app without a display, the way a device launch would, and reports what ended up on
 * screen. start reads the system properties, optionally brings up PixabayServer, then calls run,
 * which follows one path: set up test media, copy the folder, start DashboardActivity, let the
 * looper settle, pick a tab by title, read the tabs and visible texts, and draw the decor view
 * into a PNG. settle is called after each change to the UI so that later reads see finished layout
 * and loads. Shown carries the results back to start for printing.
 */
package com.velvevex.androidapp.maker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.standin.PixabayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (start.sh at the repo root runs it: `mvn test -Dtest=AppStart -Dmedia.dir=...`).
 * Not named *Test, so a plain `mvn test` leaves it out. It does the host's part as a device would:
 * copies the files of the folder -Dmedia.dir names onto external storage (sub-folders kept), serves
 * MediaStore with the stand-in, launches DashboardActivity, grants the storage permission it asks
 * for, optionally selects the tab -Dtab names, then writes a PNG of the screen (-Dscreen, default
 * target/screen.png) and prints the tabs and the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** What the start command saw. */
    public static class Shown {
        /**
         * The activity that run started, kept so callers can inspect it further.
         */
        public DashboardActivity activity;
        public final List<String> tabs = new ArrayList<>();
        public String selectedTab;
        public final List<String> texts = new ArrayList<>();
        public File screen;
        /**
         * The count returned by TestMedia.copyFolder, which start prints as the number of files
         * placed.
         */
        public int filesPlaced;
    }

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("media.dir");
        // A missing or empty property stops the run before any media is touched.
        if (dir == null || dir.isEmpty()) {
            throw new IllegalArgumentException("Name the media folder: -Dmedia.dir=/path/to/folder");
        }
        String pixabayPort = System.getProperty("pixabay.port");
        // Without -Dpixabay.port the server is not started. A non-numeric value makes
        // Integer.parseInt throw before run begins.
        if (pixabayPort != null && !pixabayPort.isEmpty()) {
            // the Pixabay stand-in that -Dpixabay.baseUrl points the app at (start.sh sets both)
            PixabayServer.start(Integer.parseInt(pixabayPort), new File("stubs/pixabay-catalogue"));
            System.out.println("Pixabay stand-in: " + System.getProperty("pixabay.baseUrl"));
        }
        // When -Dscreen is not set, the screen path falls back to target/screen.png, relative to
        // the working directory.
        Shown shown = run(new File(dir), System.getProperty("tab"),
                new File(System.getProperty("screen", "target/screen.png")));
        System.out.println();
        System.out.println("Media placed: " + shown.filesPlaced + " files from " + new File(dir).getAbsolutePath()
                + " onto " + TestMedia.root());
        System.out.println("Tabs: " + String.join(" | ", shown.tabs) + "   (selected: " + shown.selectedTab + ")");
        System.out.println("Texts shown:");
        for (String text : shown.texts) {
            System.out.println("  " + text.replace("\n", " / "));
        }
        System.out.println("Screen: " + shown.screen.getAbsolutePath());
    }

    public static Shown run(File mediaDir, String tab, File screen) throws Exception {
        Shown shown = new Shown();
        // Order matters here: media setup and the copy happen before the dashboard starts, so its
        // first media listing already finds the files.
        TestMedia.install();
        shown.filesPlaced = TestMedia.copyFolder(mediaDir);
        shown.activity = TestMedia.startDashboard();
        View decor = shown.activity.getWindow().getDecorView();
        // Settles before the tab layout is read, so the tabs added after the permission is
        // granted, and the first page's loads, are present.
        settle(decor);
        TabLayout tabLayout = shown.activity.findViewById(R.id.tabLayoutDashboard);
        if (tab != null && !tab.isEmpty()) {
            TabLayout.Tab chosen = null;
            // The loop has no break, so if two tabs share a title (compared ignoring case) the
            // last one is chosen. For -Dtab=music, a tab titled Music matches.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                CharSequence text = tabLayout.getTabAt(i).getText();
                if (text != null && text.toString().equalsIgnoreCase(tab)) {
                    chosen = tabLayout.getTabAt(i);
                }
            }
            if (chosen == null) {
                throw new IllegalArgumentException("No tab named " + tab);
            }
            chosen.select();
            // A second settle lets the pager scroll to the chosen page and load its content before
            // the texts and the screen are read.
            settle(decor);
        }
        // selectedTab stays null if no tab reports itself selected, as when the layout has no tabs
        // at all.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            shown.tabs.add(String.valueOf(tabLayout.getTabAt(i).getText()));
            if (tabLayout.getTabAt(i).isSelected()) {
                shown.selectedTab = String.valueOf(tabLayout.getTabAt(i).getText());
            }
        }
        collectTexts(decor, shown.texts);
        // The bitmap takes the decor's pixel size, which follows the @Config qualifiers: 360 by
        // 640 dp at xhdpi's scale of 2 gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Parent directories are created first because FileOutputStream does not create them.
        // getAbsoluteFile makes a bare name like screen.png resolve against the working directory
        // instead of giving a null parent.
        File parent = screen.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try (OutputStream out = new FileOutputStream(screen)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shown.screen = screen;
        return shown;
    }

    /**
     * Lets posted work, animations and background loads (Glide) finish: about 2 s of clock and wall
     * time, drawing a frame every 100 ms as a display would (a ViewPager's page scroll moves on draw).
     */
    private static void settle(View decor) throws InterruptedException {
        // Math.max keeps the frame at least 1x1, since createBitmap rejects a zero width or height
        // and the decor may not be laid out on the first call.
        Bitmap frame = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            // Each round advances the looper clock by 100 ms, runs what became due, then draws a
            // frame. 20 rounds give the 2 s named above.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(new Canvas(frame));
            // The real sleep gives background threads, which the looper clock does not drive, wall
            // time to finish and post back.
            Thread.sleep(100);
        }
        // A last idle runs anything the final frame posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the TextViews (tabs, buttons included) that are on screen, in tree order. */
    private static void collectTexts(View view, List<String> texts) {
        // An invisible or fully clipped view ends the walk for its whole subtree, so children of a
        // hidden container are never read.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are skipped and kept ones are trimmed, so an empty label adds
            // nothing.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
