/*
 * Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
 * authority "media" that keeps audio rows and albums in an in-memory SQLite database. A run or a
 * test registers it (Robolectric.setupContentProvider(MediaStoreProvider.class, "media")) and fills
 * it through ContentResolver.insert on MediaStore.Audio.Media.EXTERNAL_CONTENT_URI and
 * MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI. Queries on those URIs run the caller's projection,
 * selection, arguments and sort order over the rows (Android's "COLLATE LOCALIZED" is taken as
 * plain ordering).
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                + " artist_id INTEGER, album TEXT, album_id INTEGER, _data TEXT,"
                + " _display_name TEXT, duration INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT,"
                + " album_art TEXT, numsongs INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
            return "audio";
        if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI))
            return "albums";
        throw new IllegalArgumentException("Unknown media store URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        return db.query(table(uri), projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
