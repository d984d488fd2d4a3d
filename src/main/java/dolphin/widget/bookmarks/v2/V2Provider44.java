/*
 * Drives a home-screen bookmarks widget that shows one page of browser bookmarks at a time, with
 * previous, next and edit controls, or a download link when the browser is missing. The entry
 * points onReceive, onUpdate and onEnabled load the current page, adjust it for previous or next
 * taps, redraw through updateWidget and save the page back to shared preferences. updateWidget
 * builds one RemoteViews through buildUpdate, which records whether the browser is installed in a
 * static flag that updateViews then reads to choose what to fill. The page, page count, items per
 * page and target widget class are all static, so every instance and the delayed handler share
 * them. Button taps return as broadcasts to the widget class and re-enter onReceive.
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

public class V2Provider44 implements IWidgetProvider {
    /**
     * Action for the previous-page broadcast; initPreviousButton puts it on the button's intent
     * and onReceive matches it to step the page back.
     */
    static final String BROCASET_UPDATE_WIDGET_PREVIOUS = "updatewidgetpre";
    /**
     * Action for the next-page broadcast; initNextButton puts it on the button's intent and
     * onReceive matches it to step the page forward.
     */
    static final String BROCASE_UPDATE_WIDGET_NEXT = "updatewidgetnext";
    /**
     * Matched in onReceive together with the platform update action; both reach an empty branch
     * that redraws nothing and only writes the unchanged page back.
     */
    static final String BROCASE_CHANGE_BOOKMAARK_ORDER = "changebookmarkorder";
    private static final String TAG = "V2Provider";
    /**
     * What sUpdateWidgetHandler posts; pending copies are removed before each send, so at most one
     * delayed redraw is queued.
     */
    private static final int MSG_UPDATE_WIDGET = 1;
    /**
     * Widget class targeted by updateWidget and by the button broadcasts; it is static, so the
     * most recently constructed provider sets it for all.
     */
    private static Class<?> classname;

    public V2Provider44(Class<?> classz) {
        classname = classz;
    }

    /**
     * Set by buildUpdate on each render and read by updateViews right after it, which picks the
     * bookmark or download branch from it.
     */
    private static boolean if_tunny_installed = false;
    /**
     * Zero-based page currently shown; the entry points load it from shared preferences before
     * changing it and save it afterwards.
     */
    static int bookMark_page = 0;
    /**
     * Page count from the last render. Until updateViews has run in this process it is 0, so a
     * "next" broadcast advances the page and the render clamps it.
     */
    static int totalPages = 0;

    /**
     * Drops the page size to six slots when the default display is narrower than 320 pixels;
     * nothing here raises it back to eight, so the smaller size holds for the rest of the process.
     */
    private void resetItemCount(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display.getWidth() < 320) {
            ITEM_COUNT = 6;
        }
    }

    /**
     * Previous steps the page back but never below 0, and next steps it forward unless the last
     * known page is reached; both redraw at once. Any action other than these and the two skipped
     * ones triggers a redraw one second later instead. The page is saved on every path, even when
     * it did not change.
     */
    public void onReceive(Context context, Intent intent) {
        resetItemCount(context);
        BrowserPackageName.init(context);
        Log.d(TAG, "recieve broad cast:" + intent.getAction());
        SharedPreferences sp = context.getSharedPreferences(sSharePref,
                Context.MODE_PRIVATE);
        // Loaded fresh each time, so a page clamped and saved by an earlier render takes
        // precedence over the in-memory value.
        bookMark_page = sp.getInt(KEY_INDEX, 0);
        if (BROCASET_UPDATE_WIDGET_PREVIOUS.equals(intent.getAction())) {
            if (bookMark_page > 0) {
                bookMark_page--;
            }
            updateWidget(context);
        } else if (BROCASE_UPDATE_WIDGET_NEXT.equals(intent.getAction())) {
            // With totalPages still 0 the count is unknown, so the step is allowed; with 3 pages,
            // page 2 stays at 2.
            if (totalPages == 0 || bookMark_page < totalPages - 1) {
                bookMark_page++;
            }
            updateWidget(context);

        } else if (BROCASE_CHANGE_BOOKMAARK_ORDER
                .equals(intent.getAction())
                || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent
                        .getAction())) {

        } else {
            // Debounced: a burst of such broadcasts ends in one redraw about a second after the
            // last one.
            updateWidgetDelay(context);
        }
        // commit writes synchronously, so the saved page is stored before this returns.
        sp.edit().putInt(KEY_INDEX, bookMark_page).commit();
    }

    /**
     * Queues one redraw a second ahead and replaces any redraw already queued. The handler is
     * created once and kept in a static field, so it captures the context from the first call and
     * the Looper of the thread that created it.
     */
    private void updateWidgetDelay(final Context context) {
        if (sUpdateWidgetHandler == null) {
            sUpdateWidgetHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    updateWidget(context);
                    // Saved again after the redraw because updateViews may have clamped the page
                    // through validateIndex.
                    context.getSharedPreferences(sSharePref, Context.MODE_PRIVATE).edit()
                            .putInt(KEY_INDEX, bookMark_page).commit();
                }
            };
        }
        sUpdateWidgetHandler.removeMessages(MSG_UPDATE_WIDGET);
        sUpdateWidgetHandler.sendEmptyMessageDelayed(MSG_UPDATE_WIDGET, 1000);
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Loads the saved page and then redraws every instance of the widget class at once, whatever
     * appWidgetIds holds; the page is saved again because rendering may clamp it.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        SharedPreferences sp = context.getSharedPreferences(sSharePref,
                Context.MODE_PRIVATE);
        bookMark_page = sp.getInt(KEY_INDEX, 0);
        updateWidget(context);
        sp.edit().putInt(KEY_INDEX, bookMark_page).commit();
    }

    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
    }

    /**
     * Redraws with the in-memory page as it is, without reading shared preferences first.
     */
    public void onEnabled(Context context) {
        BookmarkManager.refetchPureBookmarks(context);
        Log.d(TAG, "v2 onEnabled");
        updateWidget(context);
    }

    /**
     * updateAppWidget with a ComponentName pushes the same views to every placed instance of
     * classname.
     */
    public static void updateWidget(Context context) {
        Log.d(TAG, "update widget");
        RemoteViews views = buildUpdate(context, -1);
        final ComponentName thisWidget = new ComponentName(context, classname);
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        gm.updateAppWidget(thisWidget, views);
    }

    /**
     * Picks the installed or not-installed layout group and stores the result in
     * if_tunny_installed before filling the views; updateViews reads that flag, so the order
     * matters.
     */
    static RemoteViews buildUpdate(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.v2_widget_size42);
        if (BrowserPackageName.isTunnyBrowserInstalled(context)) {
            if_tunny_installed = true;
            views.setViewVisibility(R.id.layout_tunny_installed, View.VISIBLE);
            views.setViewVisibility(R.id.layout_tunny_not_installed, View.GONE);
        } else {
            if_tunny_installed = false;
            views.setViewVisibility(R.id.layout_tunny_installed, View.GONE);
            views.setViewVisibility(R.id.layout_tunny_not_installed,
                    View.VISIBLE);
        }
        updateViews(context, views);
        return views;
    }

    // Moves the current page back until it is a page that holds bookmarks.
    private static void validateIndex(int totalCount) {
        // Runs at most page+1 times and steps down once each time the page lies past the last page
        // that holds bookmarks; 20 bookmarks at 8 per page give a last page of (20-1)/8 = 2, so
        // page 5 falls to 2 on the third pass and then stays.
        for (int i = bookMark_page; i >= 0; i--) {
            if (bookMark_page < 0) {
                break;
            }
            if ((totalCount - 1) / ITEM_COUNT < bookMark_page) {
                bookMark_page--;
            }
        }
    }

    /**
     * Created lazily by updateWidgetDelay and shared by all instances.
     */
    private static Handler sUpdateWidgetHandler;
    /**
     * Shared preferences file name and key for the saved page; both hold the same string.
     */
    private static final String KEY_INDEX = "index";
    private static final String sSharePref = "index";
    /**
     * Slots per page; the LayoutIds arrays are indexed from 0 to ITEM_COUNT-1, so they need at
     * least that many entries.
     */
    private static int ITEM_COUNT = 8;

    /**
     * When if_tunny_installed is set, refetches the bookmark list and fills one page of slots with
     * titles, icons and click intents, plus the paging and edit controls; an empty list shows the
     * no-bookmarks view instead. When the flag is not set, only the download button gets an
     * intent.
     */
    private static void updateViews(Context context, RemoteViews remoteViews) {
        Log.d(TAG, "updateViews");

        if (if_tunny_installed) {
            BookmarkManager.refetchPureBookmarks(context);
            List<BookmarkInfo> bookmarkInfos = BookmarkManager.getPureBookmarkInfos();
            int bookemarkCount = bookmarkInfos.size();
            Log.d(TAG, "bookemarkCount=" + bookemarkCount);
            if (bookemarkCount > 0) {
                remoteViews.setViewVisibility(R.id.item_container,
                        View.VISIBLE);
                remoteViews.setViewVisibility(R.id.no_bookmarks, View.GONE);
                // Ceiling division: 20 bookmarks at 8 per page leave 4, giving 2 + 1 = 3 pages,
                // while 16 give exactly 2.
                if (bookemarkCount % ITEM_COUNT != 0) {
                    totalPages = bookemarkCount / ITEM_COUNT + 1;
                } else {
                    totalPages = bookemarkCount / ITEM_COUNT;
                }
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // A sample size of 1 decodes favicons at full size.
                opts.inSampleSize = 1;
                Bitmap favIcon = null;

                String[] names = new String[ITEM_COUNT];
                // Must run after totalPages is set and before positions are computed, so a page
                // saved while the list was longer is pulled back onto existing bookmarks.
                validateIndex(bookemarkCount);
                for (int i = 0; i < ITEM_COUNT; ++i) {
                    int thumbId = LayoutIds.THUMBNAIL_IDS[i];
                    int titleId = LayoutIds.TITLE_IDS[i];
                    int itemId = LayoutIds.ITEM_IDS[i];
                    // Maps a slot to a list index; slot 3 on page 2 at 8 per page is 3 + 16 = 19.
                    int position = i + bookMark_page * ITEM_COUNT;
                    if (position < bookemarkCount) {
                        BookmarkInfo info = bookmarkInfos.get(position);
                        remoteViews.setViewVisibility(itemId, View.VISIBLE);
                        String markTitle = info.getmTitle();
                        remoteViews.setTextViewText(titleId, markTitle);
                        Log.d(TAG, "titleid=" + titleId);
                        Log.d(TAG, "itemid=" + itemId);
                        Log.d(TAG, "markTitle=" + info.getmTitle() + " " + i);
                        // Folders get no click intent in this pass.
                        if (!info.isFolder()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse(info.getmUrl()));
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
                            intent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_NAME_TUNNY);
                            // Every slot uses request code 0, but each intent carries its own URL
                            // as data, so the system treats them as separate PendingIntents rather
                            // than reusing one.
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent, 0);
                            remoteViews.setOnClickPendingIntent(itemId, pendingIntent);
                        }

                        byte[] favIconBytes = info.getmFavicon();
                        // Reset for each slot so a decoded icon never carries over to a later item
                        // whose bytes are missing or fail to decode.
                        favIcon = null;
                        if (favIconBytes != null) {
                            Log.d(TAG, String.format("url %s favIcon not null", info.getmUrl()));
                            // decodeByteArray returns null for bytes it cannot decode, and that
                            // falls through to the default drawables below.
                            favIcon = BitmapFactory.decodeByteArray(
                                    favIconBytes, 0,
                                    favIconBytes.length, opts);
                        }

                        if (favIcon != null) {
                            remoteViews.setImageViewBitmap(thumbId, favIcon);
                        } else {
                            if (info.isFolder()) {
                                remoteViews.setImageViewResource(thumbId, R.drawable.favicon_folder);
                            } else {
                                remoteViews.setImageViewResource(thumbId, R.drawable.favicon_bookmark);
                            }
                        }
                        names[i] = info.getmUrl();
                    } else {
                        // INVISIBLE keeps the slot's space, so a short last page keeps its grid
                        // layout.
                        remoteViews.setViewVisibility(itemId, View.INVISIBLE);
                    }

                }
                // Previous is hidden on the first page and next on the last, so the buttons never
                // point outside 0..totalPages-1.
                if (bookMark_page == 0) {
                    setPrevEnable(remoteViews, false);
                } else {
                    setPrevEnable(remoteViews, true);
                    initPreviousButton(remoteViews, context);
                }

                // On a single page both tests hold, so both buttons are hidden.
                if (bookMark_page == totalPages - 1) {
                    setNextEnable(remoteViews, false);
                } else {

                    setNextEnable(remoteViews, true);
                    initNextButton(remoteViews, context);
                }
                // Index 1 is the edit control; indexes 0 and 2 are previous and next, as
                // setPrevEnable and setNextEnable use them.
                remoteViews.setImageViewResource(
                        LayoutIds.CONTROL_VIEW_IDS[1],
                        R.drawable.v2_edite);
                initChangeOrder(remoteViews, context);
            } else {
                // With no bookmarks the paging buttons are hidden and the placeholder opens the
                // browser activity with no URL.
                remoteViews.setViewVisibility(R.id.item_container, View.GONE);
                remoteViews.setViewVisibility(R.id.no_bookmarks, View.VISIBLE);
                setPrevEnable(remoteViews, false);
                setNextEnable(remoteViews, false);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
                intent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_NAME_TUNNY);
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, 0, intent, 0);
                remoteViews.setOnClickPendingIntent(R.id.no_bookmarks,
                        pendingIntent);
                initChangeOrder(remoteViews, context);
            }
        } else {
            Log.d(TAG, "browser not installed");
            // Runs on every render while the browser is missing, not only once.
            BookmarkApplication.trackAboutEntered();
            // Routed through StartMarketService as a service PendingIntent, with the download page
            // URL as its data.
            Intent intent = new Intent(context, StartMarketService.class);
            intent.setData(Uri.parse(BrowserPackageName.getDolphinBrowserDownloadPage()));
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.download_widget,
                    pendingIntent);

        }
    }

    /**
     * Decodes the default bookmark icon once and keeps it in a static field for later calls; a
     * failed decode leaves it null, so the next call tries again.
     */
    private static Bitmap getDefaultBookmarkIcon(Context context) {
        if (mDefaultBookmarkIcon == null) {
            mDefaultBookmarkIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.favicon_bookmark);
        }
        Log.d("TMP",
                "BITMAP IS NULL:" + (mDefaultBookmarkIcon == null));
        return mDefaultBookmarkIcon;
    }

    private static Bitmap mDefaultBookmarkIcon;

    /**
     * Decodes the default folder icon once and caches it statically; a null result is retried on
     * the next call.
     */
    private static Bitmap getDefaultFolderIcon(Context context) {
        if (mDefaultFolderIcon == null) {
            mDefaultFolderIcon = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.favicon_folder);
        }

        return mDefaultFolderIcon;
    }

    private static Bitmap mDefaultFolderIcon;

    /**
     * GONE rather than INVISIBLE, so the hidden button gives up its space.
     */
    private static void setNextEnable(RemoteViews mRemoteViews, boolean enable) {
        if (enable) {
            mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2],
                    View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2],
                    View.GONE);
        }

    }

    private static void setPrevEnable(RemoteViews mRemoteViews, boolean enable) {
        if (enable) {
            mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0],
                    View.VISIBLE);
        } else {
            mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0],
                    View.GONE);
        }
    }

    /**
     * Sends the previous action as an explicit broadcast to classname, which comes back into
     * onReceive; previous and next share request code 0 but differ by action, so they stay
     * separate PendingIntents.
     */
    private static void initPreviousButton(RemoteViews mRemoteViews,
            Context mContext) {
        mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[0],
                View.VISIBLE);
        Intent mIntent = new Intent(mContext, classname);
        mIntent.setAction(BROCASET_UPDATE_WIDGET_PREVIOUS);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
                mIntent, 0);
        mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[0],
                contentIntent);
    }

    /**
     * Works like initPreviousButton but puts the next action on CONTROL_VIEW_IDS[2].
     */
    private static void initNextButton(RemoteViews mRemoteViews,
            Context mContext) {
        mRemoteViews.setViewVisibility(LayoutIds.CONTROL_VIEW_IDS[2],
                View.VISIBLE);
        Intent mIntent = new Intent(mContext, classname);
        mIntent.setAction(BROCASE_UPDATE_WIDGET_NEXT);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mContext, 0,
                mIntent, 0);
        mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[2],
                contentIntent);

    }

    /**
     * Wires the edit control to one of two browser activities. When the browser reports the
     * changed edit activity, the control sends the new edit action to the browser's main class;
     * otherwise it sends a browsable view intent to the older edit class.
     */
    private static void initChangeOrder(RemoteViews mRemoteViews,
            Context mContext) {
        if (BrowserPackageName.isTunnyBrowserBookmarkEditActivityChanged(mContext)) {
            Intent callIntent = new Intent(
                    BrowserPackageName.ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK);
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
            callIntent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_NAME_TUNNY);
            PendingIntent callPendingIntent = PendingIntent.getActivity(
                    mContext, 0, callIntent, 0);
            mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[1],
                    callPendingIntent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra(Browser.EXTRA_APPLICATION_ID, BrowserPackageName.getPackageName());
            intent.setClassName(BrowserPackageName.getPackageName(), BookmarkManager.CLASS_BOOKMARK_EDITE);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    mContext, 0, intent, 0);
            mRemoteViews.setOnClickPendingIntent(LayoutIds.CONTROL_VIEW_IDS[1],
                    pendingIntent);
        }
    }
}
