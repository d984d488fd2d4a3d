package dolphin.widget.bookmarks;

import static dolphin.widget.bookmarks.BrowserStandIn.context;
import static dolphin.widget.bookmarks.WidgetHostShadow.actionField;
import static dolphin.widget.bookmarks.WidgetHostShadow.broadcast;
import static dolphin.widget.bookmarks.WidgetHostShadow.host;
import static dolphin.widget.bookmarks.WidgetHostShadow.imageRes;
import static dolphin.widget.bookmarks.WidgetHostShadow.lastViews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import dolphin.widget.bookmarks.common.AppWidget;
import dolphin.widget.bookmarks.common.BookmarkManager;
import dolphin.widget.bookmarks.common.BrowserPackageName;
import dolphin.widget.bookmarks.v2.StartMarketService;
import dolphin.widget.bookmarks.v4.BookmarkAppWidgetService;
import dolphin.widget.bookmarks.v4.V4Provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.rentanix.BookmarksWidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class ListWidgetTest {

    @Before
    public void setUp() {
        // Statics survive between test methods in one sandbox, so each test starts from a fresh
        // provider and empty cursor list.
        BrowserStandIn.resetStatics();
    }

    /**
     * Five rows: two top-level folders added Zeta first, two top-level bookmarks with order 1 and
     * 9 where only "Low" has a 16-pixel favicon, and bookmark 6 inside folder 2, "Alpha folder".
     */
    private static void installWithBookmarks(int versionCode, boolean newer) {
        BrowserStandIn.install(versionCode, newer);
        BrowserStandIn.add(1, 0, true, "Zeta folder", 0, null);
        BrowserStandIn.add(2, 0, true, "Alpha folder", 0, null);
        BrowserStandIn.add(3, 0, false, "Low", 1, BrowserStandIn.png(16));
        BrowserStandIn.add(4, 0, false, "High", 9, null);
        BrowserStandIn.add(6, 2, false, "Inner", 0, null);
    }

    private static int placeWidget() {
        // Returns the new widget id, which the other helpers use to find its view and its last
        // RemoteViews.
        return host().createWidget(AppWidget.class, R.layout.appwidget_bookmarks);
    }

    private static View view(int widgetId) {
        return host().getViewFor(widgetId);
    }

    private static String title(int widgetId) {
        return ((TextView) view(widgetId).findViewById(R.id.textView_title)).getText().toString();
    }

    private static int visibility(int widgetId, int viewId) {
        return view(widgetId).findViewById(viewId).getVisibility();
    }

    private static String topTitle() {
        // Passed through BookmarkManager.trimText so it matches the title the widget displays,
        // whatever the string's length.
        return BookmarkManager.trimText(context().getText(R.string.bk_title)).toString();
    }

    /** The list's rows, from the service the widget binds its list to, as the host would. */
    private static RemoteViewsFactory rows(int widgetId, int parentId) {
        // The SetRemoteViewsAdapterIntent action in the widget's last RemoteViews holds the intent
        // the list is bound to. It names the service and the parent folder whose rows are listed,
        // 0 for the top level.
        Intent bound = actionField(lastViews(widgetId), "SetRemoteViewsAdapterIntent", "mIntent");
        assertEquals(BookmarkAppWidgetService.class.getName(), bound.getComponent().getClassName());
        assertEquals(parentId, bound.getIntExtra(V4Provider.EXTRA_PARENT_ID, -1));
        RemoteViewsFactory factory = Robolectric.setupService(BookmarkAppWidgetService.class)
                .onGetViewFactory(bound);
        // Called as a host would before reading rows; the callers then read the count and rows
        // from this factory.
        factory.onDataSetChanged();
        return factory;
    }

    private static List<String> titles(RemoteViewsFactory factory) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < factory.getCount(); i++) {
            // Inflates the row's RemoteViews with no parent, so its title TextView can be read.
            View row = factory.getViewAt(i).apply(context(), null);
            titles.add(((TextView) row.findViewById(R.id.textView_title)).getText().toString());
        }
        return titles;
    }

    private static Intent fillIn(RemoteViews row) {
        // The row's SetOnClickResponse action holds a response whose mFillIntent carries the row's
        // extras, such as EXTRA_BOOKMARKINFO_ID.
        return ReflectionHelpers.getField(actionField(row, "SetOnClickResponse", "mResponse"),
                "mFillIntent");
    }

    /** Taps a row: the list's template intent, filled in by the row. */
    private static void tapRow(int widgetId, RemoteViews row) throws Exception {
        PendingIntent template = actionField(lastViews(widgetId), "SetPendingIntentTemplate",
                "mPendingIntentTemplate");
        // Sending with the fill-in intent merges the row's extras into the template, which is what
        // a launcher does on a tap.
        template.send(context(), 0, fillIn(row));
        // Idling delivers the broadcast the pending intent sent, so the widget has reacted before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(int widgetId, int viewId) {
        view(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void topLevelListsFoldersByTitleThenBookmarksByOrderWithTheirIcons() {
        installWithBookmarks(140, true);
        int id = placeWidget();

        assertEquals(View.VISIBLE, visibility(id, R.id.layout_tunny_installed));
        assertEquals(View.GONE, visibility(id, R.id.layout_tunny_not_installed));
        assertEquals(topTitle(), title(id));
        assertEquals(View.INVISIBLE, visibility(id, R.id.textView_btn_back));

        RemoteViewsFactory rows = rows(id, 0);
        // Folders sort by title even though Zeta was added first. Bookmarks follow by _order,
        // highest first: High with 9 before Low with 1.
        assertEquals(Arrays.asList("Alpha folder", "Zeta folder", "High", "Low"),
                titles(rows));
        // Loading the list must close every cursor it opened.
        assertTrue(BrowserStandIn.cursorsClosed());
        assertEquals(R.drawable.favicon_folder,
                imageRes(rows.getViewAt(0).apply(context(), null), R.id.imageView_favicon));
        assertEquals(R.drawable.favicon_bookmark,
                imageRes(rows.getViewAt(2).apply(context(), null), R.id.imageView_favicon));
        View low = rows.getViewAt(3).apply(context(), null);
        ImageView favicon = low.findViewById(R.id.imageView_favicon);
        // The 16-pixel favicon stored for Low comes out as a 24-pixel bitmap, so the widget
        // rescales favicons.
        assertEquals(24, ((BitmapDrawable) favicon.getDrawable()).getBitmap().getWidth());
        // Row 3 is Low, bookmark id 3, and its fill-in intent carries that id.
        assertEquals(3, fillIn(rows.getViewAt(3)).getIntExtra(V4Provider.EXTRA_BOOKMARKINFO_ID, 0));
    }

    @Test
    public void olderBrowserListsFoldersFromTheBookmarkFlag() {
        // Version 100 with the older authority, where the two folders must still come first and in
        // title order.
        installWithBookmarks(100, false);
        int id = placeWidget();

        assertEquals(Arrays.asList("Alpha folder", "Zeta folder"),
                titles(rows(id, 0)).subList(0, 2));
    }

    @Test
    public void tappingAFolderOpensItAndBackReturnsToTheTop() throws Exception {
        installWithBookmarks(140, true);
        int id = placeWidget();

        // Row 0 is "Alpha folder", id 2.
        tapRow(id, rows(id, 0).getViewAt(0));

        // The folder title is shortened: "Alpha folder" shows as "Alpha fo..".
        assertEquals("Alpha fo..", title(id));
        assertEquals(R.drawable.title_folder, imageRes(view(id), R.id.imageView_title));
        assertEquals(View.VISIBLE, visibility(id, R.id.textView_btn_back));
        // The list is rebound to parent 2, which holds only "Inner", id 6.
        assertEquals(Arrays.asList("Inner"), titles(rows(id, 2)));

        click(id, R.id.textView_btn_back);

        assertEquals(topTitle(), title(id));
        assertEquals(View.INVISIBLE, visibility(id, R.id.textView_btn_back));
        // Rebinding to parent 0 is asserted inside rows, so back must restore the top-level list.
        rows(id, 0);
    }

    @Test
    public void backFromAGoneFolderAndRefreshReturnToTheTop() throws Exception {
        installWithBookmarks(140, true);
        int id = placeWidget();
        tapRow(id, rows(id, 0).getViewAt(0));

        // Id 99 matches no bookmark, yet back still lands on the top level, as the next check
        // shows.
        broadcast(new Intent(context(), AppWidget.class).setAction(V4Provider.ACTION_BACK)
                .putExtra(V4Provider.EXTRA_BOOKMARKINFO_ID, 99));
        rows(id, 0);

        tapRow(id, rows(id, 0).getViewAt(0));
        click(id, R.id.textView_btn_refresh);
        rows(id, 0);
        // Across the whole test, only one data-changed notice is recorded, and it is for the list
        // view, sent by refresh.
        assertEquals(Arrays.asList(R.id.listView_bookmarks), host().changedViews);
    }

    @Test
    public void installingOrRemovingAPackageRebuildsTheWidgets() {
        // Placed before the browser is installed, so the not-installed layout shows first.
        int id = placeWidget();
        assertEquals(View.VISIBLE, visibility(id, R.id.layout_tunny_not_installed));
        Uri browser = Uri.parse("package:" + BrowserPackageName.getPackageName());

        installWithBookmarks(140, true);
        // setClass addresses the package broadcast to AppWidget directly.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, browser).setClass(context(), AppWidget.class));
        assertEquals(View.VISIBLE, visibility(id, R.id.layout_tunny_installed));
        assertEquals(View.GONE, visibility(id, R.id.layout_tunny_not_installed));

        shadowOf(context().getPackageManager()).removePackage(BrowserPackageName.getPackageName());
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, browser).setClass(context(), AppWidget.class));
        assertEquals(View.GONE, visibility(id, R.id.layout_tunny_installed));
        assertEquals(View.VISIBLE, visibility(id, R.id.layout_tunny_not_installed));
    }

    @Test
    public void tappingABookmarkOpensItInTheBrowser() throws Exception {
        installWithBookmarks(140, true);
        int id = placeWidget();

        tapRow(id, rows(id, 0).getViewAt(2));

        Intent opened = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/4", opened.getDataString());
        assertEquals(BookmarkManager.CLASS_NAME_TUNNY, opened.getComponent().getClassName());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(BrowserPackageName.getPackageName(),
                opened.getStringExtra(BookmarkManager.EXTRA_APPLICATION_ID));

        broadcast(new Intent(context(), AppWidget.class).setAction(V4Provider.ACTION_BOOKMARK_ITEM)
                .putExtra(V4Provider.EXTRA_BOOKMARKINFO_ID, 99));
        // An item action with an unknown id starts nothing.
        assertNull(shadowOf(context()).getNextStartedActivity());
    }

    @Test
    public void editOpensTheNewEditActionOnlyFromVersion133() {
        // 133 is the lowest version checked that gets the new edit action. Reinstalling as 132 and
        // sending PACKAGE_ADDED makes edit open CLASS_BOOKMARK_EDITE instead.
        BrowserStandIn.install(133, true);
        int id = placeWidget();
        click(id, R.id.textView_btn_edit);
        Intent edit = shadowOf(context()).getNextStartedActivity();
        assertEquals(BrowserPackageName.ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK, edit.getAction());
        assertEquals(BookmarkManager.CLASS_NAME_TUNNY, edit.getComponent().getClassName());

        BrowserStandIn.install(132, true);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + BrowserPackageName.getPackageName()))
                .setClass(context(), AppWidget.class));
        click(id, R.id.textView_btn_edit);
        assertEquals(BookmarkManager.CLASS_BOOKMARK_EDITE,
                shadowOf(context()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheBrowserTheDownloadButtonOpensTheStoreLink() {
        // Clears earlier log lines, so the analytics check below reads an entry this test
        // produced.
        ShadowLog.clear();
        int id = placeWidget();
        assertEquals(View.VISIBLE, visibility(id, R.id.layout_tunny_not_installed));

        click(id, R.id.download_widget);
        Intent service = shadowOf(context()).getNextStartedService();
        assertEquals(StartMarketService.class.getName(), service.getComponent().getClassName());
        assertEquals(BrowserPackageName.getDolphinBrowserDownloadPage(), service.getDataString());

        // Robolectric records started services without running them, so the service is built from
        // the recorded intent and its command is run by hand.
        StartMarketService market = Robolectric.buildService(StartMarketService.class, service)
                .create().get();
        assertEquals(Service.START_NOT_STICKY, market.onStartCommand(service, 0, 1));
        // It stops itself after handing the link to the store activity.
        assertTrue(shadowOf(market).isStoppedBySelf());
        Intent store = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(BrowserPackageName.getDolphinBrowserDownloadPage(), store.getDataString());
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("GoogleAnalyticsTracker");
        assertTrue(sent.get(sent.size() - 1).msg.contains("bookmarks_widget/download/btn_download"));

        // With no activity resolving the store intent, the service shows its toast instead.
        shadowOf(context()).checkActivities(true);
        Robolectric.buildService(StartMarketService.class, service).create().startCommand(0, 2);
        assertEquals("Market application not installed", ShadowToast.getTextOfLatestToast());
    }
}
