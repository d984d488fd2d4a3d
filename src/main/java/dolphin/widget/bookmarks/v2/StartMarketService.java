/*
 * Started service that opens the URI carried in its starting intent's data, normally a market
 * details link, as a browsable view in a new task, and then stops itself.
 */
package dolphin.widget.bookmarks.v2;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import dolphin.widget.bookmarks.common.BookmarkApplication;
import dolphin.widget.bookmarks.common.Log;

public class StartMarketService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri apk_url = intent.getData();

        try {
            // Counted before the launch, so a launch that fails is still tracked.
            BookmarkApplication.trackDownload();
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setData(apk_url);
            intent1.addCategory(Intent.CATEGORY_BROWSABLE);
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } catch (Exception e) {
            // Any failure, such as no app being able to handle the link, ends here with a toast
            // instead of crashing the service.
            Toast.makeText(this, "Market application not installed",
                    Toast.LENGTH_LONG).show();
        }
        Log.d("StartMarketService", "1");
        // The job is done in one go, so the service stops and is not restarted with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

}
