/*
 * Supplies the rows of the widget's bookmark list. The service gives each bind request a factory
 * that loads the children of one folder. The folder id comes from the EXTRA_PARENT_ID extra that
 * V4Provider puts on the adapter intent. The factory keeps that id and the loaded list: getCount
 * and getViewAt read the list, and onDataSetChanged refetches bookmarks and reloads the same
 * folder. Each row shows a title and an icon and carries a fill-in intent with its bookmark id, so
 * a tap reaches V4Provider.onReceive.
 */
package dolphin.widget.bookmarks.v4;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import dolphin.widget.bookmarks.common.BookmarkInfo;
import dolphin.widget.bookmarks.common.BookmarkManager;
import dolphin.widget.bookmarks.common.BrowserPackageName;
import dolphin.widget.bookmarks.common.Log;

import java.util.List;

import mobi.rentanix.BookmarksWidget.R;

public class BookmarkAppWidgetService extends RemoteViewsService {
    public static final String TAG = "Mingoo";

    @Override
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "onGetViewFactory");
        return new BookmarkRemoteViewsFactory(getApplicationContext(), intent);
    }

    /**
     * The folder id is read only in the constructor, so showing another folder needs another
     * factory. V4Provider makes the adapter intent differ per folder by copying its extras into
     * the intent's data URI.
     */
    class BookmarkRemoteViewsFactory implements RemoteViewsFactory {
        private Context mContext;
        private List<BookmarkInfo> mBookmarkInfos;
        private int mCurrentId;

        public BookmarkRemoteViewsFactory(Context context, Intent intent) {
            mContext = context;
            BrowserPackageName.init(context);
            BookmarkManager.ensureBookmarks(context);
            // A missing extra gives 0, the same id V4Provider uses for the top-level view.
            mCurrentId = intent.getIntExtra(V4Provider.EXTRA_PARENT_ID, 0);
            mBookmarkInfos = BookmarkManager.getSubBookmarkInfos(mCurrentId);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Log.d(TAG, "getViewAt:" + position);
            final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_bookmark_item);
            BookmarkInfo bookmarkInfo = mBookmarkInfos.get(position);
            rv.setTextViewText(R.id.textView_title, bookmarkInfo.getmTitle());
            if (bookmarkInfo.isFolder()) {
                rv.setImageViewResource(R.id.imageView_favicon, R.drawable.favicon_folder);
            } else {
                Bitmap icon = null;
                byte[] favIcon = bookmarkInfo.getmFavicon();
                if (favIcon != null) {
                    BitmapFactory.Options opticons = new BitmapFactory.Options();
                    // A sample size of 1 decodes at full resolution; the bitmap is only shrunk
                    // after decoding.
                    opticons.inSampleSize = 1;
                    Log.d(TAG, String.format("url %s favIcon not null", bookmarkInfo.getmUrl()));
                    icon = BitmapFactory.decodeByteArray(favIcon, 0, favIcon.length, opticons);
                }
                // The icon is still null when the row has no favicon bytes or when decodeByteArray
                // cannot decode them, so the default bookmark drawable is used.
                if (icon != null) {
                    // Scaling is to a fixed 24x24 pixels whatever the source shape, so a 16x32
                    // favicon is stretched to a square.
                    int size = 24;
                    icon = Bitmap.createScaledBitmap(icon, size, size, true);
                    rv.setImageViewBitmap(R.id.imageView_favicon, icon);
                } else {
                    rv.setImageViewResource(R.id.imageView_favicon, R.drawable.favicon_bookmark);
                }
            }
            // Merged into the template PendingIntent set in V4Provider.initRemoteAdapter, so a tap
            // broadcasts ACTION_BOOKMARK_ITEM with this row's bookmark id.
            Bundle extras = new Bundle();
            extras.putInt(V4Provider.EXTRA_BOOKMARKINFO_ID, bookmarkInfo.getmId());
            Intent fillInIntent = new Intent();
            fillInIntent.putExtras(extras);
            rv.setOnClickFillInIntent(R.id.bookmark_item, fillInIntent);
            return rv;
        }

        @Override
        public int getCount() {
            return mBookmarkInfos.size();
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the id; because hasStableIds returns false, the host does
            // not rely on it across data changes.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public void onDataSetChanged() {
            Log.d(TAG, "onDataSetChanged");
            // Bookmarks are refetched before the children are read again, so the list reflects
            // current data; mCurrentId stays the same, so the same folder is reloaded.
            BookmarkManager.refetchBookmarks(mContext);
            mBookmarkInfos = BookmarkManager.getSubBookmarkInfos(mCurrentId);
        }

        @Override
        public void onDestroy() {
        }
    }
}
