/*
 * Drives the battery service under Robolectric by sending battery and boot broadcasts, then checks
 * what the service stored, displayed and started. Battery tests create the service before sending
 * broadcasts, and each keeps its controller in `servicio` so the teardown can end it. Saved state
 * is read back from the `bateria`, `historial` and per-slot `alarmas` shared preferences, and from
 * the views of a live `Principal`.
 */
package com.sylazo.optimizadorBateria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicioBateriaTest {
    /**
     * Shared preferences, broadcasts and the queues of started activities and services all go
     * through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ServicioBateria> servicio;

    @After
    public void detenerServicio() {
        // Tests that never create the service leave the field null, so the check is needed.
        if (servicio != null) servicio.destroy();
    }

    /**
     * Voltage and technology stay fixed, so only level, status and temperature vary between calls.
     */
    static Intent bateria(int nivel, int estado, int temperatura) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, nivel)
                .putExtra(BatteryManager.EXTRA_STATUS, estado)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperatura)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-poly");
    }

    private void enviar(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receivers before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unCambioDeBateriaSeGuardaYLlegaALaPestanaDeBateria() {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        servicio = Robolectric.buildService(ServicioBateria.class).create();

        // Status FULL is sent here, yet the stored charging flag must still be true.
        enviar(bateria(64, BatteryManager.BATTERY_STATUS_FULL, 301));
        SharedPreferences p = app.getSharedPreferences("bateria", 0);
        assertEquals(64, p.getInt("Porcentaje", 0));
        assertTrue(p.getBoolean("Cargando", false));
        assertEquals(301, p.getInt("Temperatura", 0));
        assertEquals(4200, p.getInt("Voltaje", 0));
        assertEquals("Li-poly", p.getString("Tecnologia", null));
        assertTrue(app.getSharedPreferences("historial", 0).getAll().containsValue(64));
        assertEquals("64%", ((TextView) principal.findViewById(R.id.textPorcentaje)).getText().toString());
        // Temperature arrives in tenths of a degree: 301 shows as 30°C, with the tenth dropped,
        // and 4200 voltage shows as 4.2V.
        assertEquals("30°C", ((TextView) principal.findViewById(R.id.textTemperatura)).getText().toString());
        assertEquals("4.2V", ((TextView) principal.findViewById(R.id.textVoltaje)).getText().toString());
        assertEquals("Li-poly", ((TextView) principal.findViewById(R.id.textTecnologia)).getText().toString());

        // Same level and charging state: the new temperature is not stored.
        enviar(bateria(64, BatteryManager.BATTERY_STATUS_CHARGING, 350));
        assertEquals(301, p.getInt("Temperatura", 0));
    }

    private void guardarAlarma(int indice, boolean activado, boolean cargando) {
        // Each alarm is one occupied slot with a 40% level, an activated flag and a charging
        // condition.
        app.getSharedPreferences("alarmas" + indice, 0).edit().putBoolean("Ocupado", true)
                .putBoolean("Activado", activado).putInt("Porcentaje", 40)
                .putBoolean("Cargando", cargando).commit();
    }

    @Test
    public void soloUnaAlarmaActivadaQueCoincideAbreDialogo() {
        // Slot 2 is not activated and slot 3 wants charging, so only slot 4 matches a 40%
        // discharging broadcast.
        guardarAlarma(2, false, false);
        guardarAlarma(3, true, true);
        guardarAlarma(4, true, false);
        servicio = Robolectric.buildService(ServicioBateria.class).create();

        enviar(bateria(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 300));
        Intent dialogo = shadowOf(app).getNextStartedActivity();
        assertEquals(Dialogo.class.getName(), dialogo.getComponent().getClassName());
        assertEquals(4, dialogo.getIntExtra("Alarma", -1));
        // A second started activity would mean a non-matching alarm also fired.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alArrancarSeIniciaElServicioSoloSiNoCorre() {
        // With no service running, the boot broadcast must start one.
        enviar(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServicioBateria.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        servicio = Robolectric.buildService(ServicioBateria.class).create();
        // With the service already created, the same broadcast must start nothing.
        enviar(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
