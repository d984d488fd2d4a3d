/*
 * Test helpers that make the browser appear installed and fill its bookmarks. install registers a
 * PackageInfo with one ProviderInfo in Robolectric's package manager and creates a Provider under
 * the chosen authority. That authority is kept in sAuthority, so install must come before add,
 * which inserts rows through the content resolver. Provider records every cursor it returns in a
 * static list, so cursorsClosed can check that the code under test closed them. resetStatics
 * empties that list together with app statics that survive between tests in one sandbox.
 */
package dolphin.widget.bookmarks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import dolphin.widget.bookmarks.common.AppWidget;
import dolphin.widget.bookmarks.common.BookmarkManager;
import dolphin.widget.bookmarks.common.BrowserPackageName;
import dolphin.widget.bookmarks.v4.V4Provider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.rentanix.TunnyBrowser.BookmarkProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Installs the browser stand-in into Robolectric's package manager and fills its bookmarks. */
public final class BrowserStandIn {
    private BrowserStandIn() {
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the app statics that live on between test methods in one sandbox. */
    public static void resetStatics() {
        // Resetting both fields keeps bookmarks loaded by one test, or the provider it left
        // behind, from showing in the next.
        ReflectionHelpers.setStaticField(BookmarkManager.class, "sBookmarkInfos", null);
        ReflectionHelpers.setStaticField(AppWidget.class, "widgetProvider", new V4Provider());
        Provider.sCursors.clear();
    }

    /** The provider stand-in, keeping each cursor that it hands out. */
    public static class Provider extends BookmarkProvider {
        /**
         * Static, so it is shared by every Provider instance and emptied only by resetStatics.
         */
        static final List<Cursor> sCursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            sCursors.add(cursor);
            return cursor;
        }
    }

    /** True when the bookmarks were read and every cursor handed out has been closed. */
    public static boolean cursorsClosed() {
        for (Cursor cursor : Provider.sCursors) {
            if (!cursor.isClosed()) {
                return false;
            }
        }
        // An empty list gives false, so a test whose code never queried cannot pass this check by
        // default.
        return !Provider.sCursors.isEmpty();
    }

    private static String sAuthority;

    /** The browser with the newer bookmarks authority, or the older one when newer is false. */
    public static void install(int versionCode, boolean newer) {
        ProviderInfo provider = new ProviderInfo();
        sAuthority = newer ? BrowserPackageName.getBookMarksV5()
                : BrowserPackageName.getBOOKMARKS_URI_OLD().getAuthority();
        provider.authority = sAuthority;
        provider.packageName = BrowserPackageName.getPackageName();
        provider.name = BookmarkProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = BrowserPackageName.getPackageName();
        info.versionCode = versionCode;
        info.providers = new ProviderInfo[] { provider };
        shadowOf(context().getPackageManager()).installPackage(info);
        // Registers the provider under that authority, so the inserts in add and the widget's
        // queries reach it.
        Robolectric.buildContentProvider(Provider.class).create(provider.authority);
    }

    public static void add(int id, int parent, boolean folder, String title, long order,
            byte[] favicon) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("folder", parent);
        values.put("is_folder", folder ? 1 : 0);
        values.put("title", title);
        values.put("url", folder ? null : "http://example.com/" + id);
        values.put("_order", order);
        values.put("favicon", favicon);
        values.put("bookmark", folder ? 0 : 1);
        context().getContentResolver().insert(Uri.parse("content://" + sAuthority), values);
    }

    /** A real PNG favicon of the given size. */
    public static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank size-by-size bitmap. PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
