/*
 * Robolectric tests of AboutActivity's single button, whose behaviour depends on whether the
 * browser package is installed. With the browser, the button reads the done label and finishes the
 * activity. Without it, the button reads the download label, and a click starts a store view
 * intent and also sends an HTTP GET through the proxy named by the http.proxyHost and
 * http.proxyPort system properties. clickAndReadRequest points that proxy at a one-connection
 * loopback server, so the request line can be read. It then restores the old property values so
 * later tests are unaffected.
 */
package dolphin.widget.bookmarks;

import static dolphin.widget.bookmarks.BrowserStandIn.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import dolphin.widget.bookmarks.common.AboutActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import mobi.rentanix.BookmarksWidget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static Button button(AboutActivity activity) {
        return activity.findViewById(R.id.doneButton);
    }

    @Test
    public void withTheBrowserTheButtonReadsDoneAndCloses() {
        // The install has to happen before the activity is built, because the label is asserted
        // straight after setup.
        BrowserStandIn.install(140, true);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals(context().getString(R.string.done), button(activity).getText().toString());
        button(activity).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks the button with the proxy pointed at a server on this machine and returns the request
     * line that arrives; the server answers when answer is true, else it hangs up.
     */
    private static String clickAndReadRequest(AboutActivity activity, boolean answer)
            throws Exception {
        // Saved so the finally block can put them back; null means the property was unset.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system choose a free port. The backlog is 1, and binding to loopback
        // keeps the server local to this machine.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // If the click sends nothing, accept throws SocketTimeoutException after 20 seconds,
            // so the test fails instead of hanging.
            server.setSoTimeout(20000);
            // Set after the server exists, because its port is needed, and before the click that
            // sends the request.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            button(activity).performClick();
            try (Socket client = server.accept()) {
                String line = new BufferedReader(
                        new InputStreamReader(client.getInputStream(), "US-ASCII")).readLine();
                if (answer) {
                    OutputStream out = client.getOutputStream();
                    // A complete, bodiless reply. When answer is false, nothing is written and the
                    // socket simply closes at the end of the try block.
                    out.write("HTTP/1.1 204 No Content\r\n\r\n".getBytes("US-ASCII"));
                    out.flush();
                }
                return line;
            }
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    /**
     * Clears the property rather than calling setProperty with null, which throws
     * NullPointerException.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void withoutTheBrowserTheButtonOpensTheStoreAndSendsTheDownloadRequest()
            throws Exception {
        // Nothing is installed here, so the activity takes the download path.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(context().getString(R.string.download_button),
                button(activity).getText().toString());

        String request = clickAndReadRequest(activity, true);

        assertEquals("GET http://link.example/download HTTP/1.1", request);
        Intent store = shadowOf(context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mobi.rentanix.TunnyBrowser", store.getDataString());
        // The store path leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNoStoreAppAToastShowsAndAFailedRequestIsOnlyPrinted() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Makes startActivity throw ActivityNotFoundException when nothing resolves the intent, so
        // the store intent fails and the toast path runs.
        shadowOf(context()).checkActivities(true);

        // The request is still sent even though the server hangs up without answering, and the
        // failure does not close the activity.
        assertEquals("GET http://link.example/download HTTP/1.1",
                clickAndReadRequest(activity, false));
        assertEquals("Market application donot installed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
