/*
 * Tests of the pre-3.0 paged widgets in three sizes. Each V2ProviderNN is built with its
 * AppWidgetNN receiver class and driven directly. place binds widget id 7 to the receiver and
 * calls onUpdate. page clicks a paging button and hands the broadcast it sent to the provider's
 * onReceive itself. For V2Provider34, pages hold eight slots ordered by _order, highest first, and
 * the current page is kept in the "index" shared preferences under key "index".
 */
package dolphin.widget.bookmarks;

import static dolphin.widget.bookmarks.BrowserStandIn.context;
import static dolphin.widget.bookmarks.WidgetHostShadow.host;
import static dolphin.widget.bookmarks.WidgetHostShadow.imageRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import dolphin.widget.bookmarks.common.AppWidget24;
import dolphin.widget.bookmarks.common.AppWidget34;
import dolphin.widget.bookmarks.common.AppWidget44;
import dolphin.widget.bookmarks.common.BookmarkManager;
import dolphin.widget.bookmarks.common.BrowserPackageName;
import dolphin.widget.bookmarks.common.IWidgetProvider;
import dolphin.widget.bookmarks.v2.LayoutIds;
import dolphin.widget.bookmarks.v2.StartMarketService;
import dolphin.widget.bookmarks.v2.V2Provider24;
import dolphin.widget.bookmarks.v2.V2Provider34;
import dolphin.widget.bookmarks.v2.V2Provider44;

import java.time.Duration;
import java.util.List;

import mobi.rentanix.BookmarksWidget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The pre-3.0 widgets, run as their receivers build them there: new V2ProviderNN(AppWidgetNN.class). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class PagingWidgetTest {
    /**
     * Fixed because place binds the id itself rather than letting the host allocate one.
     */
    private static final int WIDGET_ID = 7;

    @Before
    public void setUp() {
        BrowserStandIn.resetStatics();
    }

    /** Ten bookmarks ("Site 1" to "Site 10", ordered by number) and a folder, which is left out. */
    private static void installWithTenBookmarks() {
        // The folder's order of 50 would put it first if it were listed. Only Site 10 has a
        // favicon.
        BrowserStandIn.install(140, true);
        BrowserStandIn.add(100, 0, true, "Folder", 50, null);
        for (int i = 1; i <= 10; i++) {
            BrowserStandIn.add(i, 0, false, "Site " + i, i, i == 10 ? BrowserStandIn.png(16) : null);
        }
    }

    private static View place(IWidgetProvider provider, Class<?> receiver) {
        // Binding first lets WidgetHostShadow's update-by-component find this id through
        // getAppWidgetIds.
        host().bindAppWidgetId(WIDGET_ID, new ComponentName(context(), receiver));
        provider.onUpdate(context(), AppWidgetManager.getInstance(context()), new int[] { WIDGET_ID });
        return host().getViewFor(WIDGET_ID);
    }

    private static String slotTitle(View view, int slot) {
        return ((TextView) view.findViewById(LayoutIds.TITLE_IDS[slot])).getText().toString();
    }

    private static int visibility(View view, int viewId) {
        return view.findViewById(viewId).getVisibility();
    }

    private static Intent click(View view, int viewId) {
        view.findViewById(viewId).performClick();
        return shadowOf(context()).getNextStartedActivity();
    }

    private static void showsTheFirstPage(IWidgetProvider provider, Class<?> receiver) {
        installWithTenBookmarks();
        View view = place(provider, receiver);

        assertEquals(View.VISIBLE, visibility(view, R.id.layout_tunny_installed));
        assertEquals(View.VISIBLE, visibility(view, R.id.item_container));
        assertEquals(View.GONE, visibility(view, R.id.no_bookmarks));
        assertTrue(BrowserStandIn.cursorsClosed());
        for (int slot = 0; slot < 8; slot++) {
            assertEquals(View.VISIBLE, visibility(view, LayoutIds.ITEM_IDS[slot]));
            // Slot 0 holds Site 10, down to slot 7 with Site 3.
            assertEquals("Site " + (10 - slot), slotTitle(view, slot));
        }
        // Site 10's favicon is set as a bitmap, so no resource is recorded; Site 9 has none and
        // gets the default drawable.
        assertEquals(0, imageRes(view, LayoutIds.THUMBNAIL_IDS[0]));
        assertEquals(R.drawable.favicon_bookmark, imageRes(view, LayoutIds.THUMBNAIL_IDS[1]));
        // First page: no previous button, and next shows because ten bookmarks exceed the eight
        // slots.
        assertEquals(View.GONE, visibility(view, R.id.bookmark_previous_view));
        assertEquals(View.VISIBLE, visibility(view, R.id.bookmark_next_view));

        Intent opened = click(view, LayoutIds.ITEM_IDS[2]);
        assertEquals("http://example.com/8", opened.getDataString());
        assertEquals(BookmarkManager.CLASS_NAME_TUNNY, opened.getComponent().getClassName());
        // Version 140 is above 133, so edit uses the new edit action.
        assertEquals(BrowserPackageName.ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK,
                click(view, R.id.bookmark_orderedit_view).getAction());
    }

    @Test
    public void provider24ShowsTheFirstPage() {
        showsTheFirstPage(new V2Provider24(AppWidget24.class), AppWidget24.class);
    }

    @Test
    public void provider34ShowsTheFirstPage() {
        showsTheFirstPage(new V2Provider34(AppWidget34.class), AppWidget34.class);
    }

    @Test
    public void provider44ShowsTheFirstPage() {
        showsTheFirstPage(new V2Provider44(AppWidget44.class), AppWidget44.class);
    }

    /** Clicks a paging button and hands the broadcast it sends to the provider. */
    private static View page(IWidgetProvider provider, View view, int button) {
        view.findViewById(button).performClick();
        // The click's broadcast is the last one sent; the provider is not registered to receive
        // it, so it is passed on by hand.
        List<Intent> sent = shadowOf(context()).getBroadcastIntents();
        provider.onReceive(context(), sent.get(sent.size() - 1));
        return host().getViewFor(WIDGET_ID);
    }

    private static int savedPage() {
        // Returns -1 when no page has been saved.
        return context().getSharedPreferences("index", 0).getInt("index", -1);
    }

    @Test
    public void nextAndPreviousMoveOnePageWithinBoundsAndAStalePageIsClamped() {
        installWithTenBookmarks();
        IWidgetProvider provider = new V2Provider34(AppWidget34.class);
        View view = place(provider, AppWidget34.class);

        // Page 1 holds the remaining two, Site 2 and Site 1. Slot 2 is invisible, and next is gone
        // because there is no page 2.
        view = page(provider, view, R.id.bookmark_next_view);
        assertEquals(1, savedPage());
        assertEquals("Site 2", slotTitle(view, 0));
        assertEquals("Site 1", slotTitle(view, 1));
        assertEquals(View.INVISIBLE, visibility(view, LayoutIds.ITEM_IDS[2]));
        assertEquals(View.VISIBLE, visibility(view, R.id.bookmark_previous_view));
        assertEquals(View.GONE, visibility(view, R.id.bookmark_next_view));

        view = page(provider, view, R.id.bookmark_previous_view);
        assertEquals(0, savedPage());
        assertEquals("Site 10", slotTitle(view, 0));

        // Page 5 is past the last page, 1. The next onUpdate shows page 1 and saves 1.
        context().getSharedPreferences("index", 0).edit().putInt("index", 5).commit();
        view = place(provider, AppWidget34.class);
        assertEquals(1, savedPage());
        assertEquals("Site 2", slotTitle(view, 0));
    }

    @Test
    public void withoutBookmarksTheEmptyViewOpensTheBrowser() {
        // The only row is a folder, and the widget leaves folders out, so no bookmarks are shown.
        BrowserStandIn.install(140, true);
        BrowserStandIn.add(100, 0, true, "Folder", 0, null);
        View view = place(new V2Provider44(AppWidget44.class), AppWidget44.class);

        assertEquals(View.GONE, visibility(view, R.id.item_container));
        assertEquals(View.VISIBLE, visibility(view, R.id.no_bookmarks));
        assertEquals(View.GONE, visibility(view, R.id.bookmark_previous_view));
        assertEquals(View.GONE, visibility(view, R.id.bookmark_next_view));
        assertEquals(BookmarkManager.CLASS_NAME_TUNNY,
                click(view, R.id.no_bookmarks).getComponent().getClassName());
    }

    @Test
    public void withoutTheBrowserTheDownloadButtonStartsTheStoreService() {
        // Nothing is installed, so the download layout shows.
        View view = place(new V2Provider24(AppWidget24.class), AppWidget24.class);

        assertEquals(View.VISIBLE, visibility(view, R.id.layout_tunny_not_installed));
        assertEquals(View.GONE, visibility(view, R.id.layout_tunny_installed));
        view.findViewById(R.id.download_widget).performClick();
        Intent service = shadowOf(context()).getNextStartedService();
        assertEquals(StartMarketService.class.getName(), service.getComponent().getClassName());
        assertEquals(BrowserPackageName.getDolphinBrowserDownloadPage(), service.getDataString());
    }

    /**
     * Counts the "update widget" lines logged under V2Provider, one per redraw.
     */
    private static int redraws() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("V2Provider")) {
            if (item.msg.equals("update widget")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void otherBroadcastsRedrawOnceASecondLater() {
        installWithTenBookmarks();
        // Nulls the static handler, so no handler left by an earlier test in this sandbox is used.
        ReflectionHelpers.setStaticField(V2Provider24.class, "sUpdateWidgetHandler", null);
        IWidgetProvider provider = new V2Provider24(AppWidget24.class);
        // Cleared after setup, so only redraws caused by the broadcasts below are counted.
        ShadowLog.clear();

        for (int i = 0; i < 3; i++) {
            provider.onReceive(context(), new Intent("bookmarks.changed"));
        }
        // Nothing is drawn within 999 ms. After five more seconds there is exactly one redraw, so
        // the three broadcasts merged into one delayed update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, redraws());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, redraws());
    }
}
