/*
 * Resolves which browser package the widget works with, plus the matching bookmark provider URIs
 * and market link, and keeps them in static fields. init(Context) reads the package name from a
 * string resource, fixes the activity class name and the market link, then passes the package to
 * init(String), which picks the old and current bookmark URIs and the bare provider authority.
 * Each getter throws IllegalStateException until init(Context) has run in the process, so callers
 * must initialise first. The two static checks ask PackageManager whether the browser is installed
 * and whether it is the newer build with the changed bookmark-edit activity.
 */
package dolphin.widget.bookmarks.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import mobi.rentanix.BookmarksWidget.R;

public class BrowserPackageName {

    /**
     * Intent action used to open bookmark editing when isTunnyBrowserBookmarkEditActivityChanged
     * reports the newer browser.
     */
    public static final String ACTION_TUNNY_BROWSER_NEW_EDIT_BOOKMARK = "com.dolphin.browser.action.EDIT_BOOKMARK";

    /**
     * Root views of the two widget layouts; exactly one of them is shown, depending on whether the
     * browser package is installed.
     */
    public static final int LAYOUT_TUNNY_INSTALLED_ID = R.id.layout_tunny_installed;

    public static final int LAYOUT_TUNNY_NOT_INSTALLED_ID = R.id.layout_tunny_not_installed;

    /**
     * View whose click starts StartMarketService while the browser is missing.
     */
    public static final int BUTTON_DOWNLOAD_ID = R.id.download_widget;

    public static final int VERSION_CODE = 1;

    private static Uri BOOKMARKS_URI_OLD;

    private static Uri BOOKMARKS_URI;

    private static String DOLPHIN_BROWSER_DOWNLOAD_PAGE;

    /**
     * Lowest browser versionCode counted as the newer build, provided the package declares no
     * CombinedBookmarkHistoryActivity.
     */
    private static final int VERSION_CODE_BOOKMARKEDIT_CHANGED = 133;

    /**
     * Bare provider authority with no scheme or path, unlike the two Uri fields.
     */
    private static String BOOKMARKS_V5;

    private static String PACKAGE_NAME;

    private static String CLASS_NAME;

    public static void init(Context context) {
        // Comes from a string resource rather than the code, and every other value set here
        // follows from it.
        PACKAGE_NAME = context.getText(R.string.browser_package_name).toString();

        CLASS_NAME = "mobi.rentanix.TunnyBrowser.BrowserActivity";

        DOLPHIN_BROWSER_DOWNLOAD_PAGE = "market://details?id=" + PACKAGE_NAME;

        // Must come after the PACKAGE_NAME assignment, because init(String) chooses the URIs from
        // it.
        init(PACKAGE_NAME);
    }

    public static boolean isTunnyBrowserInstalled(Context context) {
        final PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Flags 0 request no extra detail; only whether the lookup throws
            // NameNotFoundException matters.
            pm.getPackageInfo(BrowserPackageName.getPackageName(), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isTunnyBrowserBookmarkEditActivityChanged(Context context) {
        final PackageManager pm = context.getPackageManager();
        boolean installedAndNewVersion = false;
        try {
            // GET_ACTIVITIES fills packageInfo.activities, which the scan below needs.
            PackageInfo packageInfo = pm.getPackageInfo(BrowserPackageName.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            // a browser that still has CombinedBookmarkHistoryActivity is an old version
            ActivityInfo[] activityInfos = packageInfo.activities;
            if (activityInfos != null) {
                for (ActivityInfo activityInfo : activityInfos) {
                    if (activityInfo.name.contains("CombinedBookmarkHistoryActivity")) {
                        return false;
                    }
                }
            }

            // A versionCode of 133 or more gives true and 132 gives false; the catch below gives
            // false when the package is absent.
            if (packageInfo.versionCode >= VERSION_CODE_BOOKMARKEDIT_CHANGED) {
                installedAndNewVersion = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installedAndNewVersion = false;
        }
        return installedAndNewVersion;
    }

    /**
     * Maps the package to its old and current bookmark provider authorities. Any package not
     * listed gets the same values as mobi.rentanix.TunnyBrowser.
     */
    private static void init(String packageName) {
        if (packageName.equals("mobi.rentanix.TunnyBrowser")) {
            BOOKMARKS_URI_OLD = Uri.parse("content://tunnybrowser/bookmarks");
            BOOKMARKS_URI = Uri.parse("content://dolphinbrowserhd/bookmarks");
            BOOKMARKS_V5 = "dolphinbrowserhd";
        } else if (packageName.equals("com.dolphin.browser.android.jp")) {
            BOOKMARKS_URI_OLD = Uri.parse("content://tunnybrowser_jp/bookmarks");
            BOOKMARKS_URI = Uri.parse("content://dolphinbrowserhd_jp/bookmarks");
            BOOKMARKS_V5 = "dolphinbrowserhd_jp";
        } else if (packageName.equals("com.dolphin.browser.android.kr")) {
            BOOKMARKS_URI_OLD = Uri.parse("content://tunnybrowser_kr/bookmarks");
            BOOKMARKS_URI = Uri.parse("content://dolphinbrowserhd_kr/bookmarks");
            BOOKMARKS_V5 = "dolphinbrowserhd_kr";
        } else {
            BOOKMARKS_URI_OLD = Uri.parse("content://tunnybrowser/bookmarks");
            BOOKMARKS_URI = Uri.parse("content://dolphinbrowserhd/bookmarks");
            BOOKMARKS_V5 = "dolphinbrowserhd";
        }
    }

    /**
     * Each getter here throws IllegalStateException while its field is still null, which lasts
     * until init(Context) has run in this process.
     */
    public static String getPackageName() {
        if (PACKAGE_NAME == null)
            throw new IllegalStateException();

        return PACKAGE_NAME;
    }

    public static String getClassName() {
        if (CLASS_NAME == null)
            throw new IllegalStateException();
        return CLASS_NAME;
    }

    public static String getDolphinBrowserDownloadPage() {
        if (DOLPHIN_BROWSER_DOWNLOAD_PAGE == null)
            throw new IllegalStateException();

        return DOLPHIN_BROWSER_DOWNLOAD_PAGE;
    }

    public static Uri getBOOKMARKS_URI() {
        if (BOOKMARKS_URI == null)
            throw new IllegalStateException();

        return BOOKMARKS_URI;
    }

    public static Uri getBOOKMARKS_URI_OLD() {
        if (BOOKMARKS_URI_OLD == null)
            throw new IllegalStateException();

        return BOOKMARKS_URI_OLD;
    }

    public static String getBookMarksV5() {
        if (BOOKMARKS_V5 == null)
            throw new IllegalStateException();

        return BOOKMARKS_V5;
    }

}
