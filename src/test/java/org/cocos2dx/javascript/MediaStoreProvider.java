/*
 * Serves as the media store for camera-capture tests, kept in memory. An insert returns a new item
 * URI and records the path folder/DISPLAY_NAME.jpg for it without creating any file. A query on
 * that URI answers the path in the DATA column. The static folder must be set before the first
 * insert, and the test writes the picture itself.
 */
package org.cocos2dx.javascript;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The system's media store, as far as a camera capture needs it: an inserted image gets a file in
 * a folder, and its data column answers that file's path.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Shared by every instance, so it has to be assigned before the provider is registered and
     * used.
     */
    static File folder;
    private final Map<Uri, String> paths = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids follow the map's size: the first insert gets …/1 and the second …/2.
        Uri item = ContentUris.withAppendedId(uri, paths.size() + 1);
        paths.put(item, new File(folder, values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + ".jpg").getPath());
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // An unknown URI gets a cursor with the DATA column and no rows.
        if (paths.containsKey(uri)) cursor.addRow(new Object[]{paths.get(uri)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports one row deleted when the URI was known, otherwise zero.
        return paths.remove(uri) == null ? 0 : 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is ever updated; every call reports zero rows.
        return 0;
    }
}
