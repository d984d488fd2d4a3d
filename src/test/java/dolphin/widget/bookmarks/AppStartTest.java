/*
 * Checks that the application Robolectric creates from the manifest is BookmarkApplication, and
 * that BrowserPackageName already holds the browser package name, its store page and both bookmark
 * content URIs before any test code runs.
 */
package dolphin.widget.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import dolphin.widget.bookmarks.common.BookmarkApplication;
import dolphin.widget.bookmarks.common.BrowserPackageName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theManifestStartsTheApplicationWhichSetsUpTheBrowserNames() {
        assertTrue(BrowserStandIn.context() instanceof BookmarkApplication);
        String browser = "mobi.rentanix.TunnyBrowser";
        assertEquals(browser, BrowserPackageName.getPackageName());
        assertEquals("market://details?id=" + browser,
                BrowserPackageName.getDolphinBrowserDownloadPage());
        // The newer URI is only checked in form, as getBookMarksV5() used as authority with path
        // /bookmarks, while the older one is fixed as a literal.
        assertEquals(Uri.parse("content://" + BrowserPackageName.getBookMarksV5() + "/bookmarks"),
                BrowserPackageName.getBOOKMARKS_URI());
        assertEquals("content://tunnybrowser/bookmarks",
                BrowserPackageName.getBOOKMARKS_URI_OLD().toString());
    }
}
