/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric does not have.
 * For runs under Robolectric only: the tests and the start register it, the app never does.
 * It keeps one table of the picture, video and audio files found under external storage (looked
 * at again on each query, durations from the machine's ffprobe) and answers MediaStore's
 * images, video, audio and files URIs with the selection, arguments and sort order given, and
 * takes inserts, updates and deletes.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    private static final int IMAGE = 1;
    private static final int AUDIO = 2;
    private static final int VIDEO = 3;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " mime_type TEXT, media_type INTEGER, duration INTEGER, is_music INTEGER)");
        return true;
    }

    /** The media_type of a URI's collection: images, audio or video; 0 for files (all). */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String collection = segments.size() > 1 ? segments.get(1) : "";
        switch (collection) {
            case "images":
                return IMAGE;
            case "audio":
                return AUDIO;
            case "video":
                return VIDEO;
            default:
                return 0;
        }
    }

    private static int mediaTypeOf(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg": case "jpeg": case "png": case "webp": case "bmp": case "gif":
                return IMAGE;
            case "mp3": case "m4a": case "aac": case "wav": case "ogg": case "amr": case "flac":
                return AUDIO;
            case "mp4": case "mkv": case "3gp": case "webm": case "mov": case "avi":
                return VIDEO;
            default:
                return 0;
        }
    }

    /** The URI's own conditions (collection, id) joined with the caller's selection. */
    private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder("1");
        if (mediaType(uri) != 0) {
            where.append(" AND media_type = ?");
            args.add(String.valueOf(mediaType(uri)));
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where.append(" AND _id = ?");
            args.add(last);
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query rescans external storage first, so files copied there show up at once.
        // Android's provider learns of files through media scanning instead.
        scan();
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaType(uri));
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.delete("files", where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Brings the table in line with the media files now under external storage. */
    private void scan() {
        Set<String> found = new HashSet<>();
        walk(Environment.getExternalStorageDirectory(), found);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!found.remove(cursor.getString(0))) {
                    db.delete("files", "_data = ?", new String[]{cursor.getString(0)});
                }
            }
        }
        for (String path : found) {
            File file = new File(path);
            int type = mediaTypeOf(file.getName());
            ContentValues row = new ContentValues();
            row.put("_data", path);
            row.put("_display_name", file.getName());
            row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("media_type", type);
            row.put("is_music", type == AUDIO ? 1 : 0);
            // Durations come from running ffprobe on the host and are 0 when it is missing or
            // fails. Android's provider reads them with its own scanner.
            row.put("duration", type == IMAGE ? 0 : probeDuration(path));
            db.insert("files", null, row);
        }
    }

    private static void walk(File folder, Set<String> found) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                walk(file, found);
            } else if (mediaTypeOf(file.getName()) != 0) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    /** The file's duration in milliseconds as ffprobe reads it, or 0. */
    private static long probeDuration(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
