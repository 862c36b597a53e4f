/*
 * Starts ServicioBateria whenever it receives a broadcast, unless the service's static instance
 * shows it is already running.
 */
package com.sylazo.optimizadorBateria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverInicio extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ServicioBateria.class);
        if (!ServicioBateria.isRunning()) {
            context.startService(serviceIntent);
        }
    }

}
