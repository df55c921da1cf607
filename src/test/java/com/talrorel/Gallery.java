/*
 * Answers every query, whatever its URI, selection or sort order, with a one-column cursor under
 * MediaStore.Images.Media.DATA that holds the entries of the static paths list in list order.
 * Inserts, updates and deletes change nothing and return null or 0. Because paths is static, a
 * test fills it before the picker queries, and the entries stay for later tests in the same
 * process until something clears them.
 */
package com.talrorel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's image gallery (MediaStore) as the picker queries it: the files a test put there. */
public class Gallery extends ContentProvider {
    public static final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A fresh cursor is built on each call, so a path added between two queries shows up in
        // the second one.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        for (String path : paths) {
            cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
