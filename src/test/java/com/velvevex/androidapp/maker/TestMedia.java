/*
 * Every file helper goes through target, which keeps an absolute path and otherwise resolves under
 * the current external storage root, making parent folders; a test that moves the root must do so
 * before placing files. setUp and install prepare the provider registration and storage state that
 * the app's media code reads. startDashboard chains building the launcher, grantAsUser and idle,
 * so a permission-gated load has run before it returns.
 */
package com.velvevex.androidapp.maker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.velvevex.androidapp.maker.Activity.DashboardActivity;
import com.velvevex.androidapp.maker.host.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Shared test fixture: the host's part (what a device gives and Robolectric lacks).
 * <pre>
 * TestMedia.setUp()            register the MediaStore stand-in (authority "media"), storage mounted, and
 *                              READ/WRITE_EXTERNAL_STORAGE granted. Call first in each test (@Before).
 * TestMedia.install()          the same without the grant (then the app asks; grantAsUser answers).
 * File root()                  external storage (Environment.getExternalStorageDirectory()).
 * File image(rel, w, h, color) a real PNG, or JPEG if rel ends in .jpg/.jpeg, at root/rel (folders made).
 * File video(rel, seconds)     a minimal MP4 (ftyp + moov/mvhd) whose duration MediaStore reports.
 * File audio(rel)              one second of silent 8 kHz 16-bit mono WAV.
 * File file(rel, bytes)        any bytes at root/rel.
 *                              (For these four an absolute path is used as it is, e.g. a folder to copy.)
 * int copyFolder(from)         copies a folder's files onto external storage, sub-folders (hidden ones
 *                              such as WhatsApp/Media/.Statuses too) and modification times kept.
 * DashboardActivity startDashboard()  launches the launcher (created..resumed, visible), answers its
 *                              permission request as a user would if it asked, idles the main looper.
 * boolean grantAsUser(activity) grants the activity's last requested permissions and delivers the result.
 * void idle()                  runs what is due on the main looper.
 * </pre>
 * Media put on storage is seen by the next MediaStore query (DashboardActivity loads once, in onCreate),
 * so place files before startDashboard().
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static void setUp() {
        // install does everything except the grant, so setUp adds only that.
        install();
        // Granted on the application, so a check made by any activity sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void install() {
        // Loads the native buffer classes on the test thread: when a Glide decode thread is the first to
        // need them, Robolectric's native graphics can abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Content URIs with authority "media" now reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    private static File target(String rel) {
        // The parent is never null here, since the file is either absolute or under the root.
        File file = new File(rel).isAbsolute() ? new File(rel) : new File(root(), rel);
        file.getParentFile().mkdirs();
        return file;
    }

    public static File image(String rel, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = target(rel);
        // Lower-casing makes "c.JPG" a real JPEG too. The quality of 90 affects only JPEG, as PNG
        // is lossless.
        boolean jpeg = rel.toLowerCase().endsWith(".jpg") || rel.toLowerCase().endsWith(".jpeg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
        return file;
    }

    public static File video(String rel, int seconds) throws IOException {
        File file = target(rel);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // ftyp box of 20 bytes: 4 size, 4 type, 4 major brand, 4 more, then one 4-byte
            // compatible brand.
            out.writeInt(20);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isom");
            // moov holds only mvhd: 8 header bytes plus mvhd's 108 = 8 header, 4 version/flags, 16
            // for the two times, timescale and duration, 4 rate, 2 volume, 10 reserved, 36 matrix,
            // 24 reserved, 4 next track id.
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);            // version 0, flags
            out.writeInt(0);            // creation time
            out.writeInt(0);            // modification time
            out.writeInt(1000);         // timescale
            // Duration counts timescale units, so 5 seconds is 5000.
            out.writeInt(seconds * 1000); // duration
            out.writeInt(0x00010000);   // rate 1.0
            out.writeShort(0x0100);     // volume 1.0
            out.write(new byte[10]);
            // Nine 32-bit values, the 36 matrix bytes counted in mvhd's size.
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int value : matrix) {
                out.writeInt(value);
            }
            out.write(new byte[24]);
            out.writeInt(2);            // next track id
        }
        return file;
    }

    public static File audio(String rel) throws IOException {
        int rate = 8000;
        // 8000 samples of 2 bytes each is 16000 bytes, one second.
        int dataSize = rate * 2;
        File file = target(rel);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV is little-endian and DataOutputStream writes big-endian, hence reverseBytes. The
            // RIFF size counts all after its first 8 bytes: 4 for "WAVE", 24 for the fmt chunk, 8
            // for the data header, so 36 + 16000 = 16036.
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            // A PCM fmt chunk body is 16 bytes.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));  // PCM
            out.writeShort(Short.reverseBytes((short) 1));  // mono
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));   // byte rate
            out.writeShort(Short.reverseBytes((short) 2));  // block align
            out.writeShort(Short.reverseBytes((short) 16)); // bits per sample
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            // Zero samples in 16-bit signed PCM are silence.
            out.write(new byte[dataSize]);
        }
        return file;
    }

    public static File file(String rel, byte[] bytes) throws IOException {
        File file = target(rel);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static int copyFolder(File from) throws IOException {
        // Keeps the source's folder layout directly under the storage root.
        return copy(from, root());
    }

    private static int copy(File from, File to) throws IOException {
        File[] children = from.listFiles();
        // listFiles returns null for a path that is not a readable folder.
        if (children == null) {
            throw new IOException("Not a folder: " + from);
        }
        // Sorting gives a fixed copy order on every file system.
        Arrays.sort(children);
        int count = 0;
        for (File child : children) {
            File dest = new File(to, child.getName());
            if (child.isDirectory()) {
                // Hidden folders (names starting with a dot) are listed like any other, so they
                // are copied too.
                dest.mkdirs();
                count += copy(child, dest);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(dest)) {
                    byte[] buffer = new byte[65536];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Set after the streams close, so closing the output cannot overwrite the copied
                // time.
                dest.setLastModified(child.lastModified());
                // Only files are counted; folders add what they contain.
                count++;
            }
        }
        return count;
    }

    public static DashboardActivity startDashboard() {
        // The launcher may ask for storage while starting; the request is only recorded, not
        // answered.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Returns false when nothing was asked; either way the flow goes on.
        grantAsUser(activity);
        idle();
        return activity;
    }

    public static boolean grantAsUser(Activity activity) {
        // Only the most recent request is answered; earlier ones stay unanswered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        // Granted on the application first, so checks made during the callback already succeed.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Delivered with the request's own code, as the platform would after the user accepts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return true;
    }

    public static void idle() {
        // A single pass; StatusSaverTest repeats it where one pass is too few.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
