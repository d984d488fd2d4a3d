/*
 * Delegates like AppWidget but keeps its own static provider: below Honeycomb a V2Provider24 built
 * with AppWidget24.class, otherwise V4Provider. All callbacks except onUpdate forward and then
 * call the framework default.
 */
package dolphin.widget.bookmarks.common;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import dolphin.widget.bookmarks.v2.V2Provider24;
import dolphin.widget.bookmarks.v4.V4Provider;

public class AppWidget24 extends AppWidgetProvider {

	private static IWidgetProvider widgetProvider;

	static {
		// Decided once at class load; every broadcast to this provider reuses the same instance.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Log.d("WidgetTrace", "v2");
			widgetProvider = new V2Provider24(AppWidget24.class);
		} else {
			widgetProvider = new V4Provider();
			Log.d("WidgetTrace", "v4");
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		widgetProvider.onDeleted(context, appWidgetIds);
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		widgetProvider.onDisabled(context);
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		widgetProvider.onEnabled(context);
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		widgetProvider.onReceive(context, intent);
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Only the delegate handles updates; the framework default is not invoked.
		widgetProvider.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
