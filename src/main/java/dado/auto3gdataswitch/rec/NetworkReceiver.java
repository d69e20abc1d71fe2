/*
 * Starts MainService when a broadcast arrives and m.isMyServiceRunning(context) reports false,
 * then calls avvisi with "ConnChanged". If that check reports true, the broadcast is ignored.
 */
package dado.auto3gdataswitch.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dado.auto3gdataswitch.Metods;
import dado.auto3gdataswitch.serv.MainService;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Metods m = new Metods(context);
		if (!m.isMyServiceRunning(context)){
			Intent i = new Intent(context,MainService.class);
			context.startService(i);
			m.avvisi(context,"ConnChanged");
		}
	}

}
