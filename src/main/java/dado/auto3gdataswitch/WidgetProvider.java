/*
 * Refreshes each home-screen widget instance. Each gets a button whose tap starts WidgetService
 * with that widget's id, plus an icon chosen from "appStat" in the "locations" preferences, which
 * Info's toggle writes. A missing value counts as "ON"; any value other than "ON" shows the off
 * icon.
 */
package dado.auto3gdataswitch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import dado.auto3gdataswitch.serv.WidgetService;

public class WidgetProvider extends AppWidgetProvider{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent and replaces its extras
			// with this intent's.
			PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews views = new RemoteViews(context.getPackageName() , R.layout.widgetlayout);
			views.setOnClickPendingIntent(R.id.widgetBtn, pendingIntent);
			SharedPreferences locPrefs =  context.getSharedPreferences("locations", Context.MODE_PRIVATE);
			String appStat = locPrefs.getString("appStat", "ON");
			if (appStat.equals("ON")){
				views.setImageViewResource(R.id.widgetBtn, R.drawable.appico);
			}
			else{  
				views.setImageViewResource(R.id.widgetBtn, R.mipmap.widget_off);
			}
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	

}
