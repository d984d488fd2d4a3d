/*
 * Shows an about screen whose single button either closes the screen, when the browser package
 * named by BrowserPackageName is installed, or opens that browser's download page. onCreate stores
 * the install check in a static flag before the layout is inflated. setDoneButton and onClick both
 * read that flag, so the check must run first. A download click also starts PostDataThread, which
 * sends one GET request.
 */
package dolphin.widget.bookmarks.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import mobi.rentanix.BookmarksWidget.R;

import org.apache.http.client.methods.HttpGet;

public class AboutActivity extends Activity implements OnClickListener {
	/**
	 * Static, so it holds the result of the latest onCreate across instances; onClick relies on it
	 * matching the button label.
	 */
	private static boolean if_change_button;
	private static final String BITLY_URL = "http://link.example/download";

	private Button mDownloadButton;

	public static final boolean CHANGE_BUTTON_YES = true;
	public static final boolean CHANGE_BUTTON_NO = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if_change_button = CHANGE_BUTTON_NO;
		if (isTunnyBrowserInstalled()) {
			if_change_button = CHANGE_BUTTON_YES;
		}
		setContentView(R.layout.about);
		findViews();
		wireEvents();
		setDoneButton();
	}

	private void setDoneButton() {
		if (if_change_button == CHANGE_BUTTON_YES) {
			mDownloadButton.setText(R.string.done);
		} else {
			mDownloadButton.setText(R.string.download_button);
		}
	}

	private void findViews() {
		mDownloadButton = (Button) this.findViewById(R.id.doneButton);
	}

	private void wireEvents() {
		mDownloadButton.setOnClickListener(this);
	}

	private void startMainActivity() {
	}

	public void onClick(View v) {
		// Re-initialises the package-name lookup on every click, before downloadTunnyBrowser reads
		// the download page from it.
		BrowserPackageName.init(this);
		if (mDownloadButton == v) {
			if (if_change_button == CHANGE_BUTTON_YES) {
				finish();
			} else {
				downloadTunnyBrowser();
				PostDataThread postDataThread = new PostDataThread();
				postDataThread.start();
			}
		}
	}

	protected void downloadTunnyBrowser() {
		try {
			// If no activity can handle this view intent, startActivity throws and the toast is
			// shown instead.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri
					.parse(BrowserPackageName.getDolphinBrowserDownloadPage()));
			startActivity(i);
		} catch (Exception e) {
			Toast.makeText(this, "Market application donot installed",
					Toast.LENGTH_LONG).show();
		}
	}

	private boolean isTunnyBrowserInstalled() {
		PackageManager pm = this.getPackageManager();
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which becomes
			// false here.
			pm.getPackageInfo(BrowserPackageName.getPackageName(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	class PostDataThread extends Thread {

		@Override
		public void run() {
			HttpClient httpClient = HttpClient.newInstance();
			HttpGet request = new HttpGet(BITLY_URL);
			try {
				httpClient.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
