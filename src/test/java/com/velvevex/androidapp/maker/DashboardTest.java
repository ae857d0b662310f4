/*
 * Checks the home screen's start-up under Robolectric. Media is placed through TestMedia,
 * DashboardActivity is built, the storage grant or refusal is delivered, and tab, text, toast and
 * dialog states are asserted. Ad behaviour is driven by reading or replacing private fields
 * through reflection, so AdManager's static interstitial and AppOpenManager's loaded ad are the
 * state these tests share with the app; setUp clears the static one. The main looper is idled
 * after actions that post work, because the assertions read results on the same thread.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.AppController;
import com.velvevex.androidapp.maker.Common.AppOpenManager;
import com.velvevex.androidapp.maker.Common.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The home screen, the interstitial loaded at start, the application start-up. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        // AdManager's interstitial is static and would survive from an earlier test.
        AdManager._mInterstitialAd = null;
    }

    /**
     * Collects the text of every shown TextView under view, depth first, untrimmed and including
     * empty strings. Unlike the walk in AppStart, it does not check the on-screen rectangle.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Asks for storage, then lists the device's media and shows the five tabs; Gallery lists both folders. */
    @Test
    public void asksForStorageThenShowsFiveTabsAndImageFolders() throws Exception {
        TestMedia.install();
        // Each image gets a distinct modified time, 100 s apart, so they never tie on time.
        TestMedia.image("Pictures/Trip/a.png", 40, 30, 0xFF3366CC).setLastModified(1_600_000_000_000L);
        TestMedia.image("Pictures/Trip/b.jpg", 40, 30, 0xFFCC6633).setLastModified(1_600_000_100_000L);
        TestMedia.image("DCIM/Camera/c.png", 40, 30, 0xFF33CC66).setLastModified(1_600_000_200_000L);
        // A video and an audio file are placed too. They must not count among the image folders
        // checked below.
        TestMedia.video("Movies/clip.mp4", 5);
        TestMedia.audio("Music/song.wav");

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayoutDashboard);
        // Before the grant the layout has no tabs; they appear only after permission, as the next
        // assertions show.
        assertEquals(0, tabs.getTabCount());
        assertTrue(TestMedia.grantAsUser(activity));

        String[] titles = {"Gallery", "Videos", "Folders", "Music", "Status"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals("Maker", ((TextView) activity.findViewById(R.id.tvTitleToolbar)).getText().toString());

        ViewPager pager = activity.findViewById(R.id.viewPagerDashboard);
        assertEquals(0, pager.getCurrentItem());
        List<String> shown = new ArrayList<>();
        texts(pager, shown);
        // Camera holds c.png and Trip holds a.png and b.png, giving one and two images. The movie
        // and the song add to neither count.
        assertTrue(shown.toString(), shown.contains("Camera") && shown.contains("1 Images"));
        assertTrue(shown.toString(), shown.contains("Trip") && shown.contains("2 Images"));

        // Index 3 is Music in the titles array. After idling, the pager must have followed the
        // tab.
        tabs.getTabAt(3).select();
        TestMedia.idle();
        assertEquals(3, pager.getCurrentItem());
    }

    /** Refusing the storage permission closes the home screen with a message. */
    @Test
    public void refusedPermissionClosesWithMessage() {
        TestMedia.install();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Answers every permission the activity actually asked for, so the test holds whatever set
        // it requests.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result comes back under the activity's own request code, as the system would route
        // it.
        activity.onRequestPermissionsResult(DashboardActivity.RC_STORAGE_PERMISSION, asked, denied);

        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Storage permission is needed"));
        // No tabs shows the refusal path never built the tab content.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayoutDashboard)).getTabCount());
    }

    /** The start loads the interstitial, so a "continue after the ad" runs (at once with the stand-in). */
    @Test
    public void startLoadsInterstitialSoAdContinuationsRun() {
        TestMedia.setUp();
        DashboardActivity activity = TestMedia.startDashboard();
        // The interstitial field being set proves the start-up load ran. setUp cleared it, so it
        // cannot be left over from another test.
        assertNotNull(AdManager._mInterstitialAd);

        final boolean[] ran = {false};
        // The listener only flips a flag, so the assertion shows whether AdManager called it at
        // all.
        AdManager.admobInterstitialAd_Intent(activity, new AdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {
                ran[0] = true;
            }
        });
        TestMedia.idle();
        assertTrue(ran[0]);
    }

    /** An Intent caller's action runs once, not again at a later close; a failed load ends a wait. */
    @Test
    public void adActionRunsOnceAndFailedLoadEndsTheWait() throws Exception {
        TestMedia.setUp();
        DashboardActivity activity = TestMedia.startDashboard();
        // The ad's private listener is read by reflection so that load failures and closes can be
        // delivered by hand, with no real ad network.
        Field field = PublisherInterstitialAd.class.getDeclaredField("adListener");
        field.setAccessible(true);
        AdListener listener = (AdListener) field.get(AdManager._mInterstitialAd);
        final int[] ran = {0};
        AdManager.AdDismissedListener action = new AdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {
                ran[0]++;
            }
        };
        AdManager.admobInterstitialAd_Intent(activity, action);
        // With the ad not loading, the action runs at once, before any idling.
        assertEquals(1, ran[0]);
        listener.onAdClosed(); // an ad shown later through Show is closed
        // Still one: the close does not replay the earlier action.
        assertEquals(1, ran[0]);

        // Show, then Intent, while a request is under way that then fails.
        AdManager._mInterstitialAd = new PublisherInterstitialAd(activity) {
            @Override
            public boolean isLoading() {
                return true;
            }
        };
        // Show while loading, then the failure: no wait dialog is left showing afterwards.
        AdManager.admobInterstitialAd_Show(activity);
        listener.onAdFailedToLoad(LoadAdError.noFill());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Intent while still loading shows a wait dialog and holds the action back, so the count
        // stays at one.
        AdManager.admobInterstitialAd_Intent(activity, action);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ran[0]);
        // The failure arrives through the listener captured from the first ad. It closes the
        // dialog and releases the held action, bringing the count to two.
        listener.onAdFailedToLoad(LoadAdError.noFill());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ran[0]);
    }

    /** A loaded app-open ad is shown over the activity when the app comes to the foreground; after it a new one is asked for. */
    @Test
    public void appOpenAdShownWhenAppComesToForeground() throws Exception {
        AppOpenManager manager = ((AppController) RuntimeEnvironment.getApplication()).appOpenManager;
        final Activity[] shownOver = new Activity[1];
        final FullScreenContentCallback[] callback = new FullScreenContentCallback[1];
        Field loaded = AppOpenManager.class.getDeclaredField("appOpenAd");
        loaded.setAccessible(true);
        // A loaded ad is injected into the private appOpenAd field. Its show only records the
        // activity and the callback, so no real ad is needed.
        loaded.set(manager, new AppOpenAd() {
            @Override
            public void show(Activity activity, FullScreenContentCallback fullScreenContentCallback) {
                shownOver[0] = activity;
                callback[0] = fullScreenContentCallback;
            }
        });
        // The host's part: a device runs the manifest's lifecycle-process provider at process start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.velvevex.androidapp.maker.lifecycle-process");

        TestMedia.setUp();
        DashboardActivity activity = TestMedia.startDashboard();
        // Starting the dashboard brings the app to the foreground, so the injected ad must have
        // been shown over this very activity.
        assertSame(activity, shownOver[0]);

        // Dismissing through the recorded callback drops the used ad, so isAdAvailable is false
        // while a new one is being asked for.
        callback[0].onAdDismissedFullScreenContent();
        assertFalse(manager.isAdAvailable());
    }

    /** Prefs keep "isRateUs"; a resumed activity hears of a lost connection. */
    @Test
    public void startUpPreferencesAndNetworkReceiver() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();

        // On a fresh application the flag reads false by default.
        assertFalse(PreferenceManager.getIsRateUs());
        PreferenceManager.editor("isRateUs", true);
        assertTrue(PreferenceManager.getIsRateUs());
        // The value lands in the shared preferences file named after the package, in private mode,
        // not only in memory.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("isRateUs", false));

        TestMedia.setUp();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the connectivity shadow reports no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast goes through the application, so whichever receiver the resumed activity
        // registered hears it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestMedia.idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // Paused activities no longer listen.
        controller.pause();
        // Toasts are reset so the count below sees only what this broadcast produced.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestMedia.idle();
        // Zero toasts after pause shows the receiver was unregistered, not merely quiet.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
