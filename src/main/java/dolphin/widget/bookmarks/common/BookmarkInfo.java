/*
 * One browser bookmark or folder row, filled from a content-provider cursor by parseBookmarkInfo.
 * compareTo orders them so a folder listing shows folders first. Two projections serve the newer
 * and older bookmark schemas. They agree on the first four columns, so those are read by fixed
 * index, while the schema-specific columns are looked up by name and skipped when absent.
 */
package dolphin.widget.bookmarks.common;

import android.database.Cursor;
import android.provider.BaseColumns;

public class BookmarkInfo implements Comparable<BookmarkInfo> {
	/**
	 * These indices hold for both projections below, which share the same first four columns.
	 */
	public static final int HISTORY_PROJECTION_ID_INDEX = 0;
	public static final int HISTORY_PROJECTION_URL_INDEX = 1;
	public static final int HISTORY_PROJECTION_TITLE_INDEX = 2;
	public static final int HISTORY_PROJECTION_FAVICON_INDEX = 3;
	public static final String[] HISTORY_PROJECTION_NEW = new String[] {
			BookmarkColumns._ID, // 0
			BookmarkColumns.URL, // 1
			BookmarkColumns.TITLE, // 2
			BookmarkColumns.FAVICON, // 3
			BookmarkColumns.IS_FOLDER, // 4
			BookmarkColumns.FOLDER, // 5
			BookmarkColumns.ORDER, // 6
	};

	/**
	 * Has no order column, so rows read with it keep mOrder at 0.
	 */
	public static final String[] HISTORY_PROJECTION_OLD = new String[] {
			BookmarkColumns._ID, // 0
			BookmarkColumns.URL, // 1
			BookmarkColumns.TITLE, // 2
			BookmarkColumns.FAVICON, // 3
			BookmarkColumns.BOOKMARK, // 4
			BookmarkColumns.FOLDER, // 5
	};
	private int mId;

	private String mUrl;

	private String mTitle;

	private byte[] mFavicon;

	/**
	 * Value of the folder column, the id of the containing folder;
	 * BookmarkManager.getSubBookmarkInfos groups children by it.
	 */
	private int mParentId;

	private boolean isFolder = false;

	/**
	 * Sort key for bookmarks, higher values first.
	 */
	private long mOrder;

	public static BookmarkInfo parseBookmarkInfo(Cursor cursor) {
		BookmarkInfo bi = new BookmarkInfo();
		bi.setmId(cursor.getInt(HISTORY_PROJECTION_ID_INDEX));
		bi.setmUrl(cursor.getString(HISTORY_PROJECTION_URL_INDEX));
		bi.setmTitle(cursor.getString(HISTORY_PROJECTION_TITLE_INDEX));
		bi.setmFavicon(cursor.getBlob(HISTORY_PROJECTION_FAVICON_INDEX));
		// Both projections include the folder column, so this lookup finds it for cursors built
		// from them.
		bi.setmParentId(cursor.getInt(cursor
				.getColumnIndex(BookmarkColumns.FOLDER)));
		// getColumnIndex returns -1 when the projection lacks a column, which tells the schemas
		// apart: is_folder for the new one, bookmark for the old one. If neither is present,
		// isFolder stays false.
		if (cursor.getColumnIndex(BookmarkColumns.IS_FOLDER) != -1) {
			// Any positive value counts as a folder.
			bi.setFolder(cursor.getInt(cursor
					.getColumnIndex(BookmarkColumns.IS_FOLDER)) > 0);
		} else if (cursor.getColumnIndex(BookmarkColumns.BOOKMARK) != -1) {
			// old schema: rows that are not bookmarks are folders
			bi.setFolder(cursor.getInt(cursor
					.getColumnIndex(BookmarkColumns.BOOKMARK)) == 0);
		}
		// Only the new projection has this column.
		if (cursor.getColumnIndex(BookmarkColumns.ORDER) != -1) {
			bi.setmOrder(cursor.getLong(cursor
					.getColumnIndex(BookmarkColumns.ORDER)));
		}
		return bi;
	}

	public static class BookmarkColumns implements BaseColumns {
		public static final String IS_FOLDER = "is_folder";
		public static final String FOLDER = "folder";
		public static final String ORDER = "_order";

		public static final String URL = "url";
		public static final String TITLE = "title";
		public static final String FAVICON = "favicon";
		public static final String BOOKMARK = "bookmark";
	}

	public byte[] getmFavicon() {
		return mFavicon;
	}

	public void setmFavicon(byte[] mFavicon) {
		this.mFavicon = mFavicon;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getmParentId() {
		return mParentId;
	}

	public void setmParentId(int mParentId) {
		this.mParentId = mParentId;
	}

	public long getmOrder() {
		return mOrder;
	}

	public void setmOrder(long mOrder) {
		this.mOrder = mOrder;
	}

	public boolean isFolder() {
		return isFolder;
	}

	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}

	// folders first, sorted by title; bookmarks by descending order
	public int compareTo(BookmarkInfo another) {
		// Folder titles use String.compareTo, which is case sensitive ("Zoo" sorts before "apps"),
		// and a null title throws NullPointerException.
		if (this.isFolder && another.isFolder) {
			return this.mTitle.compareTo(another.mTitle);
		} else if (!this.isFolder && !another.isFolder) {
			// Example: orders 7, 3, 7 sort as 7, 7, 3. Equal orders return 0, so a stable sort
			// keeps their incoming order.
			if (mOrder > another.mOrder)
				return -1;
			else if (mOrder < another.mOrder)
				return 1;
			else
				return 0;
		} else {
			// In a mixed pair, whichever side is the folder sorts first.
			if (this.isFolder) {
				return -1;
			}
			return 1;
		}
	}

}
