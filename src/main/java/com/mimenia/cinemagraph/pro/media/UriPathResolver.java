/*
 * Resolves a content Uri to a file path string by querying the content resolver for one column and
 * reading it from the first row. getDataColumn returns the "_data" value as the provider stores
 * it. getDownloadPath reads "_display_name" and appends it to the external-storage Downloads
 * directory. Both pass the optional selection and its arguments straight to the query, close the
 * cursor before a normal return, and turn any failure into a printed stack trace and a null
 * result.
 */
package com.mimenia.cinemagraph.pro.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

public class UriPathResolver {
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try {
            // Projects only "_data"; a null cursor from the provider skips to the null return
            // below.
            Cursor query = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (query != null) {
                try {
                    // Only the first matching row is read; an empty result leaves moveToFirst
                    // false, so the method returns null.
                    if (query.moveToFirst()) {
                        try {
                            // getColumnIndexOrThrow raises IllegalArgumentException when the
                            // provider lacks the column; that is caught below, so control reaches
                            // the close and the null return.
                            String string = query.getString(query.getColumnIndexOrThrow("_data"));
                            if (query != null) {
                                query.close();
                            }
                            return string;
                        } catch (IllegalArgumentException e) {
                            // column missing: fall through and return null
                        }
                    }
                } catch (Throwable th) {
                    // A rethrown exception lands in the outer catch, which prints it and returns
                    // null, so callers never receive an exception from this method.
                    throw th;
                }
            }
            if (query != null) {
                query.close();
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDownloadPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        try {
            Cursor query = context.getContentResolver().query(uri, new String[]{"_display_name"}, selection, selectionArgs, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        try {
                            String displayName = query.getString(query.getColumnIndexOrThrow("_display_name"));
                            // The display name is joined onto the Downloads folder: a name of
                            // clip.mp4 yields the external storage root followed by
                            // /Download/clip.mp4. The file is not checked for existence.
                            String path = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + displayName;
                            if (!TextUtils.isEmpty(path)) {
                                if (query != null) {
                                    query.close();
                                }
                                return path;
                            }
                        } catch (IllegalArgumentException e) {
                            // column missing: fall through and return null
                        }
                    }
                } catch (Throwable th) {
                    throw th;
                }
            }
            if (query != null) {
                query.close();
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
