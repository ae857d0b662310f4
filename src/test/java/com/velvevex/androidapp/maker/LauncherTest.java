/*
 * Resolves the app's launcher activity through the package manager instead of naming a class,
 * builds and sets it up under Robolectric, and checks that it is the dashboard and that starting
 * it requested external storage read permission.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The manifest's MAIN/LAUNCHER activity starts and, without the storage permission, asks for it. */
    @Test
    public void manifestLauncherStartsAndAsksForStorage() throws Exception {
        // setPackage limits the query to this app, so launcher activities of other packages are
        // not counted.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // A second MAIN/LAUNCHER entry in the manifest would fail here, before any activity is
        // built.
        assertEquals(1, found.size());
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // setup() runs create, start and resume, so a permission request made during start-up is
        // recorded before get() returns.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();

        assertEquals("com.velvevex.androidapp.maker.Activity.DashboardActivity", activity.getClass().getName());
        // If the activity never asked for a permission, the shadow holds no request and this line
        // fails the test.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }
}
