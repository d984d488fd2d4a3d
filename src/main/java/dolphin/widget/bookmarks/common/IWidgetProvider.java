/*
 * Widget lifecycle callbacks with the same shapes as the platform AppWidgetProvider hooks, so the
 * widget logic can live in an implementing class such as V2Provider24.
 */
package dolphin.widget.bookmarks.common;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public interface IWidgetProvider {

	public void onReceive(Context context, Intent intent);

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

	public void onDisabled(Context context);

	public void onDeleted(Context context, int[] appWidgetIds);

	public void onEnabled(Context context);

}
