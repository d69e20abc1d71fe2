/*
 * Starts OnBootService whenever this receiver gets a broadcast; it checks no action, so which
 * broadcasts arrive depends only on how the receiver is registered.
 */
package dado.auto3gdataswitch.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dado.auto3gdataswitch.serv.OnBootService;

public class BootReceiver extends BroadcastReceiver {

    /**
     * A restart clears every alarm, so OnBootService sets the timer's alarms again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, OnBootService.class);
        context.startService(i);
    }

}
