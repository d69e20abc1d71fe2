/*
 * Each start flips an "appStat" flag stored in the "locations" preferences between ON and OFF.
 * Switching on starts MainService and enables the NetworkReceiver component, while switching off
 * disables that receiver. Both paths show a notice through Metods, set the widget button icon to
 * match the new state when the intent carries extras, and then stop the service.
 */
package dado.auto3gdataswitch.serv;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import dado.auto3gdataswitch.Metods;
import dado.auto3gdataswitch.R;
import dado.auto3gdataswitch.rec.NetworkReceiver;

public class WidgetService extends Service{

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       super.onStart(intent, startId);
        Metods metods = new Metods(this);
        int mAppWidgetId;
        SharedPreferences locPrefs = getSharedPreferences("locations", MODE_PRIVATE);
        PackageManager packageManager=getPackageManager();
        ComponentName componentName=new ComponentName(getApplicationContext(), NetworkReceiver.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widgetlayout);

        // A missing "appStat" reads as "ON", so the very first start takes the else branch and
        // stores "OFF".
        if(locPrefs.getString("appStat", "ON").equals("OFF"))
        {
            SharedPreferences.Editor editor = locPrefs.edit();
            editor.putString("appStat",   "ON");
            editor.commit();

            Intent serv= new Intent(getBaseContext(),MainService.class);
            startService(serv);
            // Enabling the manifest receiver lets it get broadcasts again; DONT_KILL_APP keeps the
            // app process alive while the setting changes.
            packageManager.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            metods.avvisi(this, "AppOn");

            Bundle extras = intent.getExtras();
            if(extras!=null) {
                // If the intent has extras but no widget id, INVALID_APPWIDGET_ID is passed to
                // updateAppWidget.
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
                remoteViews.setImageViewResource(R.id.widgetBtn,R.drawable.appico);
                appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

            }
        }
        else{

            SharedPreferences.Editor editor = locPrefs.edit();
            editor.putString("appStat",   "OFF");
            editor.commit();
            // Only the receiver is disabled here; MainService is not stopped on this path.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            metods.avvisi(this, "AppOff");

            Bundle extras = intent.getExtras();
            if(extras!=null) {
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                remoteViews.setImageViewResource(R.id.widgetBtn, R.mipmap.widget_off);
                appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);
            }
        }
        // The service stops once per toggle, so every widget tap starts a fresh instance.
        stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients get no interface.
        return null;
    }
}
