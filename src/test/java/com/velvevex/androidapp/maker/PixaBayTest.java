/*
 * Runs PixaBayActivity and the screens around it against a local PixabayServer that serves the
 * stubs/pixabay-catalogue folder on a free port. setUp points Methods' static base URLs at that
 * server and puts a key into the search URL, and tearDown stops the server. Results arrive off the
 * main thread, so waitFor alternates real sleeps with main-looper time until a condition holds.
 * open and search build on it by waiting for the grid's adapter to be set or replaced. The tests
 * cover starting from AddBackgroundActivity, empty input, no hits, keyword chips, the trending
 * dialog, preview and apply, a server error, and scrolling during a search.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Activity.AddBackgroundActivity;
import com.velvevex.androidapp.maker.Activity.PixaBayActivity;
import com.velvevex.androidapp.maker.Activity.PixaBayImageViewerActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.standin.PixabayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The Pixabay search against the stand-in (stubs/pixabay-catalogue) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PixaBayTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    private PixabayServer server;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUp();
        // Port 0 lets the system choose a free port, and baseUrl() reports the one actually bound.
        server = PixabayServer.start(0, new File("stubs/pixabay-catalogue"));
        // What -Dpixabay.baseUrl / -Dpixabay.key give the app at start.
        Methods.pixaBayBaseUrl = server.baseUrl();
        Methods.baseUrl = server.baseUrl();
        // Fills the empty key parameter with "test". This only works if the URL contains "key=&";
        // otherwise replace changes nothing.
        Methods.pixaBayImageSearchUrl = Methods.pixaBayImageSearchUrl.replace("key=&", "key=test&");
        AdManager.admobInterstitialAd_Load();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 s of wall-clock time. Each round sleeps 20 ms of real time so background
     * work can progress, then runs 20 ms of main-looper time so posted results reach the views. A
     * timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs a search action and waits for the grid it rebuilds. */
    private static RecyclerView search(PixaBayActivity activity, Runnable action) throws Exception {
        final RecyclerView rv = activity.findViewById(R.id.rvBackground);
        // A search is treated as done once the grid holds a different adapter object than before.
        final RecyclerView.Adapter<?> before = rv.getAdapter();
        action.run();
        waitFor(() -> rv.getAdapter() != before);
        // Runs any main-thread work still pending after the new adapter appears.
        TestMedia.idle();
        return rv;
    }

    /** PixaBayActivity started as AddBackgroundActivity starts it, once its first search is shown. */
    private static PixaBayActivity open(Intent intent) throws Exception {
        PixaBayActivity activity = Robolectric.buildActivity(PixaBayActivity.class, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvBackground);
        // The activity searches for its keyword extra as soon as it starts, so the first adapter
        // marks that search as shown.
        waitFor(() -> rv.getAdapter() != null);
        TestMedia.idle();
        return activity;
    }

    private static PixaBayActivity open(String keyword) throws Exception {
        return open(new Intent().putExtra("keyword", keyword));
    }

    private static View cell(RecyclerView rv, int position) {
        // Lays the list out at a fixed 1080x1920 size so view holders exist; without measure and
        // layout, findViewHolderForAdapterPosition can return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void imeSearch(Activity activity, String text) {
        EditText etSearch = activity.findViewById(R.id.etSearch);
        etSearch.setText(text);
        // Calls the editor action listener the same way a keyboard search key would.
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFromAddBackgroundThenFromTheSearchBox() throws Exception {
        // The cut-out bitmap is set before AddBackgroundActivity is built.
        Methods.bmpCutOut = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        AddBackgroundActivity background = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
        imeSearch(background, "Nature");
        // Robolectric only records the start for result, so open() builds PixaBayActivity from
        // this recorded intent. The request code must be RC_PIXA_BAY.
        ShadowActivity.IntentForResult started = shadowOf(background).getNextStartedActivityForResult();
        assertEquals(PixaBayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Methods.RC_PIXA_BAY, started.requestCode);

        PixaBayActivity activity = open(started.intent);
        RecyclerView rv = activity.findViewById(R.id.rvBackground);
        // private ad row + nature.png + sunset.png
        assertEquals(3, rv.getAdapter().getItemCount());
        // Row 0 is the ad row, recognised by its btnMakeCall view.
        assertNotNull(cell(rv, 0).findViewById(R.id.btnMakeCall));

        rv = search(activity, () -> imeSearch(activity, "new york"));
        // The search box replaces the grid: "new york" gives two rows and hides tvNoResult.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoResult).getVisibility());
    }

    @Test
    public void emptySearchBoxIsIgnored() throws Exception {
        PixaBayActivity activity = open("car");
        RecyclerView rv = activity.findViewById(R.id.rvBackground);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("");
        // Both the search icon and the keyboard action are tried with empty text, and neither may
        // start a search.
        activity.findViewById(R.id.imgSearch).performClick();
        imeSearch(activity, "");
        // A real sleep plus idling gives any search that did start time to land, so the identity
        // check below would catch it.
        Thread.sleep(200);
        TestMedia.idle();
        assertTrue(rv.getAdapter() == shown);
        // The adapter shown is still the one from "car", with its two rows.
        assertEquals(2, shown.getItemCount());
    }

    @Test
    public void noHitsShowTheNoResultView() throws Exception {
        PixaBayActivity activity = open("zebra");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoResult).getVisibility());
        // A search with no hits still installs an adapter, with no rows, and shows tvNoResult.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rvBackground)).getAdapter().getItemCount());
    }

    @Test
    public void keywordChipAndTrendingDialogSearchTheirWord() throws Exception {
        PixaBayActivity activity = open("zebra");
        RecyclerView chips = activity.findViewById(R.id.rvKeyword);
        // "Cities" -> city.png
        RecyclerView rv = search(activity, () -> cell(chips, 3).findViewById(R.id.tvKeyword).performClick());
        assertEquals(2, rv.getAdapter().getItemCount());

        // Chip 0 does not search; it opens a dialog with more keywords.
        cell(chips, 0).findViewById(R.id.tvKeyword).performClick();   // "Trending"
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView more = dialog.findViewById(R.id.rvMore);
        // Position 10 of the dialog list must be the Sunset chip. Tapping it must close the dialog
        // and start a search.
        TextView sunset = cell(more, 10).findViewById(R.id.tvKeyword);
        assertEquals("Sunset", sunset.getText().toString());
        rv = search(activity, sunset::performClick);
        assertTrue(!dialog.isShowing());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoResult).getVisibility());
    }

    @Test
    public void previewAndApplyGoBackToAddBackground() throws Exception {
        Methods.bmpCutOut = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        AddBackgroundActivity background = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
        imeSearch(background, "forest");
        ShadowActivity.IntentForResult toSearch = shadowOf(background).getNextStartedActivityForResult();
        PixaBayActivity activity = open(toSearch.intent);
        RecyclerView rv = activity.findViewById(R.id.rvBackground);

        // Row 1 is the first image, since row 0 is the ad row. Tapping it opens the viewer for a
        // result with request code 29.
        cell(rv, 1).performClick();
        ShadowActivity.IntentForResult toViewer = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PixaBayImageViewerActivity.class.getName(), toViewer.intent.getComponent().getClassName());
        assertEquals(29, toViewer.requestCode);
        String url = toViewer.intent.getStringExtra("imageUrl");
        // The image URL is built from the server's base URL, so the viewer loads from the local
        // server.
        assertEquals(server.baseUrl() + "images/nature.png", url);

        PixaBayImageViewerActivity viewer = Robolectric.buildActivity(PixaBayImageViewerActivity.class, toViewer.intent).setup().get();
        TextView title = viewer.findViewById(R.id.tvTitleToolbar);
        assertEquals("Powered by Pixabay", title.getText().toString());
        // The span over the first five characters links to the Pixabay site, and
        // LinkMovementMethod makes that link clickable.
        assertEquals("https://pixabay.com/", ((Spanned) title.getText()).getSpans(0, 5, URLSpan.class)[0].getURL());
        assertTrue(title.getMovementMethod() instanceof LinkMovementMethod);
        View apply = viewer.findViewById(R.id.btnApply);
        // Apply is only made visible after the image has loaded, so the test waits for it.
        waitFor(() -> apply.getVisibility() == View.VISIBLE);

        apply.performClick();
        TestMedia.idle();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Robolectric does not deliver results between activities, so the viewer's result is
        // passed on by hand. On RESULT_OK, PixaBayActivity finishes with the same imageUrl.
        shadowOf(activity).receiveResult(toViewer.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertTrue(activity.isFinishing());
        Intent picked = shadowOf(activity).getResultIntent();
        assertEquals(url, picked.getStringExtra("imageUrl"));

        // Cleared first so that waitFor can tell when AddBackgroundActivity has fetched and set
        // the chosen image.
        Methods.bmpBackground = null;
        shadowOf(background).receiveResult(toSearch.intent, Activity.RESULT_OK, picked);
        waitFor(() -> Methods.bmpBackground != null);
        // The pixel at (5, 5) must equal the fixed colour expected from the served nature.png.
        assertEquals(0xFF2E7D32, Methods.bmpBackground.getPixel(5, 5));
    }

    @Test
    public void backFromThePreviewKeepsTheSearchOpen() throws Exception {
        PixaBayActivity activity = open("car");
        RecyclerView rv = activity.findViewById(R.id.rvBackground);
        cell(rv, 1).performClick();
        Intent toViewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled preview with no data leaves the search screen open and sets no result.
        shadowOf(activity).receiveResult(toViewer, Activity.RESULT_CANCELED, null);
        assertTrue(!activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void errorStatusToastsAndClosesTheProgress() throws Exception {
        // No key: the server answers 400.
        Methods.pixaBayImageSearchUrl = Methods.pixaBayImageSearchUrl.replaceFirst("key=[^&]*", "key=");
        Robolectric.buildActivity(PixaBayActivity.class, new Intent().putExtra("keyword", "car")).setup();
        // Waits for any toast, then checks its text and that the progress dialog shown for the
        // search was dismissed.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Some problems occur from Server side. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollWhileTheNextSearchLoads() throws Exception {
        PixaBayActivity activity = open("wallpaper");
        RecyclerView rv = activity.findViewById(R.id.rvBackground);
        // A 50 px tall grid with a scroll in the same action as the new search means the list
        // scrolls while the request is still pending. The search must still finish with two rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 50);
        assertEquals(2, search(activity, () -> {
            imeSearch(activity, "car");
            rv.scrollBy(0, 1000);
        }).getAdapter().getItemCount());
    }
}
