/*
 * App-wide mutable static state that screens read and write directly: MediaStore lists, bitmaps
 * passed between editor screens, request codes and network settings. The helpers fall into groups:
 * toolbar and dialog setup, path and size formatting, one shared progress dialog, and one
 * connectivity receiver per activity kept in a map. The MediaStore loaders clear their lists first
 * and then refill them in one pass, so calling loadMedia again replaces the contents instead of
 * appending. Screens reading the lists see whatever the last load left.
 */
package com.velvevex.androidapp.maker.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvevex.androidapp.maker.BuildConfig;
import com.velvevex.androidapp.maker.Model.ImageDetails;
import com.velvevex.androidapp.maker.Model.ImageFolderDetails;
import com.velvevex.androidapp.maker.Model.MusicModel;
import com.velvevex.androidapp.maker.Model.VideoDetails;
import com.velvevex.androidapp.maker.Model.VideoFolderDetails;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * App-wide static state (media lists, bitmaps handed between the editor screens, request codes)
 * and the small helpers every screen uses.
 */
public class Methods {

    // Request codes. PixaBayActivity uses 29 for its viewer, ImageEditor2Activity 27 for AddText and
    // EraserActivity 224 for its feather screen, so these stay clear of them.
    public static final int RC_IMAGE_SELECT = 101;
    /**
     * Codes 101 to 107 are distinct, so one onActivityResult can tell which screen a result came
     * from.
     */
    public static final int RC_PIXA_BAY = 102;
    public static final int RC_ADD_BACKGROUND = 103;
    public static final int RC_BLUR_EFFECT = 104;
    public static final int RC_AUTO_CUT = 105;
    public static final int RC_CUT_OUT = 106;
    public static final int RC_SMOOTH = 107;

    // Bitmaps handed between the editor screens.
    public static Bitmap bmpBackground, bmpOverlay, bmpCutOut, bmpBlur, bmpSmooth;
    public static int blurProgress = 0;

    // Media lists, filled by loadMedia before the home screen's tabs are built.
    public static ArrayList<ImageFolderDetails> listImageFolder = new ArrayList<>();
    /**
     * loadVideos adds each VideoDetails to listAllVideo and to one folder in listFolder, so the
     * two lists share objects, and changing a video in one shows in the other.
     */
    public static ArrayList<VideoDetails> listAllVideo = new ArrayList<>();
    public static ArrayList<VideoFolderDetails> listFolder = new ArrayList<>();
    public static ArrayList<MusicModel> listAudio = new ArrayList<>();

    // Pixabay: base URL and API key come from settings (system properties), not from the source.
    // The search URL is relative to pixaBayBaseUrl and ends in "q=", so the keyword is appended.
    public static String pixaBayBaseUrl = System.getProperty("pixabay.baseUrl", "https://pixabay.com/");
    /**
     * The string is built once, when the class loads, so later changes to the property have no
     * effect. The keyword goes after the trailing "q=".
     */
    public static String pixaBayImageSearchUrl = "api/?key=" + System.getProperty("pixabay.key", "")
            + "&image_type=photo&safesearch=true&per_page=60&q=";
    // Base URL of the shared Retrofit client (RetrofitClient.getClient() reads it); PixaBayActivity
    // swaps it for pixaBayBaseUrl during a search and restores it afterwards.
    public static String baseUrl = pixaBayBaseUrl;
    public static RetrofitInterface retrofitInterface;

    /**
     * Built once from the application ID when the class loads.
     */
    public static String shareText = "Download the app: https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    // Used when no Application is there to read the app_name resource from.
    public static final String APP_NAME = "Maker";

    /**
     * At most one dialog exists; showing another dismisses the current one first.
     */
    private static ProgressDialog progressDialog;
    /**
     * Keyed by activity, so each activity has at most one receiver; unregistering removes the
     * entry.
     */
    private static final Map<Activity, BroadcastReceiver> networkReceivers = new HashMap<>();

    public interface DialogCreated {
        void onDialogCreated(AlertDialog dialog);
    }

    /**
     * Fills the shared toolbar included in the activity's layout: the title is read as HTML, the
     * back icon goes back.
     */
    public static void toolbar(final Activity activity, String title) {
        TextView tvTitleToolbar = activity.findViewById(R.id.tvTitleToolbar);
        // The null checks let layouts without these views call this method too.
        if (tvTitleToolbar != null) {
            // Markup in the title, such as bold tags, is rendered instead of shown as text.
            tvTitleToolbar.setText(Html.fromHtml(title));
        }
        View imgBackToolbar = activity.findViewById(R.id.imgBackToolbar);
        if (imgBackToolbar != null) {
            imgBackToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    /** <external storage>/<app name>/<folder>/, created if missing, always ending in a separator. */
    public static String getDirectory(String folder) {
        // Used when AppController has no context to read the app_name string from.
        String appName = APP_NAME;
        if (AppController.getContext() != null) {
            appName = AppController.getContext().getString(R.string.app_name);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), appName + File.separator + folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** The last path segment, with its extension. */
    public static String getFileNameFromPath(String path) {
        // With no separator, lastIndexOf returns -1, so the whole string is returned: "a.jpg"
        // gives "a.jpg".
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /** The extension with its dot (".jpg"), or "" when the name has none. */
    public static String getExtensionFromPath(String path) {
        String name = getFileNameFromPath(path);
        // Only the file name is searched, so a dot in a folder name does not count. "x.tar.gz"
        // gives ".gz", and ".nomedia" gives the whole name.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** A readable size: 512 -> "512 B", 1536 -> "1.5 KB", 1258291 -> "1.2 MB". */
    public static String getFileSizeInFormat(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The group is the whole number of base-1024 powers in the size. For 1536,
        // log10(1536)/log10(1024) is about 1.06, so the group is 1 and 1536/1024 shows as 1.5 KB.
        // Sizes past the last unit stay in TB.
        int group = (int) (Math.log10(size) / Math.log10(1024));
        group = Math.min(group, units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    /** Milliseconds as "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String getFileDurationInFormat(long millis) {
        // Example: 3725000 ms is 3725 s, which gives 1 h, 2 min and 5 s, shown as "01:02:05".
        // 65000 ms gives "01:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public static int dpToPx(int dp) {
        // Uses the system density and truncates, unlike ImageUtils.dpToPx, which rounds: 3 dp at
        // 1.5 gives 4 here.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Shows the one shared, non-cancelable progress dialog (replacing one still showing). */
    public static void progressDialogShow(Activity activity) {
        progressDialogDismiss();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void progressDialogDismiss() {
        try {
            // Any exception from dismissing is printed and ignored, and the field is cleared
            // either way.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /** A non-cancelable dialog with the given layout. */
    public static void alertDialog(Activity activity, int layout, DialogCreated dialogCreated) {
        alertDialog(activity, layout, false, dialogCreated);
    }

    /**
     * Shows an AlertDialog holding the given layout, then hands it to the callback (after show(),
     * so that findViewById finds the layout's views).
     */
    public static void alertDialog(Activity activity, int layout, boolean cancelable, DialogCreated dialogCreated) {
        // setView with a layout id inflates the layout when the dialog is shown.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        dialogCreated.onDialogCreated(dialog);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Watches connectivity while the activity is resumed and tells the user when the connection
     * is lost. The sticky broadcast delivered on registration is not a change, so it is skipped.
     */
    public static void registerNetworkReceiver(final Activity activity) {
        // Registering the same activity again has no effect until it is unregistered.
        if (networkReceivers.containsKey(activity)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isInitialStickyBroadcast()) {
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing manager or no active network counts as offline. Only a loss is
                // reported; a reconnection shows nothing.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        networkReceivers.put(activity, receiver);
    }

    public static void unregisterNetworkReceiver(Activity activity) {
        // An activity that was never registered gives null here, so the call does nothing. The
        // catch covers a receiver the system no longer has registered.
        BroadcastReceiver receiver = networkReceivers.remove(activity);
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /** Fills the four media lists from the device's MediaStore. */
    public static void loadMedia(Context context) {
        // The three loaders are independent, and each clears only its own lists.
        ContentResolver resolver = context.getContentResolver();
        loadImages(resolver);
        loadVideos(resolver);
        loadAudio(resolver);
    }

    /**
     * Images, newest first (by the time they were added), grouped by the folder holding them;
     * folders come in the order of their newest image.
     */
    public static void loadImages(ContentResolver resolver) {
        listImageFolder.clear();
        // The DATA column holds the file's path, which is used both as the image and to find its
        // folder.
        String[] projection = {MediaStore.Images.Media.DATA};
        // Insertion order is kept, so a folder takes the place of the first image met in it, which
        // is its newest.
        LinkedHashMap<String, ImageFolderDetails> folders = new LinkedHashMap<>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    // Folders are told apart by their full path, so two folders with the same name
                    // in different places stay separate, though both show the same name.
                    String key = parent == null ? "" : parent.getAbsolutePath();
                    ImageFolderDetails folder = folders.get(key);
                    if (folder == null) {
                        folder = new ImageFolderDetails(parent == null ? "" : parent.getName(), new ArrayList<ImageDetails>());
                        folders.put(key, folder);
                    }
                    // Rows arrive newest first, so each folder's images keep that order too.
                    folder.getListImage().add(new ImageDetails(path));
                }
            } finally {
                cursor.close();
            }
        }
        listImageFolder.addAll(folders.values());
    }

    /**
     * Videos, newest first (by the time they were added), with that day as the dateTaken string so
     * that equal days stay together, and the same videos grouped by folder into listFolder.
     */
    public static void loadVideos(ContentResolver resolver) {
        listAllVideo.clear();
        listFolder.clear();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // DATE_ADDED is in seconds, hence the factor of 1000. Locale.US keeps month names in
        // English, for example "05 Mar 2021".
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        LinkedHashMap<String, VideoFolderDetails> folders = new LinkedHashMap<>();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        continue;
                    }
                    String name = cursor.getString(1);
                    if (name == null) {
                        // Falls back to the last segment of the path when the display name is
                        // missing.
                        name = getFileNameFromPath(path);
                    }
                    VideoDetails video = new VideoDetails(name, path, dayFormat.format(new Date(cursor.getLong(2) * 1000)),
                            getFileSizeInFormat(cursor.getLong(3)), getFileDurationInFormat(cursor.getLong(4)), false);
                    listAllVideo.add(video);
                    File parent = new File(path).getParentFile();
                    String key = parent == null ? "" : parent.getAbsolutePath();
                    VideoFolderDetails folder = folders.get(key);
                    if (folder == null) {
                        folder = new VideoFolderDetails(parent == null ? "" : parent.getName(), new ArrayList<VideoDetails>());
                        folders.put(key, folder);
                    }
                    folder.getListVideo().add(video);
                }
            } finally {
                cursor.close();
            }
        }
        listFolder.addAll(folders.values());
    }

    /** Music tracks (not ringtones or recordings), by title. */
    public static void loadAudio(ContentResolver resolver) {
        listAudio.clear();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST};
        // Only rows whose IS_MUSIC is not "0" are kept. The artist is passed on as stored, null
        // included.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        listAudio.add(new MusicModel(path, cursor.getString(1)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }
}
