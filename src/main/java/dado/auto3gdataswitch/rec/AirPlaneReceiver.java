/*
 * Starts AirPlaneService whenever this receiver gets a broadcast, and leaves all airplane-mode
 * handling to that service.
 */
package dado.auto3gdataswitch.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dado.auto3gdataswitch.serv.AirPlaneService;

public class AirPlaneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AirPlaneService.class);
        context.startService(i);
    }

}
