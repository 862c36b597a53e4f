/*
 * Runs as a sticky background service that listens for battery-change broadcasts. Each broadcast
 * adds the level to an hourly history in "historial"; when the level or charging state differs
 * from what "bateria" holds, it stores the new readings there, checks twenty alarm slots in
 * "alarmasN" preferences, opens Dialogo for the first matching one and broadcasts
 * "ActualizarDatos". The static instance is set in onCreate and cleared in onDestroy, which lets
 * ReceiverInicio avoid a second start.
 */
package com.sylazo.optimizadorBateria;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;

import java.util.Calendar;

public class ServicioBateria extends Service {

    /**
     * Non-null only between onCreate and onDestroy; isRunning reads it.
     */
    private static ServicioBateria instance = null;
    private ReceiverBateria receiverBateria;


    public static boolean isRunning() {
        return instance != null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        receiverBateria = new ReceiverBateria();
        IntentFilter filterBateria = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registering.
        registerReceiver(receiverBateria, filterBateria);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which also runs
        // onCreate again.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // The receiver is unregistered before instance is cleared, so isRunning turns false only
        // after broadcasts stop.
        if (receiverBateria != null)
            unregisterReceiver(receiverBateria);
        instance = null;
        super.onDestroy();
    }


    public class ReceiverBateria extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Stays -1 if the broadcast has no level.
            int porcentaje = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            int estado = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Counts a full battery as charging, so both states are treated as one.
            boolean cargando = true;
            if (estado != BatteryManager.BATTERY_STATUS_CHARGING &&
                 estado != BatteryManager.BATTERY_STATUS_FULL)
                cargando = false;

            // The history stores the level under the nearest hour
            SharedPreferences preferences = context.getSharedPreferences("historial", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Calendar calendario = Calendar.getInstance();
            // Rounds to the nearest hour: 14:45 is stored under "15", 14:30 under "14" and 23:45
            // under "0". The day marker goes under the same hour, so 14:45 also writes "Dia15".
            int hora = calendario.get(Calendar.HOUR_OF_DAY);
            if (calendario.get(Calendar.MINUTE) > 30)
                hora = (hora + 1) % 24;
            // The history is written on every broadcast, even when nothing changed.
            editor.putInt(Integer.toString(hora), porcentaje);
            editor.putInt("Dia" + Integer.toString(hora), calendario.get(Calendar.DAY_OF_YEAR));
            editor.commit();

            // On first run the stored defaults are 0 and false, so any other reading counts as a
            // change.
            if (porcentaje != ServicioBateria.this.getSharedPreferences("bateria", Context.MODE_PRIVATE).getInt("Porcentaje", 0) ||
                    cargando != ServicioBateria.this.getSharedPreferences("bateria", Context.MODE_PRIVATE).getBoolean("Cargando", false)) {

                int temperatura = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                int voltaje = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                String tecnologia = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                SharedPreferences prefs = ServicioBateria.this.getSharedPreferences("bateria", Context.MODE_PRIVATE);
                editor = prefs.edit();
                // Timestamps move only while the charging state is unchanged. Tiempo is seconds
                // since the epoch, so readings that span noon or midnight still differ by the
                // time between them.
                if (cargando == prefs.getBoolean("Cargando", false)) {
                    // The int cast holds epoch seconds, which fit in an int.
                    int tiempo = (int) (calendario.getTimeInMillis() / 1000);
                    int anteriorTiempo = prefs.getInt("Tiempo", 0);
                    editor.putInt("Tiempo", tiempo);
                    // Keeping the old value gives the time between the last two changes of level.
                    editor.putInt("anteriorTiempo", anteriorTiempo);
                }
                editor.putInt("Porcentaje", porcentaje);
                editor.putBoolean("Cargando", cargando);
                editor.putInt("Temperatura", temperatura);
                editor.putInt("Voltaje", voltaje);
                editor.putString("Tecnologia", tecnologia);
                editor.commit();

                // Slots run from 0 to 19; the break means only the first matching alarm opens a
                // dialog.
                for (int i = 0; i < 20; i++) {
                    SharedPreferences prefs2 = ServicioBateria.this.getSharedPreferences("alarmas" + Integer.toString(i), Context.MODE_PRIVATE);
                    if (prefs2.getBoolean("Ocupado", false) && prefs2.getBoolean("Activado", false)) {
                        // An alarm needs the exact percentage and charging state. Since this block
                        // only runs on a change, it fires when the level first reaches that value.
                        if (porcentaje == prefs2.getInt("Porcentaje", 0) &&
                                cargando == prefs2.getBoolean("Cargando", false)) {
                            iniciarDialogo(i);
                            break;
                        }
                    }
                }
                // Custom action that receivers elsewhere can listen for to refresh their data.
                Intent intentAccion = new Intent("ActualizarDatos");
                sendBroadcast(intentAccion);
            }
        }
    }


    public void iniciarDialogo(int alarma) {
        Intent intentDialogo = new Intent(this, Dialogo.class);
        intentDialogo.putExtra("Alarma", alarma);
        // A Service has no task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intentDialogo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentDialogo);
    }

}
