/*
 * Drives a home-screen bookmark widget that shows the browser's bookmarks a page at a time, with
 * Previous, Next and edit buttons. Button taps arrive in onReceive as broadcasts. It reloads the
 * saved page index from shared preferences, moves it, redraws through updateWidget and saves it
 * again. Other unknown broadcasts schedule a redraw one second later through a shared Handler.
 * updateWidget gets a fresh RemoteViews from buildUpdate, which picks the installed or
 * not-installed layout. updateViews then fills the item slots, recomputes totalPages, clamps the
 * page and wires every click intent. All state is static, so every provider object and the handler
 * share one page index, page count, item count and installed flag.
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

public class V2Provider34 implements IWidgetProvider {

    private static final int MSG_UPDATE_WIDGET = 1;
    private static final String TAG = "V2Provider";
    /**
     * Action strings carried by the Previous and Next pending intents; the change-order action is
     * accepted by onReceive but triggers no redraw.
     */
    static final String BROCASET_UPDATE_WIDGET_PREVIOUS = "updatewidgetpre";
    static final String BROCASE_UPDATE_WIDGET_NEXT = "updatewidgetnext";
    static final String BROCASE_CHANGE_BOOKMAARK_ORDER = "changebookmarkorder";
    /**
     * The preferences file and the key inside it share the same name.
     */
    private static final String sSharePref = "index";
    private static final String KEY_INDEX = "index";
    /**
     * Created lazily by the first delayed update and then reused, so it keeps the Context from
     * that first call.
     */
    private static Handler sUpdateWidgetHandler;
    /**
     * Written by buildUpdate just before it calls updateViews, which reads it; updateViews
     * therefore relies on being reached through buildUpdate.
     */
    private static boolean if_tunny_installed = false;
    /**
     * Widget component class given to the constructor; updateWidget and the button intents need it
     * set before they run.
     */
    private static Class<?> classname;
    /**
     * Zero-based current page, reloaded from preferences at the start of each callback and saved
     * at the end.
     */
    static int bookMark_page = 0;
    /**
     * Stays 0 until a draw with at least one bookmark computes it.
     */
    static int totalPages = 0;
    /**
     * if the width of the screen is less than 320, only six items show on the page
     */
    private static int ITEM_COUNT = 8;
    /**
     * Decoded once on first use and then kept for the life of the process.
     */
    private static Bitmap mDefaultBookmarkIcon;
    private static Bitmap mDefaultFolderIcon;
    /**
     * The class is stored in a static field, so the most recently constructed provider decides the
     * component for all calls.
     */
    public V2Provider34(Class<?> name) {
        classname = name;
    }
    /**
     * Only ever lowers the count, e.g. a 240-pixel-wide display gives 6 slots; nothing here raises
     * it back to 8.
     */
    private void resetItemCount(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display.getWidth() < 320) {
            ITEM_COUNT = 6;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before any paging, because ITEM_COUNT drives both the page count and the slot
        // offsets.
        resetItemCount(context);
        BrowserPackageName.init(context);
        Log.d(TAG, "recieve broad cast:" + intent.getAction());
        SharedPreferences preferences =
                context.getSharedPreferences(sSharePref, Context.MODE_PRIVATE);
        bookMark_page = preferences.getInt(KEY_INDEX, 0);

        if (BROCASET_UPDATE_WIDGET_PREVIOUS.equals(intent.getAction())) {
            // Keeps the page from going below 0 when Previous is tapped on the first page.
            if (bookMark_page > 0) {
                bookMark_page--;
            }
            updateWidget(context);
        } else if (BROCASE_UPDATE_WIDGET_NEXT.equals(intent.getAction())) {
            // totalPages is only set by updateViews. While it is still 0, Next moves on and the
            // draw clamps the page.
            if (totalPages == 0 || bookMark_page < totalPages - 1) {
                // Example: 20 bookmarks at 8 per page give totalPages 3, so Next on page 2 leaves
                // the page at 2.
                bookMark_page++;
            }
            updateWidget(context);
        } else if (BROCASE_CHANGE_BOOKMAARK_ORDER.equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // nothing to do for these actions
        } else {
            // Any other action only schedules a redraw; a burst of such broadcasts within a second
            // produces a single redraw.
            updateWidgetDelay(context);
        }

        // Saved after every action, so a page clamped by the redraw replaces an out-of-range
        // stored value.
        preferences.edit().putInt(KEY_INDEX, bookMark_page).commit();
    }

    /**
     * Debounces redraws: each call cancels the pending message and starts a new one-second delay.
     */
    private void updateWidgetDelay(Context context) {
        if (sUpdateWidgetHandler == null) {
            // The no-argument Handler binds to the looper of the thread that first calls this,
            // normally the main thread for broadcasts.
            sUpdateWidgetHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    updateWidget(context);
                    // Saves again because the redraw may have clamped the page after onReceive
                    // already committed it.
                    context.getSharedPreferences(sSharePref, Context.MODE_PRIVATE).edit()
                            .putInt(KEY_INDEX, bookMark_page).commit();
                }
            };
        }
        sUpdateWidgetHandler.removeMessages(MSG_UPDATE_WIDGET);
        sUpdateWidgetHandler.sendEmptyMessageDelayed(MSG_UPDATE_WIDGET, 1000);

    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");

        SharedPreferences preferences =
                context.getSharedPreferences(sSharePref, Context.MODE_PRIVATE);
        // appWidgetIds is not used; the page is reloaded, every instance is redrawn and any
        // clamped page is stored back.
        bookMark_page = preferences.getInt(KEY_INDEX, 0);
        updateWidget(context);
        preferences.edit().putInt(KEY_INDEX, bookMark_page).commit();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }

    @Override
    public void onEnabled(Context context) {
        // Loads bookmarks before the first draw; updateViews fetches them again when the browser
        // is present.
        BookmarkManager.refetchPureBookmarks(context);
        Log.d(TAG, "v2 onEnabled");
        updateWidget(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
    }

    /**
     * Load image(s) for every instance of this widget, and trigger an
     * update.
     */
    static public void updateWidget(Context context) {
        Log.d(TAG, "update widget");
        RemoteViews views = buildUpdate(context, -1);
        // Update the widgets
        ComponentName thisWidget = new ComponentName(context, classname);
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // Pushing views by component replaces the layout of every placed instance of this widget
        // at once.
        gm.updateAppWidget(thisWidget, views);
    }

    /**
     * Build the widget views, depending on whether the browser is installed.
     */
    static RemoteViews buildUpdate(Context context, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.v2_widget_size42);
        // Picks which of the two sections of the layout is shown and records the result in the
        // static flag read by updateViews.
        if (BrowserPackageName.isTunnyBrowserInstalled(context)) {
            if_tunny_installed = true;
            views.setViewVisibility(R.id.layout_tunny_installed, View.VISIBLE);
            views.setViewVisibility(R.id.layout_tunny_not_installed, View.GONE);
        } else {
            if_tunny_installed = false;
            views.setViewVisibility(R.id.layout_tunny_installed, View.GONE);
            views.setViewVisibility(R.id.layout_tunny_not_installed, View.VISIBLE);
        }

        updateViews(context, views);

        return views;
    }

    /**
     * Moves the page back until it is no later than the last page, index (size - 1) / ITEM_COUNT.
     * Example: 10 bookmarks at 8 per page make the last page 1. A stored page of 4 runs five
     * iterations and steps down 4, 3, 2, 1, then stays at 1. Each iteration steps down at most
     * once, and there are page + 1 iterations, so any stored page can reach a valid one.
     */
    private static void validateIndex(int size) {
        for (int i = bookMark_page; i >= 0; i--) {
            if (bookMark_page < 0) {
                break;
            }
            if (((size - 1) / ITEM_COUNT) < bookMark_page) {
                --bookMark_page;
            }
        }
    }
    private static void updateViews(Context context, RemoteViews remoteViews) {

        Log.d(TAG, "updateViews");

        if (if_tunny_installed) {
            // Fetches afresh on every draw, so added or removed bookmarks show up on the next
            // redraw.
            BookmarkManager.refetchPureBookmarks(context);
            List<BookmarkInfo> bookmarkInfos = BookmarkManager.getPureBookmarkInfos();
            int bookemarkCount = bookmarkInfos.size();
            Log.d(TAG, "bookemarkCount=" + bookemarkCount);
            if (bookemarkCount > 0) {
                remoteViews.setViewVisibility(R.id.item_container, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.no_bookmarks, View.GONE);
                // Ceiling division: 20 bookmarks give 20 / 8 + 1 = 3 pages, while 16 give exactly
                // 2.
                if (bookemarkCount % ITEM_COUNT != 0) {
                    totalPages = bookemarkCount / ITEM_COUNT + 1;
                } else {
                    totalPages = bookemarkCount / ITEM_COUNT;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                String[] urls = new String[ITEM_COUNT];
                // Must run before the slot loop so that slot indexes come from a page that exists.
                validateIndex(bookemarkCount);
                for (int i = 0; i < ITEM_COUNT; i++) {
                    int thumbId = LayoutIds.THUMBNAIL_IDS[i];
                    int titleId = LayoutIds.TITLE_IDS[i];
                    int itemId = LayoutIds.ITEM_IDS[i];
                    // Example: on page 1 with 8 per page, slot 3 shows bookmark 11.
                    int index = i + bookMark_page * ITEM_COUNT;
                    if (index < bookemarkCount) {
                        BookmarkInfo bookmarkInfo = bookmarkInfos.get(index);
                        remoteViews.setViewVisibility(itemId, View.VISIBLE);
                        remoteViews.setTextViewText(titleId,
                                bookmarkInfo.getmTitle());
                        Log.d(TAG, "titleid=" + titleId);
                        Log.d(TAG, "itemid=" + itemId);
                        Log.d(TAG, "markTitle=" + bookmarkInfo.getmTitle() + " " + i);
                        // Only bookmarks get a click intent here; folders get none from this code.
                        if (!bookmarkInfo.isFolder()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(bookmarkInfo.getmUrl()));
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                    BrowserPackageName.getPackageName());
                            intent.setClassName(
                                    BrowserPackageName.getPackageName(),
                                    BookmarkManager.CLASS_NAME_TUNNY);
                            // All items use request code 0 and no flags. Pending intents are told
                            // apart by action, data and component, not by extras, so each distinct
                            // URL yields its own pending intent.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                                    intent, 0);
                            remoteViews.setOnClickPendingIntent(itemId,
                                    pendingIntent);

                        }
                        Bitmap thumbnail = null;
                        byte[] data = bookmarkInfo.getmFavicon();
                        // A missing favicon, or bytes that fail to decode to a bitmap, fall back
                        // to the packaged folder or bookmark drawable.
                        if (data != null) {
                            Log.d(TAG, String.format("url %s favIcon not null", bookmarkInfo.getmUrl()));
                            thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length,
                                    opts);
                        }
                        if (thumbnail != null) {
                            remoteViews.setImageViewBitmap(
                                    thumbId, thumbnail);
                        } else {
                            if (bookmarkInfo.isFolder()) {
                                remoteViews.setImageViewResource(thumbId, R.drawable.favicon_folder);
                            } else {
                                remoteViews.setImageViewResource(thumbId, R.drawable.favicon_bookmark);
                            }
                        }

                        urls[i] = bookmarkInfo.getmUrl();
                    } else {
                        // INVISIBLE rather than GONE keeps the empty slot's space, so a short last
                        // page keeps the grid layout.
                        remoteViews.setViewVisibility(itemId, View.INVISIBLE);
                    }
                }

                // Previous is hidden on the first page; otherwise it is shown and given its
                // broadcast intent.
                if (bookMark_page == 0) {
                    setPrevEnable(remoteViews, false);
                } else {
                    setPrevEnable(remoteViews, true);
                    initPreviousButton(remoteViews, context);
                }

                // After validateIndex the page is at most totalPages - 1, so Next is hidden
                // exactly on the last page.
                if (bookMark_page == totalPages - 1) {
                    setNextEnable(remoteViews, false);
                } else {
                    setNextEnable(remoteViews, true);
                    initNextButton(remoteViews, context);
                }
                // Slot 1 of the control ids is the edit button; slots 0 and 2 are Previous and
                // Next.
                remoteViews.setImageViewResource(LayoutIds.CONTROL_VIEW_IDS[1],
                        R.drawable.v2_edite);
                initChangeOrder(remoteViews, context);
            } else {
                // With no bookmarks, both paging buttons are hidden and tapping the empty-state
                // view opens the browser's activity with no URL.
                remoteViews.setViewVisibility(R.id.item_container,
                        View.GONE);
                remoteViews.setViewVisibility(R.id.no_bookmarks, View.VISIBLE);
                setPrevEnable(remoteViews, false);
                setNextEnable(remoteViews, false);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                        BrowserPackageName.getPackageName());
                intent.setClassName(BrowserPackageName.getPackageName(),
                        BookmarkManager.CLASS_NAME_TUNNY);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, intent, 0);
                remoteViews.setOnClickPendingIntent(R.id.no_bookmarks,
                        pendingIntent);
                initChangeOrder(remoteViews, context);
            }
        } else {
            Log.d(TAG, "browser not installed");
            BookmarkApplication.trackAboutEntered();
            // Tapping the download view starts StartMarketService, with the browser's download
            // page passed as the intent data.
            Intent intent = new Intent(context, StartMarketService.class);
            intent.setData(Uri.parse(BrowserPackageName
                    .getDolphinBrowserDownloadPage()));
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.download_widget,
                    pendingIntent);
        }

    }

    private static Bitmap getDefaultBookmarkIcon(Context context) {
        if (mDefaultBookmarkIcon == null) {
            mDefaultBookmarkIcon = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.favicon_bookmark);
        }
        // Logs whether decoding the default icon produced a bitmap.
        Log.d("TMP", "BITMAP IS NULL:" + (mDefaultBookmarkIcon == null));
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
     * Hides Next with GONE, so it takes no space when disabled.
     */
    private static void setNextEnable(RemoteViews remoteViews, boolean isEnable) {
        if (isEnable) {
            remoteViews
                    .setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2], View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2], View.GONE);
        }
    }

    /**
     * Hides Previous with GONE, the same way setNextEnable does for Next.
     */
    private static void setPrevEnable(RemoteViews remoteViews, boolean isEnable) {
        if (isEnable) {
            remoteViews
                    .setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0], View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0], View.GONE);
        }
    }


    private static void initPreviousButton(RemoteViews mRemoteViews, Context mContext) {
        mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0], View.VISIBLE);
        Intent mIntent = new Intent(mContext, classname);
        mIntent.setAction(BROCASET_UPDATE_WIDGET_PREVIOUS);
        // Uses request code 0 like the Next button; the different actions keep the two broadcasts
        // as separate pending intents.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, 0);
        mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[0], contentIntent);
    }

    private static void initNextButton(RemoteViews mRemoteViews, Context mContext) {
        mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2], View.VISIBLE);
        Intent mIntent = new Intent(mContext, classname);
        mIntent.setAction(BROCASE_UPDATE_WIDGET_NEXT);
        // Targets classname, so the Next broadcast reaches this widget's receiver and onReceive
        // handles it.
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, 0);
        mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[2], contentIntent);
    }

    private static void initChangeOrder(RemoteViews mRemoteViews, Context mContext) {
        // Chooses the browser's edit entry point: a dedicated action when the check reports that
        // the edit activity changed, otherwise a direct edit-activity class.
        if (BrowserPackageName.isTunnyBrowserBookmarkEditActivityChanged(mContext)) {
            Intent call_intent = new Intent(BrowserPackageName.ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK);
            call_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            call_intent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
            call_intent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_NAME_TUNNY);

            PendingIntent call_pendingIntent = PendingIntent.getActivity(mContext, 0, call_intent, 0);
            mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[1], call_pendingIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                    BrowserPackageName.getPackageName());
            intent.setClassName(BrowserPackageName.getPackageName(),
                    BookmarkManager.CLASS_BOOKMARK_EDITE);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    0, intent, 0);
            mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[1],
                    pendingIntent);
        }
    }
}
