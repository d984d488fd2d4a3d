/*
 * Drives a paged bookmark widget. Each draw checks whether the browser package is installed, then
 * fills up to ITEM_COUNT slots with bookmark titles, favicons and click intents, shows an
 * empty-state view, or shows a download button wired to StartMarketService. The current page lives
 * in static bookMark_page and is stored in a private preference file under KEY_INDEX; onReceive
 * and onUpdate read it, change it, redraw through updateWidget, buildUpdate and updateViews, and
 * write it back. The previous and next buttons send broadcasts addressed to the provider class in
 * classname, and onReceive matches their actions. Other actions get a redraw debounced by one
 * second on a shared Handler.
 */
package dolphin.widget.bookmarks.v2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import dolphin.widget.bookmarks.common.BookmarkApplication;
import dolphin.widget.bookmarks.common.BookmarkInfo;
import dolphin.widget.bookmarks.common.BookmarkManager;
import dolphin.widget.bookmarks.common.BrowserPackageName;
import dolphin.widget.bookmarks.common.IWidgetProvider;
import dolphin.widget.bookmarks.common.Log;

import java.util.List;

import mobi.rentanix.BookmarksWidget.R;

public class V2Provider24 implements IWidgetProvider {

    private static final int MSG_UPDATE_WIDGET = 1;

    /**
     * Action that onReceive accepts without redrawing; the stored page is still written back.
     */
    static final String BROCASE_CHANGE_BOOKMAARK_ORDER = "changebookmarkorder";

    /**
     * Actions placed on the previous and next broadcasts by initPreviousButton and initNextButton,
     * and matched in onReceive.
     */
    static final String BROCASET_UPDATE_WIDGET_PREVIOUS = "updatewidgetpre";

    static final String BROCASE_UPDATE_WIDGET_NEXT = "updatewidgetnext";

    private static final String TAG = "V2Provider";

    /**
     * Provider class passed to the constructor and shared statically. It names the component to
     * update and the receiver of the button broadcasts, so a V2Provider24 must be constructed
     * before updateWidget runs.
     */
    private static Class<?> classname;

    /**
     * Set by buildUpdate just before updateViews reads it to choose between the bookmark branch
     * and the download branch.
     */
    private static boolean if_tunny_installed = false;

    /**
     * Zero-based page being shown; reloaded from preferences by onReceive and onUpdate and lowered
     * by validateIndex when it is too high.
     */
    static int bookMark_page = 0;

    /**
     * Page count from the last draw. It stays 0 until a draw has seen bookmarks, so until then
     * "next" moves on and the draw clamps the page.
     */
    static int totalPages = 0;

    /**
     * Slots per page: 8, or 6 once resetItemCount sees a narrow screen. Nothing sets it back to 8
     * in the same process, and it must not exceed the eight ids in LayoutIds.
     */
    private static int ITEM_COUNT = 8;

    /**
     * Default icons decoded on first use and cached for the process by the getters below.
     */
    private static Bitmap mDefaultBookmarkIcon;

    private static Bitmap mDefaultFolderIcon;

    /**
     * Created on first use in updateWidgetDelay and kept for the process, so removeMessages can
     * cancel a redraw still pending from an earlier broadcast.
     */
    private static Handler sUpdateWidgetHandler;

    /**
     * The preference file name and the key use the same string; the page is stored as an int.
     */
    private static final String KEY_INDEX = "index";

    private static final String sSharePref = "index";

    /**
     * Writes the static field, so the most recently constructed instance decides the component for
     * every static method.
     */
    public V2Provider24(Class<?> classname) {
        this.classname = classname;
    }

    /**
     * Width in pixels of the default display; below 320 the page shrinks to 6 slots, which changes
     * how page numbers map to bookmarks.
     */
    private void resetItemCount(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int widthScreen = display.getWidth();
        if (widthScreen < 320) {
            Log.d(TAG, "item_count changed");
            ITEM_COUNT = 6;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Page size and browser package are set first, because the paging logic and every draw
        // depend on them.
        resetItemCount(context);
        BrowserPackageName.init(context);
        Log.d(TAG, "recieve broad cast:" + intent.getAction());
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                sSharePref, Context.MODE_PRIVATE);

        // Falls back to page 0 on first run.
        bookMark_page = sharedPreferences.getInt(KEY_INDEX, 0);
        if (BROCASET_UPDATE_WIDGET_PREVIOUS.equals(intent.getAction())) {

            // Stays at 0 when already on the first page.
            if (bookMark_page > 0) {
                bookMark_page--;
            }
            updateWidget(context);
        } else if (BROCASE_UPDATE_WIDGET_NEXT.equals(intent.getAction())) {

            // Stops at the last page. With totalPages still 0 in a new process the page moves
            // on and the draw clamps it.
            if (totalPages == 0 || bookMark_page < totalPages - 1) {
                bookMark_page++;
            }
            updateWidget(context);

        } else if (BROCASE_CHANGE_BOOKMAARK_ORDER.equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent
                .getAction())) {
            // do nothing
        } else {
            // Any other action schedules a redraw one second later instead of drawing now.
            updateWidgetDelay(context);
        }

        // Written for every action, including the ignored ones; for delayed redraws, the handler
        // saves the page again after drawing.
        sharedPreferences.edit().putInt(KEY_INDEX, bookMark_page).commit();
    }

    private void updateWidgetDelay(final Context context) {
        if (sUpdateWidgetHandler == null) {
            // Handler() binds to the calling thread's looper, which is the main thread for
            // broadcasts. The context captured here comes from the first call and is reused by all
            // later redraws.
            sUpdateWidgetHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    updateWidget(context);
                    // Saved after drawing because validateIndex may have lowered the page.
                    context.getSharedPreferences(sSharePref, Context.MODE_PRIVATE).edit()
                            .putInt(KEY_INDEX, bookMark_page).commit();
                }
            };
        }
        // Removing pending messages before sending collapses a burst of broadcasts into one
        // redraw, one second after the last of them.
        sUpdateWidgetHandler.removeMessages(MSG_UPDATE_WIDGET);
        sUpdateWidgetHandler.sendEmptyMessageDelayed(MSG_UPDATE_WIDGET, 1000);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        Log.d(TAG, "onUpdate");
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(sSharePref, Context.MODE_PRIVATE);

        // Same read, draw and write cycle as onReceive, but it relies on BrowserPackageName.init
        // having run earlier in the process, because the draw reads its getters.
        bookMark_page = sharedPreferences.getInt(KEY_INDEX, 0);
        updateWidget(context);
        sharedPreferences.edit().putInt(KEY_INDEX, bookMark_page).commit();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        // Fetches bookmarks before the first draw; updateViews fetches them again when the browser
        // is installed.
        BookmarkManager.refetchPureBookmarks(context);
        Log.d(TAG, "v2 onEnabled");
        updateWidget(context);
    }

    public static void updateWidget(Context context) {
        Log.d(TAG, "update widget");
        // The single RemoteViews built here is pushed to every instance of the component class
        // below.
        RemoteViews buildUpdate = buildUpdate(context, -1);
        // Push update for this widget to the home screen
        ComponentName thisWidget = new ComponentName(context, classname);
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        gm.updateAppWidget(thisWidget, buildUpdate);
    }

    static RemoteViews buildUpdate(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.v2_widget_size42);

        // Chooses which of the two layouts is visible and records the result. This must happen
        // before updateViews, which branches on if_tunny_installed.
        if (BrowserPackageName.isTunnyBrowserInstalled(context)) {
            if_tunny_installed = true;
            views.setViewVisibility(BrowserPackageName.LAYOUT_TUNNY_INSTALLED_ID, View.VISIBLE);
            views.setViewVisibility(BrowserPackageName.LAYOUT_TUNNY_NOT_INSTALLED_ID, View.GONE);
        } else {
            if_tunny_installed = false;
            views.setViewVisibility(BrowserPackageName.LAYOUT_TUNNY_INSTALLED_ID, View.GONE);
            views
                    .setViewVisibility(BrowserPackageName.LAYOUT_TUNNY_NOT_INSTALLED_ID,
                            View.VISIBLE);
        }

        updateViews(context, views);
        return views;
    }

    /**
     * Lowers bookMark_page one step at a time until the page holds at least one bookmark. With 8
     * slots and 10 bookmarks, (10 - 1) / 8 = 1, so a stored page 3 drops to 2, then to 1, and
     * stops there. It is only called with bookmarkSize above 0, so the page cannot fall below 0.
     */
    private static void validateIndex(int bookmarkSize) {
        int i = bookMark_page;

        // clamp the page to the last page that still holds bookmarks
        while (i >= 0 && bookMark_page >= 0) {
            if (((bookmarkSize - 1) / ITEM_COUNT) < bookMark_page) {
                --bookMark_page;
            } else {
                break;
            }
        }
    }

    private static void updateViews(Context context, RemoteViews views) {
        //set the broser icon title info
        Log.d(TAG, "updateViews");
        if (if_tunny_installed) {

            Log.d(TAG, "item_count=" + ITEM_COUNT);
            // Refetched on every draw, before getPureBookmarkInfos reads the list.
            BookmarkManager.refetchPureBookmarks(context);
            List<BookmarkInfo> bookmarkInfos = BookmarkManager
                    .getPureBookmarkInfos();

            int bookemarkCount = bookmarkInfos.size();
            Log.d(TAG, "bookemarkCount=" + bookemarkCount);

            if (bookemarkCount > 0) {
                views.setViewVisibility(R.id.item_container, View.VISIBLE);
                views.setViewVisibility(R.id.no_bookmarks, View.GONE);

                // Ceiling division: 10 bookmarks over 8 slots give 10 / 8 + 1 = 2 pages, and 16
                // bookmarks give exactly 2.
                if (bookemarkCount % ITEM_COUNT != 0) {
                    totalPages = bookemarkCount / ITEM_COUNT + 1;
                } else
                    totalPages = bookemarkCount / ITEM_COUNT;

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // An inSampleSize of 1 decodes favicons at full size.
                opts.inSampleSize = 1;
                BookmarkInfo bookmarkInfo = null;
                byte[] favicon = null;
                final String[] savedBookmarkUrls = new String[ITEM_COUNT];
                Bitmap bm = null;
                int markTitle = 0;
                PendingIntent contentIntent = null;
                Intent intent = null;
                // Clamped before slot indices are computed, so a page left too high, by a shorter
                // list or by next presses, still shows bookmarks.
                validateIndex(bookemarkCount);
                for (int i = 0; i < ITEM_COUNT; i++) {
                    markTitle = LayoutIds.TITLE_IDS[i];
                    int markThumbNail = LayoutIds.THUMBNAIL_IDS[i];
                    int idPerItem = LayoutIds.ITEM_IDS[i];

                    // On page 1 with 8 slots, slot 2 maps to bookmark 10.
                    int index = i + bookMark_page * ITEM_COUNT;
                    if (index < bookemarkCount) {
                        bookmarkInfo = bookmarkInfos.get(index);

                        // A slot may have been hidden on an earlier page, so its visibility is set
                        // again on each draw.
                        views.setViewVisibility(idPerItem, View.VISIBLE);

                        views.setTextViewText(markTitle, bookmarkInfo.getmTitle());
                        Log.d(TAG,"titleid=" +markTitle);
                        Log.d(TAG,"itemid=" +idPerItem);
                        Log.d(TAG,"markTitle="+bookmarkInfo.getmTitle() +" " +i);
                        // the url intent
                        if (!bookmarkInfo.isFolder()) {
                            // Folders get no click intent here; only plain bookmarks open a URL.
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Opened explicitly in the browser's CLASS_NAME_TUNNY activity, with
                            // the browser package name put in EXTRA_APPLICATION_ID.
                            intent.setData(Uri.parse(bookmarkInfo.getmUrl()));
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                    BrowserPackageName.getPackageName());
                            intent.setClassName(BrowserPackageName
                                            .getPackageName(),
                                    BookmarkManager.CLASS_NAME_TUNNY);
                            // Every slot uses request code 0 and flags 0. PendingIntents are told
                            // apart by the intent data, so different URLs get different ones,
                            // while equal URLs share one.
                            contentIntent = PendingIntent.getActivity(context, 0, intent,
                                    0);
                            views.setOnClickPendingIntent(idPerItem,
                                    contentIntent);
                        }

                        bm = null;
                        // A missing favicon and bytes that fail to decode both fall back to the
                        // default folder or bookmark drawable.
                        favicon = bookmarkInfo.getmFavicon();
                        if (favicon != null) {
                            Log.d(TAG,String.format("url %s favIcon not null", bookmarkInfo.getmUrl()));
                            bm = BitmapFactory
                                    .decodeByteArray(favicon, 0,
                                            favicon.length, opts);
                        }
                        if (bm != null) {
                            views.setImageViewBitmap(markThumbNail, bm);
                        } else {
                            // use a default favicon
                            if (bookmarkInfo.isFolder()) {
                                views.setImageViewResource(markThumbNail,
                                        R.drawable.favicon_folder);
                            } else {
                                views.setImageViewResource(markThumbNail,
                                        R.drawable.favicon_bookmark);
                            }
                        }
                        savedBookmarkUrls[i] = bookmarkInfo.getmUrl();
                    } else {
                        // INVISIBLE keeps the empty slot's space in the layout, so the items on
                        // the last page do not shift.
                        views.setViewVisibility(idPerItem, View.INVISIBLE);
                    }
                }

                // Previous is hidden on page 0 and next on the last page; a visible button also
                // gets its broadcast intent.
                if (bookMark_page == 0) {
                    setPrevEnable(views, false);
                } else {
                    setPrevEnable(views, true);
                    initPreviousButton(views, context);
                }
                if (bookMark_page == totalPages - 1) {
                    setNextEnable(views, false);
                } else {
                    setNextEnable(views, true);
                    initNextButton(views, context);
                }
                // The order-edit control gets its image here, and initChangeOrder wires its click.
                views.setImageViewResource(
                        LayoutIds.CONTROL_VIEW_IDS[1], R.drawable.v2_edite);
                initChangeOrder(views, context);

            } else {
                // the bookmark count is 0
                views.setViewVisibility(R.id.item_container, View.GONE);
                views.setViewVisibility(R.id.no_bookmarks, View.VISIBLE);
                setPrevEnable(views, false);
                setNextEnable(views, false);

                // Carries no data, so tapping the empty-state view just opens the browser
                // activity.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(
                        Browser.EXTRA_APPLICATION_ID,
                        BrowserPackageName.getPackageName());
                intent.setClassName(BrowserPackageName.getPackageName(),
                        BookmarkManager.CLASS_NAME_TUNNY);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                views.setOnClickPendingIntent(R.id.no_bookmarks, contentIntent);
                // The edit control stays wired even when the list is empty.
                initChangeOrder(views, context);
            }
        } else {
            Log.d(TAG, "browser not installed");
            // Tracked on every draw while the browser is missing, not just once.
            BookmarkApplication.trackAboutEntered();
            // The market link goes through StartMarketService, which tracks the download and shows
            // a toast if the launch fails.
            Intent intent = new Intent(context, StartMarketService.class);
            intent.setData(Uri.parse(BrowserPackageName
                    .getDolphinBrowserDownloadPage()));
            PendingIntent contentIntent = PendingIntent.getService(context, 0,
                    intent, 0);
            views.setOnClickPendingIntent(
                    BrowserPackageName.BUTTON_DOWNLOAD_ID, contentIntent);
        }
    }

    /**
     * Decoded once per process and kept in a static field; later calls return the cached bitmap.
     */
    private static Bitmap getDefaultBookmarkIcon(Context context) {
        if (mDefaultBookmarkIcon == null) {
            mDefaultBookmarkIcon = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.favicon_bookmark);
        }
        Log.d("TMP","BITMAP IS NULL:"+ (mDefaultBookmarkIcon ==null));
        return mDefaultBookmarkIcon;
    }

    private static Bitmap getDefaultFolderIcon(Context context) {
        if (mDefaultFolderIcon == null) {
            mDefaultFolderIcon = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.favicon_folder);
        }
        return mDefaultFolderIcon;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden arrow takes up no space.
     */
    private static void setNextEnable(RemoteViews mRemoteView, boolean enable) {
        if (enable)
            mRemoteView.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2],
                    View.VISIBLE);
        else {
            mRemoteView.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2],
                    View.GONE);
        }
    }

    private static void setPrevEnable(RemoteViews mRemoteView, boolean enable) {
        if (enable)
            mRemoteView.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0],
                    View.VISIBLE);
        else
            mRemoteView.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0],
                    View.GONE);
    }

    private static void initPreviousButton(RemoteViews mRemoteView,
                                           Context mContext) {
        mRemoteView.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0],
                View.VISIBLE);

        // Explicit broadcast to the provider class. Distinct actions keep the previous and next
        // PendingIntents apart, even though both use request code 0.
        Intent mIntent = new Intent(mContext, classname);
        mIntent.setAction(BROCASET_UPDATE_WIDGET_PREVIOUS);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
                mIntent, 0);
        mRemoteView.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[0],
                contentIntent);

    }

    private static void initNextButton(RemoteViews mRemoteView, Context mContext) {
        mRemoteView.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2],
                View.VISIBLE);

        Intent mIntent = new Intent(mContext, classname);
        mIntent.setAction(BROCASE_UPDATE_WIDGET_NEXT);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
                mIntent, 0);

        mRemoteView.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[2],
                contentIntent);
    }

    private static void initChangeOrder(RemoteViews mRemoteView,
                                        Context mContext) {
        // Newer browsers get the EDIT_BOOKMARK action on CLASS_NAME_TUNNY, and older ones get a
        // plain view intent to CLASS_BOOKMARK_EDITE. The version check queries PackageManager on
        // every draw.
        if (BrowserPackageName.isTunnyBrowserBookmarkEditActivityChanged(mContext)) {
            Intent callIntent = new Intent(
                    BrowserPackageName.ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK);

            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(Browser.EXTRA_APPLICATION_ID,
                    BrowserPackageName.getPackageName());
            callIntent.setClassName(BrowserPackageName.getPackageName(),
                    BookmarkManager.CLASS_NAME_TUNNY);
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    mContext, 0, callIntent, 0);
            mRemoteView.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[1],
                    callPendingIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                    BrowserPackageName.getPackageName());
            intent.setClassName(BrowserPackageName.getPackageName(),
                    BookmarkManager.CLASS_BOOKMARK_EDITE);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            mRemoteView.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[1],
                    pendingIntent);

        }
    }

}
