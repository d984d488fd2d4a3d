package dolphin.widget.bookmarks;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Completes Robolectric's widget host: the update by provider that the V2 widgets use, and the
 * record of list views told that their data changed. Also reads what a widget was sent.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
    public final List<Integer> changedViews = new ArrayList<Integer>();

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
        changedViews.add(viewId);
    }

    public static WidgetHostShadow host() {
        return Shadow.extract(AppWidgetManager.getInstance(BrowserStandIn.context()));
    }

    /** Sends the broadcast and lets the main looper deliver it. */
    public static void broadcast(Intent intent) {
        BrowserStandIn.context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static RemoteViews lastViews(int widgetId) {
        Map<?, ?> infos = ReflectionHelpers.getField(host(), "widgetInfos");
        return ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
    }

    /** The drawable resource an ImageView was given, 0 when it was given a bitmap. */
    public static int imageRes(View view, int viewId) {
        return ReflectionHelpers.getField(view.findViewById(viewId), "mResource");
    }

    /** A field of the first action of that kind among the views' actions. */
    public static <T> T actionField(RemoteViews views, String action, String field) {
        for (Object each : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (each.getClass().getSimpleName().equals(action)) {
                return ReflectionHelpers.getField(each, field);
            }
        }
        return null;
    }
}
