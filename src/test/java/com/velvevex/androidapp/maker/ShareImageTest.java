/*
 * Drives ShareImageActivity with a real PNG on external storage and checks its share targets, its
 * rating sheet and the rate dialog that Home and Back raise. setUp grants storage through
 * TestMedia and loads the interstitial. It then writes a 60×40 green PNG into the app's Image
 * folder and points the static saved_image at it before the activity is built. Last, it idles so
 * work posted during start-up has run. Launched intents are read back in order through next(), so
 * each click that starts something is paired with the next() that follows it. The third test
 * builds its own controller because re-creation needs it.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.Activity.ShareImageActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.BottomSheetExperience;
import com.velvevex.androidapp.maker.Common.Experience;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * ShareImageActivity as ImageEditor2Activity's Done opens it: saved_image holds the saved PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareImageTest {

    /**
     * The activity built in setUp; rateSheetOutlivesATurnAndOpensTheStoreOnlyOnATap overwrites it
     * with its re-created instance.
     */
    private ShareImageActivity share;
    private File png;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUp();
        AdManager.admobInterstitialAd_Load();
        // The directory path is absolute, so TestMedia.image writes there as it is and makes
        // missing folders.
        png = TestMedia.image(Methods.getDirectory("Image") + "20240101_120000.png", 60, 40, Color.GREEN);
        // saved_image is static and the activity reads it while starting, so it must be set before
        // buildActivity; it keeps this value for later tests until reassigned.
        ShareImageActivity.saved_image = png.getPath();
        // setup() runs create, start, resume and makes the window visible.
        share = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        TestMedia.idle();
    }

    /**
     * Hands back the oldest started intent not yet taken and removes it from the shadow's queue,
     * or null when nothing was started.
     */
    private Intent next() {
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void shareSendsThePngAsAnImageAndToastsForMissingApp() throws Exception {
        // WhatsApp is preselected.
        assertEquals(1f, ((ImageView) share.findViewById(R.id.imgWhatsapp)).getAlpha(), 0f);
        // Half alpha marks an option that is not selected, full alpha the chosen one.
        assertEquals(0.5f, ((ImageView) share.findViewById(R.id.imgOther)).getAlpha(), 0f);

        // Choosing the generic option makes the share go through a chooser whose EXTRA_INTENT is
        // the real SEND intent.
        share.findViewById(R.id.imgOther).performClick();
        share.findViewById(R.id.llShare).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the prefix is checked, so any image subtype passes.
        assertTrue(send.getType().startsWith("image/"));

        // An installed WhatsApp that takes images gets the share; Facebook is not installed.
        shadowOf(share.getApplication()).checkActivities(true);
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so the app's missing-app branch can be reached; the component below is
        // registered so that this one target does resolve.
        ShadowPackageManager pm = shadowOf(share.getPackageManager());
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        pm.addActivityIfNotPresent(whatsapp);
        // Resolving an implicit SEND needs the DEFAULT category and a matching data type, hence
        // both on the filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(whatsapp, filter);

        share.findViewById(R.id.imgWhatsapp).performClick();
        share.findViewById(R.id.llShare).performClick();
        Intent toWhatsapp = next();
        assertNotNull(toWhatsapp);
        // The intent is aimed at the package directly rather than wrapped in a chooser.
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        assertEquals(Uri.fromFile(png), toWhatsapp.getParcelableExtra(Intent.EXTRA_STREAM));
        // Null means no toast has been shown at all so far in this test.
        assertNull(ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.imgFacebook).performClick();
        // Selection moves to this option even though its package is not registered.
        assertEquals(1f, ((ImageView) share.findViewById(R.id.imgFacebook)).getAlpha(), 0f);
        share.findViewById(R.id.llShare).performClick();
        // Its package resolves nothing, so the launch fails and the activity toasts instead.
        assertEquals("This app is not installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateSheetStoreAndHomeBackGoThroughRateDialog() {
        // Tapping a rating on the activity opens a BottomSheetExperience tagged "bottomSheet";
        // idling lets the fragment transaction commit before the lookup.
        share.findViewById(R.id.imgBad).performClick();
        TestMedia.idle();
        BottomSheetExperience sheet = (BottomSheetExperience) share.getSupportFragmentManager().findFragmentByTag("bottomSheet");
        // BAD comes preselected: its icon is tinted apart from the others.
        ColorFilter bad = ((ImageView) sheet.getView().findViewById(R.id.imgBad)).getColorFilter();
        assertNotNull(bad);
        assertNotEquals(bad, ((ImageView) sheet.getView().findViewById(R.id.imgGood)).getColorFilter());
        sheet.getView().findViewById(R.id.btnSubmit).performClick();
        TestMedia.idle();
        // Submit dismisses the sheet, so after idling the tag finds no fragment.
        assertNull(share.getSupportFragmentManager().findFragmentByTag("bottomSheet"));

        share.findViewById(R.id.imgExcellent).performClick();
        // EXCELLENT skips the sheet and starts the store page for this package.
        assertEquals(Uri.parse("market://details?id=" + share.getPackageName()), next().getData());

        // Home before rating: the rate dialog, whose Later goes on to the dashboard.
        share.findViewById(R.id.imgHome).performClick();
        // The dialog's description must name the app, read from R.string.app_name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString()
                .contains(share.getString(R.string.app_name)));
        dialog.findViewById(R.id.btnLater).performClick();
        Intent home = next();
        assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
        // Exact equality also proves no other flag is set, so the dashboard replaces the whole
        // task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // Back: the dialog again; Rate remembers it and opens the store, and Back then just leaves.
        share.onBackPressed();
        // Back before rating shows the dialog again instead of finishing.
        assertFalse(share.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        // Rate stores the flag that the next Back checks.
        assertTrue(PreferenceManager.getIsRateUs());
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        share.onBackPressed();
        // With the flag set, Back finishes straight away and shows no dialog.
        assertTrue(share.isFinishing());
    }

    /**
     * Idles first so a pending show or a re-creation has attached the fragment, then finds it by
     * tag; null if none is attached.
     */
    private static BottomSheetExperience sheet(ShareImageActivity activity, String tag) {
        TestMedia.idle();
        return (BottomSheetExperience) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void rateSheetOutlivesATurnAndOpensTheStoreOnlyOnATap() {
        // A controller of its own is kept because recreate() is only available on it.
        ActivityController<ShareImageActivity> controller = Robolectric.buildActivity(ShareImageActivity.class).setup();
        controller.get().findViewById(R.id.imgGood).performClick();
        sheet(controller.get(), "bottomSheet");
        // recreate() destroys and rebuilds the activity; the fragment manager restores the sheet
        // under the same tag, and its selection has to survive that.
        controller.recreate();
        share = controller.get();
        // GOOD is still preselected in the re-created sheet.
        ImageView good = sheet(share, "bottomSheet").getView().findViewById(R.id.imgGood);
        assertNotNull(good.getColorFilter());
        assertNotEquals(good.getColorFilter(), ((ImageView) sheet(share, "bottomSheet").getView().findViewById(R.id.imgBad)).getColorFilter());

        // Shown directly, with EXCELLENT as the preselected rating.
        new BottomSheetExperience(Experience.EXCELLENT).show(share.getSupportFragmentManager(), "excellent");
        BottomSheetExperience excellent = sheet(share, "excellent");
        assertNotNull(((ImageView) excellent.getView().findViewById(R.id.imgExcellent)).getColorFilter());
        // Preselection alone starts nothing; only the tap opens the store.
        assertNull(next());
        excellent.getView().findViewById(R.id.imgExcellent).performClick();
        assertEquals(Uri.parse("market://details?id=" + share.getPackageName()), next().getData());
        // No store app: a toast, no crash.
        shadowOf(share.getApplication()).checkActivities(true);
        excellent.getView().findViewById(R.id.imgExcellent).performClick();
        // The toast proves the failure was caught rather than thrown.
        assertEquals("No store app is installed.", ShadowToast.getTextOfLatestToast());
    }
}
