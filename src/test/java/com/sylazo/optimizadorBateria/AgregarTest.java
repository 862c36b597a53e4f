/*
 * Robolectric tests for the screens that add a mode or an alarm. Each test taps a tab's add button
 * on a freshly set-up Principal, checks and consumes the started intent, then builds that screen
 * from it. It fills the fields, presses Activar, and checks the "modosN"/"alarmasN" preference
 * file, the device settings and, after Principal resumes, its list. A last test fills every slot
 * and expects the limit dialog instead of a new screen.
 */
package com.sylazo.optimizadorBateria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class AgregarTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Principal that is
     * already created, started and resumed.
     */
    private final Context contexto = RuntimeEnvironment.getApplication();
    private final ActivityController<Principal> controlador = Robolectric.buildActivity(Principal.class).setup();
    private final Principal principal = controlador.get();

    /** Taps the tab's add button and opens the screen that it asked for. */
    private <T extends Activity> T abrir(int pestana, String boton, Class<T> pantalla) {
        PrincipalTest.pulsar(principal.findViewById(pestana), boton);
        // getNextStartedActivity consumes the intent, so a second call in the same test sees only
        // later starts.
        Intent intent = shadowOf(principal).getNextStartedActivity();
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        // Principal is paused while the new screen covers it; the tests resume it later to see the
        // list rebuilt with the new row.
        controlador.pause();
        // The screen is built from the same intent so that any extras Principal put in it reach
        // the screen.
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /**
     * Returns null when Activar finished the screen, else the message of the dialog it showed; if
     * the screen neither finishes nor shows a dialog, dialogo() fails.
     */
    private String activarCon(Activity pantalla, String nombre) {
        ((EditText) pantalla.findViewById(R.id.editNombre)).setText(nombre);
        PrincipalTest.pulsar(pantalla.getWindow().getDecorView(), "Activar");
        return pantalla.isFinishing() ? null : PrincipalTest.texto(PrincipalTest.dialogo(), R.id.textoMensaje);
    }

    private SharedPreferences archivo(String nombre) {
        // Mode 0 is Context.MODE_PRIVATE.
        return contexto.getSharedPreferences(nombre, 0);
    }

    @Test
    public void agregarModoPideNombreNuevoLoGuardaActivoYLoAplica() {
        AgregarModo cancelado = abrir(R.id.tab2, "Agregar modo", AgregarModo.class);
        PrincipalTest.pulsar(cancelado.getWindow().getDecorView(), "Cancelar");
        assertTrue(cancelado.isFinishing());

        AgregarModo pantalla = abrir(R.id.tab2, "Agregar modo", AgregarModo.class);
        // An empty name gets the required-name message, and "General", the name of a seeded mode,
        // gets the name-taken message.
        assertEquals(principal.getString(R.string.es_necesario_nombre_modo), activarCon(pantalla, ""));
        assertEquals(principal.getString(R.string.el_nombre_elegido), activarCon(pantalla, "General"));
        // Slot 3 is the first one after the three seeded modes, so nothing may be written there
        // while the name is rejected.
        assertFalse(archivo("modos3").contains("Ocupado"));

        // Marks another mode active so the test can check that saving the new one turns it off.
        archivo("modos1").edit().putBoolean("Activado", true).commit();
        ((Spinner) pantalla.findViewById(R.id.spinnerBrillo)).setSelection(4);
        ((Spinner) pantalla.findViewById(R.id.spinnerTiempo)).setSelection(5);
        ((Switch) pantalla.findViewById(R.id.swWifi)).setChecked(true);
        ((Switch) pantalla.findViewById(R.id.swSilencio)).setChecked(true);
        assertNull(activarCon(pantalla, "Viaje"));
        SharedPreferences modo = archivo("modos3");
        assertEquals("Viaje", modo.getString("Nombre", null));
        // The saved brightness percent reaches the device as percent*255/100 rounded down: 50
        // gives 127 below.
        assertEquals(50, modo.getInt("Brillo", 0));
        // Position 5 of the timeout spinner is stored as 1800000 ms, that is 30 minutes.
        assertEquals(1800000, modo.getInt("Tiempo", 0));
        assertTrue(modo.getBoolean("Wifi", false));
        // The Bluetooth switch was left unchecked, so false is expected.
        assertFalse(modo.getBoolean("Bluetooth", true));
        assertTrue(modo.getBoolean("Activado", false));
        assertFalse(archivo("modos1").getBoolean("Activado", true));
        assertEquals(127, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(1800000, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(((WifiManager) contexto.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) contexto.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // Resuming Principal rebuilds its lists, which puts the new mode in fourth place.
        controlador.resume();
        assertEquals("[General, Ahorro, Super Ahorro, Viaje]", ArranqueTest.textos(principal, R.id.listViewModos));
    }

    @Test
    public void sinBluetoothElModoSeGuardaYSeAplica() {
        // A device without Bluetooth must not stop the mode from being saved or applied.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AgregarModo pantalla = abrir(R.id.tab2, "Agregar modo", AgregarModo.class);
        ((Spinner) pantalla.findViewById(R.id.spinnerTiempo)).setSelection(1);
        assertNull(activarCon(pantalla, "Viaje"));
        assertTrue(archivo("modos3").getBoolean("Activado", false));
        // Position 1 of the timeout spinner gives 30000 ms.
        assertEquals(30000, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void agregarAlarmaPideNombreNuevoYLaGuardaActivada() {
        AgregarAlarma pantalla = abrir(R.id.tab3, "Agregar alarma", AgregarAlarma.class);
        assertEquals(principal.getString(R.string.es_necesario_nombre_alarma), activarCon(pantalla, ""));
        // "Bateria Baja" is the name of a seeded alarm, so it is rejected as taken.
        assertEquals(principal.getString(R.string.el_nombre_elegido), activarCon(pantalla, "Bateria Baja"));

        ((Spinner) pantalla.findViewById(R.id.spinnerPorcentaje)).setSelection(2);
        ((Switch) pantalla.findViewById(R.id.swCargando)).setChecked(true);
        assertNull(activarCon(pantalla, "Media"));
        // Slot 2 is the first one after the two seeded alarms.
        SharedPreferences alarma = archivo("alarmas2");
        assertEquals("Media", alarma.getString("Nombre", null));
        // Position 2 of the percentage spinner is stored as 30.
        assertEquals(30, alarma.getInt("Porcentaje", 0));
        assertTrue(alarma.getBoolean("Cargando", false));
        // The vibration switch was left unchecked, so false is expected.
        assertFalse(alarma.getBoolean("Vibracion", true));
        assertTrue(alarma.getBoolean("Activado", false));

        controlador.resume();
        assertEquals("[Bateria Full, Bateria Baja, Media]", ArranqueTest.textos(principal, R.id.listViewAlarmas));
    }

    @Test
    public void conVeinteOcupadosSoloSeMuestraElLimite() {
        // Takes slots 0 to 19 of both kinds, so neither add button may open its screen.
        for (int i = 0; i < 20; i++) {
            archivo("modos" + i).edit().putBoolean("Ocupado", true).commit();
            archivo("alarmas" + i).edit().putBoolean("Ocupado", true).commit();
        }
        PrincipalTest.pulsar(principal.findViewById(R.id.tab2), "Agregar modo");
        assertEquals(principal.getString(R.string.limite_modos),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PrincipalTest.pulsar(principal.findViewById(R.id.tab3), "Agregar alarma");
        assertEquals(principal.getString(R.string.limite_alarmas),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the two limit dialogs appear; no activity was started.
        assertNull(shadowOf(principal).getNextStartedActivity());
    }
}
