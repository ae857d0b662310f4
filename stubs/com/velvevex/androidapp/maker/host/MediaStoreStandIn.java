/*
 * Host stand-in, not app code: the device's media provider (authority "media") behind
 * android.provider.MediaStore, which Robolectric (this app's host here) lacks. The start command and
 * the tests register it (see src/test/.../TestMedia.java); the app's manifest does not.
 *
 * It answers MediaStore.Images/Video/Audio.Media content Uris ("content://media/<volume>/<images|
 * video|audio>/media[/<id>]") from the real files on external storage, walked on every query as the
 * device's media scanner would see them (by extension; hidden folders, folders holding .nomedia and
 * Android/data|obb skipped). The rows go into a scratch SQLite table, so the caller's projection,
 * selection, selectionArgs and sortOrder apply as on a device. insert() (MediaStore.Images.Media
 * .insertImage) creates the file under Pictures/ (Movies/, Music/ by type, or RELATIVE_PATH) and
 * returns its Uri; openFile() opens that file for the platform's openInputStream/openOutputStream;
 * update() takes IS_PENDING; delete() deletes the files of the matched rows.
 */
package com.velvevex.androidapp.maker.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {

    private static final String[] TYPES = {"images", "video", "audio"};
    private static final int[] MEDIA_TYPES = {MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO};
    private static final List<List<String>> EXTENSIONS = Arrays.asList(
            Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif"),
            Arrays.asList("mp4", "3gp", "3gpp", "mkv", "webm", "avi", "mov", "m4v", "ts"),
            Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "amr", "mid", "midi"));
    private static final String[] DEFAULT_FOLDERS = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_MOVIES,
            Environment.DIRECTORY_MUSIC};
    /** Audio in these folders is not music (is_music = 0), as the media scanner sorts it. */
    private static final List<String> NOT_MUSIC = Arrays.asList("ringtones", "notifications", "alarms",
            "podcasts", "audiobooks", "recordings");

    private SQLiteDatabase db;
    private final Map<String, Long> ids = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT, relative_path TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                + " artist TEXT, album TEXT, is_music INTEGER, is_pending INTEGER)");
        return true;
    }

    private static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /** Index into TYPES of a media Uri, or an IllegalArgumentException as the platform gives. */
    private static int typeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int type = segments.size() >= 3 ? Arrays.asList(TYPES).indexOf(segments.get(1)) : -1;
        if (type < 0 || !"media".equals(segments.get(2)) || segments.size() > 4) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    /** Rebuilds the table from the files on external storage. */
    private void scan() {
        db.delete("files", null, null);
        walk(root(), true);
    }

    private void walk(File dir, boolean top) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File file : children) {
            String name = file.getName();
            if (file.isDirectory()) {
                boolean privateDir = top && name.equals("Android");
                if (!name.startsWith(".") && !privateDir) {
                    walk(file, false);
                } else if (privateDir) {
                    walk(new File(file, "media"), false);
                }
            } else if (!name.startsWith(".")) {
                int type = typeOfFile(name);
                if (type >= 0) {
                    addRow(file, type);
                }
            }
        }
    }

    private static int typeOfFile(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        for (int type = 0; type < EXTENSIONS.size(); type++) {
            if (name.contains(".") && EXTENSIONS.get(type).contains(extension)) {
                return type;
            }
        }
        return -1;
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    private void addRow(File file, int type) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        File parent = file.getParentFile();
        String relative = parent.getAbsolutePath().substring(Math.min(root().getAbsolutePath().length() + 1,
                parent.getAbsolutePath().length()));
        String extension = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        ContentValues row = new ContentValues();
        row.put("_id", idOf(path));
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("title", title);
        row.put("mime_type", mime != null ? mime : TYPES[type].replace("images", "image") + "/" + extension);
        row.put("media_type", MEDIA_TYPES[type]);
        row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", relative.isEmpty() ? null : parent.getName());
        row.put("relative_path", relative.isEmpty() ? "" : relative + "/");
        row.put("_size", file.length());
        row.put("date_added", file.lastModified() / 1000);
        row.put("date_modified", file.lastModified() / 1000);
        row.putNull("datetaken");
        row.put("duration", type == 0 ? null : durationOf(file));
        String artist = type == 2 ? artistOf(file) : null;
        row.put("artist", type == 2 ? (artist == null || artist.isEmpty() ? MediaStore.UNKNOWN_STRING : artist) : null);
        row.put("album", type == 2 ? (relative.isEmpty() ? MediaStore.UNKNOWN_STRING : parent.getName()) : null);
        boolean music = type == 2;
        for (String segment : relative.toLowerCase(Locale.US).split("/")) {
            music &= !NOT_MUSIC.contains(segment);
        }
        row.put("is_music", music ? 1 : 0);
        row.put("is_pending", pending.contains(path) ? 1 : 0);
        db.insert("files", null, row);
    }

    /**
     * Duration in ms of an MP4/3GP/MOV/M4A file from its movie header box (moov/mvhd), else 0.
     * (Robolectric's MediaMetadataRetriever returns only metadata a test registers, never a file's.)
     */
    static long durationOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            long position = 0;
            while (position + 8 <= end) {
                in.seek(position);
                long size = in.readInt() & 0xFFFFFFFFL;
                int kind = in.readInt();
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - position;
                }
                if (size < header) {
                    return 0;
                }
                if (kind == 0x6D6F6F76) { // "moov": step into it
                    position += header;
                    end = Math.min(end, position - header + size);
                    continue;
                }
                if (kind == 0x6D766864) { // "mvhd"
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                position += size;
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    /** The artist (TPE1 frame) of an ID3v2.3/2.4 tag at the start of an MP3 file, else null. */
    static String artistOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[10];
            in.readFully(head);
            if (head[0] != 'I' || head[1] != 'D' || head[2] != '3' || head[3] < 3) {
                return null;
            }
            long end = 10 + syncSafe(head, 6);
            byte[] frame = new byte[10];
            while (in.getFilePointer() + 10 <= end) {
                in.readFully(frame);
                int size = head[3] == 4 ? syncSafe(frame, 4) : (frame[4] & 0xFF) << 24 | (frame[5] & 0xFF) << 16
                        | (frame[6] & 0xFF) << 8 | (frame[7] & 0xFF);
                if (frame[0] == 0 || size <= 0 || in.getFilePointer() + size > end) {
                    return null;
                }
                if (frame[0] == 'T' && frame[1] == 'P' && frame[2] == 'E' && frame[3] == '1') {
                    byte[] text = new byte[size];
                    in.readFully(text);
                    String charset = text[0] == 1 ? "UTF-16" : text[0] == 2 ? "UTF-16BE" : text[0] == 3 ? "UTF-8" : "ISO-8859-1";
                    return new String(text, 1, size - 1, charset).replace("\u0000", "").trim();
                }
                in.skipBytes(size);
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    private static int syncSafe(byte[] bytes, int at) {
        return (bytes[at] & 0x7F) << 21 | (bytes[at + 1] & 0x7F) << 14 | (bytes[at + 2] & 0x7F) << 7 | (bytes[at + 3] & 0x7F);
    }

    /** Runs the caller's query on the rows of the Uri's media type (and id), pending rows only if asked. */
    private Cursor rows(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
                        boolean withPending) {
        int type = typeOf(uri);
        scan();
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(MEDIA_TYPES[type]));
        String where = "media_type = ?";
        if (!withPending) {
            where += " AND is_pending = 0";
        }
        if (isItem(uri)) {
            where += " AND _id = ?";
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where += " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        return rows(uri, projection, selection, selectionArgs, sortOrder, false);
    }

    @Override
    public synchronized String getType(Uri uri) {
        try (Cursor cursor = rows(uri, new String[]{"mime_type"}, null, null, null, true)) {
            return isItem(uri) && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The file of a single-item Uri, or null. */
    private String pathOf(Uri uri) {
        if (!isItem(uri)) {
            return null;
        }
        try (Cursor cursor = rows(uri, new String[]{"_data"}, null, null, null, true)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int type = typeOf(uri);
        if (isItem(uri)) {
            throw new IllegalArgumentException("Insert into an item Uri: " + uri);
        }
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty()) {
            name = String.valueOf(System.currentTimeMillis());
        }
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (extension == null && mime != null) {
            extension = mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg");
        }
        if (extension != null && typeOfFile(name) != type) {
            name += "." + extension;
        }
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File dir = new File(root(), relative != null ? relative : DEFAULT_FOLDERS[type]);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String suffix = dot > 0 ? name.substring(dot) : "";
        File file = new File(dir, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + suffix);
        }
        try {
            if (!dir.isDirectory() && !dir.mkdirs() || !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        Integer isPending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
        if (isPending != null && isPending == 1) {
            pending.add(file.getAbsolutePath());
        }
        Uri item = ContentUris.withAppendedId(uri, idOf(file.getAbsolutePath()));
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor cursor = rows(uri, new String[]{"_data"}, selection, selectionArgs, null, true)) {
            while (cursor.moveToNext()) {
                Integer isPending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
                if (isPending != null && isPending == 1) {
                    pending.add(cursor.getString(0));
                } else if (isPending != null) {
                    pending.remove(cursor.getString(0));
                }
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor cursor = rows(uri, new String[]{"_data"}, selection, selectionArgs, null, true)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                if (file.delete() || !file.exists()) {
                    pending.remove(file.getAbsolutePath());
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = pathOf(uri);
        if (path == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
