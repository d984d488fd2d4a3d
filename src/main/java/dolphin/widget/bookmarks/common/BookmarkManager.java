/*
 * Loads browser bookmarks from the browser's content provider into one static list, then serves
 * lookups from it. isVersion5 decides whether the newer or the older schema and projection are
 * queried. refetchBookmarks loads every row, and refetchPureBookmarks loads only non-folder rows.
 * Both write the same list, so the ensure methods fetch only when nothing is cached, and the last
 * load decides what the lookup methods see. openBookmark sends a URL to the browser's activity by
 * explicit class name.
 */
package dolphin.widget.bookmarks.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkManager {
	private static final String TAG = "BookmarkManager";
	
	/**
	 * Null until the first successful refetch; each later one replaces it, and nothing clears it.
	 */
	private static List<BookmarkInfo> sBookmarkInfos;
	
	public static final String CLASS_NAME_TUNNY = "mobi.rentanix.TunnyBrowser.BrowserActivity";
	public static final String CLASS_BOOKMARK_EDITE = "mobi.rentanix.TunnyBrowser.CombinedBookmarkHistoryActivity";
	public static final String EXTRA_APPLICATION_ID = "com.android.browser.application_id";

	public static boolean isVersion5(Context context) {
		final PackageManager pm = context.getPackageManager();
		// The newer schema is assumed when the system can resolve the authority returned by
		// getBookMarksV5.
		ProviderInfo pi = pm.resolveContentProvider(BrowserPackageName
				.getBookMarksV5(), 0);
		return pi != null;
	}

	public static CharSequence trimText(CharSequence ori) {
		// Example: "Bookmarks!" (10 chars) becomes "Bookmark..", the first 8 characters plus two
		// dots. Text of 9 characters or fewer is returned unchanged.
		if (ori.length() > 9) {
			ori = ori.subSequence(0, 8) + "..";
		}
		return ori;
	}

	private static Cursor getAllBookmarks(Context context) {
		Cursor cr = null;
		// Any query failure is logged and yields null, which refetchBookmarks treats as nothing to
		// load.
		try {
			if (isVersion5(context)) {
				Log.d(TAG, "WidgetTrace");
				Log.d(TAG, (context.getContentResolver() == null) + "");
				cr = context.getContentResolver().query(
						BrowserPackageName.getBOOKMARKS_URI(),
						BookmarkInfo.HISTORY_PROJECTION_NEW, null, null,
						BookmarkInfo.BookmarkColumns._ID + " ASC");
			} else {
				cr = context.getContentResolver().query(
						BrowserPackageName.getBOOKMARKS_URI_OLD(),
						BookmarkInfo.HISTORY_PROJECTION_OLD, null, null,
						BookmarkInfo.BookmarkColumns._ID + " ASC");
			}
		} catch (Exception e) {
			Log.d(TAG, "browser is installed just now...");
		}
		if (cr != null) {
			Log.d(TAG, "getBookmarks:" + cr.getCount());
		}
		return cr;
	}

	private static Cursor getPureBookmarks(Context context) {
		Cursor cr;
		// Unlike getAllBookmarks, this method does not catch query exceptions, so they reach the
		// caller.
		if (isVersion5(context)) {
			// The provider filters out folder rows and returns the rest with the highest order
			// first.
			cr = context.getContentResolver().query(
					BrowserPackageName.getBOOKMARKS_URI(),
					BookmarkInfo.HISTORY_PROJECTION_NEW,
					BookmarkInfo.BookmarkColumns.IS_FOLDER + " == 0", null,
					BookmarkInfo.BookmarkColumns.ORDER + " DESC");
		} else {
			cr = context.getContentResolver().query(
					BrowserPackageName.getBOOKMARKS_URI_OLD(),
					BookmarkInfo.HISTORY_PROJECTION_OLD,
					BookmarkInfo.BookmarkColumns.BOOKMARK + " != 0", null,
					BookmarkInfo.BookmarkColumns.ORDER + " DESC");
		}
		return cr;
	}
	
	public static void refetchPureBookmarks(Context context) {
		Cursor cr = getPureBookmarks(context);
		// A null cursor leaves any earlier list in place.
		if (cr != null) {
			getAllBookmarkInfos(cr);
		}
	}
	
	public static List<BookmarkInfo> getPureBookmarkInfos() {
		return sBookmarkInfos;
	}
	
	public static void refetchBookmarks(Context context) {
		Cursor cr = getAllBookmarks(context);
		if (cr != null) {
			getAllBookmarkInfos(cr);
		}
	}
	
	public static void ensurePureBookmarks(Context context) {
		// Skips the query whenever any list is cached, even one loaded by refetchBookmarks with
		// folders included.
		if (sBookmarkInfos == null) {
			refetchPureBookmarks(context);
		}
	}
	
	public static void ensureBookmarks(Context context) {
		if (sBookmarkInfos == null) {
			refetchBookmarks(context);
		}
	}
	
	/**
	 * Replaces the shared list with the rows in cursor order. An empty cursor gives an empty list.
	 * The cursor is closed afterwards, also when a row fails to parse.
	 */
	private static List<BookmarkInfo> getAllBookmarkInfos(Cursor bookmarkCr) {
		List<BookmarkInfo> allBookmarks = new ArrayList<BookmarkInfo>(bookmarkCr
				.getCount());
		try {
			if (bookmarkCr.moveToFirst()) {
				do {
					allBookmarks.add(BookmarkInfo.parseBookmarkInfo(bookmarkCr));
				} while (bookmarkCr.moveToNext());
			}
		} finally {
			bookmarkCr.close();
		}
		sBookmarkInfos = allBookmarks;
		return allBookmarks;
	}
	
	public static List<BookmarkInfo> getSubBookmarkInfos(int currentId) {
		// Always a new list, empty when nothing is cached or no row has this parent. Sorting it
		// leaves the shared list's order untouched.
		List<BookmarkInfo> sub = new ArrayList<BookmarkInfo>(0);
		if (sBookmarkInfos != null) {
			for (BookmarkInfo bi : sBookmarkInfos) {
				if (bi.getmParentId() == currentId) {
					sub.add(bi);
				}
			}
		}
		Collections.sort(sub);
		return sub;
	}
	
	public static BookmarkInfo getBookmarkInfo(int pureIndex) {
		if (sBookmarkInfos != null) {
			for (BookmarkInfo bi : sBookmarkInfos) {
				// Matches the row id, not the position in the list; returns null when no row has
				// that id.
				if (bi.getmId() == pureIndex) {
					return bi;
				}
			}
		}
		return null;
	}

	public static void openBookmark(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// An activity started from a context that is not an activity requires this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_APPLICATION_ID, BrowserPackageName
				.getPackageName());
		intent.setData(Uri.parse(url));
		// The explicit component makes the URL open in that browser activity rather than any other
		// handler; startActivity throws if the activity does not exist.
		intent.setClassName(BrowserPackageName.getPackageName(),
				CLASS_NAME_TUNNY);
		context.startActivity(intent);
	}
}
