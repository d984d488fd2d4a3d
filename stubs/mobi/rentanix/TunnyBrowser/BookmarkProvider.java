/*
 * Serves bookmark rows from one SQLite table that exists only in memory, since the helper gets no
 * file name, so rows last only while the provider's process lives. Every call ignores the uri's
 * path and passes the caller's arguments straight to SQLite.
 */
package mobi.rentanix.TunnyBrowser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the browser app's bookmarks content provider (the browser is another program and
 * is not rebuilt): one SQLite table with the columns the widgets read, queried with the caller's
 * projection, selection, selection arguments and sort order.
 */
public class BookmarkProvider extends ContentProvider {
    private static final String TABLE = "bookmarks";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, url TEXT,"
                        + " title TEXT, favicon BLOB, is_folder INTEGER NOT NULL DEFAULT 0,"
                        + " folder INTEGER NOT NULL DEFAULT 0, _order INTEGER NOT NULL DEFAULT 0,"
                        + " bookmark INTEGER NOT NULL DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri,
                mHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
