/*
 * Drives the bookmark widget's main layout and handles its button and row broadcasts. onReceive
 * looks up the bookmark id carried by the intent. It then opens a URL, moves mCurrentBookmarkId
 * into a folder or up to a parent, or resets it to the top level (0), and redraws. updateWidget
 * builds the layout: with the browser installed it shows the current folder's title and icon,
 * binds the list to BookmarkAppWidgetService for that folder, and wires the back, refresh and edit
 * buttons. Otherwise it shows a download panel that starts StartMarketService. mCurrentBookmarkId
 * lives on this instance and applies to every widget id redrawn through updateWidgets.
 */
package dolphin.widget.bookmarks.v4;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.View;
import android.widget.RemoteViews;

import dolphin.widget.bookmarks.common.AppWidget;
import dolphin.widget.bookmarks.common.BookmarkApplication;
import dolphin.widget.bookmarks.common.BookmarkInfo;
import dolphin.widget.bookmarks.common.BookmarkManager;
import dolphin.widget.bookmarks.common.BrowserPackageName;
import dolphin.widget.bookmarks.common.IWidgetProvider;
import dolphin.widget.bookmarks.common.Log;
import dolphin.widget.bookmarks.v2.StartMarketService;

import mobi.rentanix.BookmarksWidget.R;

public class V4Provider implements IWidgetProvider {
    public static final String TAG ="Mingoo";
    public static final String EXTRA_BOOKMARKINFO_ID = "EXTRA_BOOKMARKINFO_ID";
    public static final String ACTION_BOOKMARK_ITEM = "dolphin.widget.bookmarks.BookmarkAppWidgetProvider.ACTION_BOOKMRAK_ITEM";
    public static final String ACTION_BACK = "dolphin.widget.bookmarks.BookmarkAppWidgetProvider.ACTION_BACK";
    public static final String ACTION_REFRESH = "dolphin.widget.bookmarks.BookmarkAppWidgetProvider.ACTION_REFRESH";
    public static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";
    /**
     * This is the folder whose children the list shows; 0 is the top level, and updateWidget
     * treats a null lookup of this id as the top-level view.
     */
    private int mCurrentBookmarkId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Browser detection and bookmark loading run on every broadcast, before the id lookup
        // below relies on them.
        BrowserPackageName.init(context);
        BookmarkManager.ensureBookmarks(context);

        Log.d(TAG, "actionOnReceive:" + intent.getAction());
        // Row taps get this id from the fill-in intent built in getViewAt, while back and refresh
        // carry the folder shown when their button was built. Any other intent defaults to 0.
        int id = intent.getIntExtra(EXTRA_BOOKMARKINFO_ID, 0);
        Log.d(TAG, intent.toString());
        BookmarkInfo bookmarkInfo = BookmarkManager.getBookmarkInfo(id);

        if (intent.getAction().equals(ACTION_BOOKMARK_ITEM)) {
            if (bookmarkInfo != null) {
                if (bookmarkInfo.isFolder()) {
                    // Only folders change the shown level; any other bookmark opens its URL. An id
                    // with no bookmark is ignored.
                    mCurrentBookmarkId = id;
                    updateWidgets(context);
                } else {
                    BookmarkManager.openBookmark(context, bookmarkInfo.getmUrl());
                }
            }
        } else if (intent.getAction().equals(ACTION_BACK)) {
            // The back intent carries the folder that was on screen, so taking its parent steps up
            // one level. For example, from folder 7 with parent 3 the view moves to 3. A failed
            // lookup falls back to the top level.
            if (bookmarkInfo != null) {
                mCurrentBookmarkId = bookmarkInfo.getmParentId();
            } else {
                mCurrentBookmarkId = 0;
            }
            updateWidgets(context);
        } else if (intent.getAction().equals(ACTION_REFRESH)) {
            // Refresh always resets to the top level, whatever id the intent carries. It then
            // tells the list to reload before rebuilding only the widget named in the intent.
            mCurrentBookmarkId = 0;
            updateWidget(context, intent, R.id.listView_bookmarks);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // Installing or removing a package can change whether the browser is present, so every
            // widget is redrawn.
            updateWidgets(context);
        }
        Log.d(TAG, "cur:" + mCurrentBookmarkId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rebuilt on its own, all with the same mCurrentBookmarkId.
        for (int i = 0; i < appWidgetIds.length; i++) {
            updateWidget(context, appWidgetManager, appWidgetIds[i]);
        }
    }

    private void updateWidget(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        Log.d(TAG, "appWidgetId:" + appWidgetId);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    private void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only widgets registered for the AppWidget component are redrawn.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidget(Context context, Intent intent, int viewId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Notifying the list first makes its factory run onDataSetChanged, so the rebuilt layout
        // shows freshly fetched rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewId);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_bookmarks);
        if (BrowserPackageName.isTunnyBrowserInstalled(context)) {
            remoteViews.setViewVisibility(R.id.layout_tunny_installed, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.layout_tunny_not_installed, View.GONE);
    
            // A null result means the top level: the root title and icon are shown, and the back
            // button is hidden through the flag passed to initButton.
            BookmarkInfo bookmarkInfo = BookmarkManager.getBookmarkInfo(mCurrentBookmarkId);
            remoteViews.setTextViewText(R.id.textView_title, getTitle(context, bookmarkInfo));
            if (bookmarkInfo == null) {
                remoteViews.setImageViewResource(R.id.imageView_title, R.drawable.title_bookmarks);
            } else {
                remoteViews.setImageViewResource(R.id.imageView_title, R.drawable.title_folder);
            }

            initRemoteAdapter(context, remoteViews, appWidgetId);
            initButton(context, remoteViews, appWidgetId, bookmarkInfo != null);
        } else {
            remoteViews.setViewVisibility(R.id.layout_tunny_installed, View.GONE);
            remoteViews.setViewVisibility(R.id.layout_tunny_not_installed, View.VISIBLE);
            Log.d(TAG, "browser not installed");
            BookmarkApplication.trackAboutEntered();
            Intent intent = new Intent(context, StartMarketService.class);
            intent.setData(Uri.parse(BrowserPackageName.getDolphinBrowserDownloadPage()));
            // The download page URL travels as the intent's data, for StartMarketService to use.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.download_widget, pendingIntent); 
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private CharSequence getTitle(Context context, BookmarkInfo bookmarkInfo) {
        if (bookmarkInfo == null) {
            return BookmarkManager.trimText(context.getText(R.string.bk_title));
        }
        return BookmarkManager.trimText(bookmarkInfo.getmTitle());
    }

    private void initRemoteAdapter(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent intent = new Intent(context, BookmarkAppWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Log.d(TAG, "initRemoteAdapter:" + mCurrentBookmarkId);
        intent.putExtra(EXTRA_PARENT_ID, mCurrentBookmarkId);
        // Copying the extras into the data URI makes intents for different folders or widgets
        // compare as different. Without this, the host could reuse a factory still bound to an old
        // folder.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(appWidgetId, R.id.listView_bookmarks, intent);

        // This is the template for every row; the fill-in intent from getViewAt adds
        // EXTRA_BOOKMARKINFO_ID when a row is tapped. FLAG_UPDATE_CURRENT lets this build's extras
        // replace those of an existing PendingIntent with the same action.
        Intent itemIntent = new Intent(context, AppWidget.class);
        itemIntent.setAction(ACTION_BOOKMARK_ITEM);
        itemIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent itemPendingIntent = PendingIntent.getBroadcast(context, 0, itemIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.listView_bookmarks, itemPendingIntent);
    }

    private void initButton(Context context, RemoteViews remoteViews, int appWidgetId, boolean backButtonVisibility) {
        // The back button is wired only when a folder is shown.
        if (backButtonVisibility) {
            Intent intent = new Intent(context, AppWidget.class);
            intent.setAction(ACTION_BACK);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(EXTRA_BOOKMARKINFO_ID, mCurrentBookmarkId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.textView_btn_back, pendingIntent);
            remoteViews.setViewVisibility(R.id.textView_btn_back, View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the button's space, so the header layout does not
            // shift.
            remoteViews.setViewVisibility(R.id.textView_btn_back, View.INVISIBLE);
        }

        Intent intent = new Intent(context, AppWidget.class);
        intent.setAction(ACTION_REFRESH);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(EXTRA_BOOKMARKINFO_ID, mCurrentBookmarkId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.textView_btn_refresh, pendingIntent);

        Intent callIntent;
        // The edit button targets one of two browser activities, depending on which edit activity
        // BrowserPackageName reports for the installed browser.
        if (BrowserPackageName.isTunnyBrowserBookmarkEditActivityChanged(context)) {
            callIntent = new Intent(BrowserPackageName.ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
            callIntent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_NAME_TUNNY);
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.textView_btn_edit, callPendingIntent);
        } else {
            callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
            callIntent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_BOOKMARK_EDITE);
            PendingIntent callPendingIntent = PendingIntent.getActivity(context, 0, callIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.textView_btn_edit, callPendingIntent);

        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onEnabled(Context context) {
        // Only browser detection runs here; the layout is built later through onUpdate.
        Log.d(TAG, "v4 onEnabled");
        BrowserPackageName.init(context);
    }

    @Override
    public void onDisabled(Context context) {
    }
}
