/*
 * Robolectric tests of Principal's tabs. Battery readings stored in "bateria" must reach the
 * screen after an "ActualizarDatos" broadcast, including the image, the texts and the
 * remaining-time estimate. Mode and alarm rows must toggle through their switches and through
 * their dialogs, and only added entries offer Eliminar. The tests also cover tab highlighting and
 * swipes, the share menu, and the rating dialog. The static helpers esperar, texto, dialogo and
 * pulsar are used by the other test classes too; each tap runs the main looper afterwards so its
 * effects can be checked at once.
 */
package com.sylazo.optimizadorBateria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    private final Context contexto = RuntimeEnvironment.getApplication();
    private final Principal principal = Robolectric.buildActivity(Principal.class).setup().get();

    static void esperar() {
        // Runs all work posted to the main looper, such as dialog updates and broadcast receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    static View dialogo() {
        // The latest AlertDialog's root view; it throws if no dialog was ever shown.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    static void pulsar(View raiz, int id) {
        raiz.findViewById(id).performClick();
        esperar();
    }

    /** A tap on the button that reads texto. */
    static void pulsar(View raiz, String texto) {
        // FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, and the first match
        // in traversal order is tapped; with no match get(0) throws.
        ArrayList<View> botones = new ArrayList<>();
        raiz.findViewsWithText(botones, texto, View.FIND_VIEWS_WITH_TEXT);
        botones.get(0).performClick();
        esperar();
    }

    private static int imagen(ImageView vista) {
        // The resource id the drawable was created from, so an image can be compared with an
        // R.drawable value.
        return shadowOf(vista.getDrawable()).getCreatedFromResId();
    }

    private String bateria(int porcentaje, int anteriorTiempo, int tiempo) {
        // Stores the level, the previous reading and the latest reading, then sends the
        // "ActualizarDatos" broadcast that makes Principal read them again.
        contexto.getSharedPreferences("bateria", 0).edit().putInt("Porcentaje", porcentaje)
                .putInt("anteriorTiempo", anteriorTiempo).putInt("Tiempo", tiempo).commit();
        contexto.sendBroadcast(new Intent("ActualizarDatos"));
        esperar();
        return texto(principal.getWindow().getDecorView(), R.id.textTiempo);
    }

    @Test
    public void laPestanaDeBateriaMuestraLaLecturaGuardada() {
        // A voltage of 3870 must show as "3.9V", one decimal.
        contexto.getSharedPreferences("bateria", 0).edit().putInt("Temperatura", 0)
                .putInt("Voltaje", 3870).putString("Tecnologia", "NiMH").commit();
        // Each level is paired with the image expected for it, for example 15 with bat1 and 100
        // with bat6; the last pass leaves 100% on screen.
        int[] niveles = {5, 15, 30, 50, 65, 90, 100};
        int[] imagenes = {R.drawable.bat0, R.drawable.bat1, R.drawable.bat2, R.drawable.bat3,
                R.drawable.bat4, R.drawable.bat5, R.drawable.bat6};
        for (int i = 0; i < niveles.length; i++) {
            bateria(niveles[i], 0, 0);
            assertEquals(imagenes[i], imagen(principal.findViewById(R.id.imageBateria)));
        }
        View raiz = principal.getWindow().getDecorView();
        assertEquals("100%", texto(raiz, R.id.textPorcentaje));
        assertEquals("29°C", texto(raiz, R.id.textTemperatura));
        assertEquals("3.9V", texto(raiz, R.id.textVoltaje));
        assertEquals("NiMH", texto(raiz, R.id.textTecnologia));
    }

    @Test
    public void elTiempoRestanteSaleDeLasDosUltimasLecturasConSusTopes() {
        // In the first and third cases the previous reading is 0 or larger than the latest; the
        // fourth has a wide gap; the last repeats the second at 100%. The expected texts fix the
        // result in each case.
        assertEquals("06h:05m", bateria(60, 0, 1300));
        assertEquals("05h:00m", bateria(60, 1000, 1300));
        assertEquals("06h:04m", bateria(60, 2000, 1000));
        assertEquals("35h:40m", bateria(60, 1000, 3200));
        assertEquals("16h:20m", bateria(100, 1000, 1300));
    }

    private View fila(int lista, int posicion) {
        ListView listView = principal.findViewById(lista);
        // A null convertView builds a new row, as the list would when it first shows it.
        return listView.getAdapter().getView(posicion, null, listView);
    }

    /** A tap on a row's switch: the switch flips, then its click runs. */
    private void tocarInterruptor(View fila) {
        Switch interruptor = fila.findViewById(R.id.swActivar);
        interruptor.toggle();
        interruptor.performClick();
        esperar();
    }

    private void abrirFila(int lista, int posicion) {
        ListView listView = principal.findViewById(lista);
        // Uses the position as the item id as well.
        listView.performItemClick(fila(lista, posicion), posicion, posicion);
        esperar();
    }

    private boolean activado(String archivo) {
        return contexto.getSharedPreferences(archivo, 0).getBoolean("Activado", false);
    }

    /**
     * vibrar is the VIBRATE_WHEN_RINGING value, 0 or 1, and timbre is an AudioManager ringer mode.
     */
    private void comprobarDispositivo(int brillo, int tiempo, boolean wifi, int vibrar, int timbre, boolean bluetooth) {
        assertEquals(brillo, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(tiempo, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(wifi, ((WifiManager) contexto.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals(vibrar, Settings.System.getInt(contexto.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, -1));
        assertEquals(timbre, ((AudioManager) contexto.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals(bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void elInterruptorDeUnModoLoDejaComoUnicoActivoYLoAplica() {
        // Another mode starts out active, so the switch must leave Super Ahorro as the only active
        // one.
        contexto.getSharedPreferences("modos0", 0).edit().putBoolean("Activado", true).commit();
        tocarInterruptor(fila(R.id.listViewModos, 2));
        assertTrue(activado("modos2"));
        assertFalse(activado("modos0"));
        comprobarDispositivo(25, 15000, false, 0, AudioManager.RINGER_MODE_SILENT, false);

        // Switching Super Ahorro off again leaves these device values.
        tocarInterruptor(fila(R.id.listViewModos, 2));
        assertFalse(activado("modos2"));
        comprobarDispositivo(76, 600000, true, 1, AudioManager.RINGER_MODE_NORMAL, false);
    }

    @Test
    public void elDialogoDeUnModoLoMuestraActivaYEliminaSoloLosAgregados() {
        // Writes an added mode straight into slot 3, then rebuilds the list so it shows as row 3.
        contexto.getSharedPreferences("modos3", 0).edit().putBoolean("Ocupado", true)
                .putString("Nombre", "Noche").putInt("Brillo", 20).putInt("Tiempo", 60000)
                .putBoolean("Bluetooth", true).commit();
        principal.actualizarListaModos();
        abrirFila(R.id.listViewModos, 1);
        assertEquals("Activar modo Ahorro", texto(dialogo(), R.id.textoTitulo));
        assertEquals("30%", texto(dialogo(), R.id.textBrillo));
        assertEquals("30 seg", texto(dialogo(), R.id.textTiempo));
        assertEquals("No", texto(dialogo(), R.id.textWifi));
        // A seeded mode's dialog hides the neutral Eliminar button.
        assertEquals(View.GONE, dialogo().findViewById(R.id.botonNeutral).getVisibility());
        pulsar(dialogo(), R.id.botonNegativo);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        abrirFila(R.id.listViewModos, 3);
        assertEquals("Sí", texto(dialogo(), R.id.textBluetooth));
        pulsar(dialogo(), R.id.botonPositivo);
        assertTrue(activado("modos3"));
        // The stored brightness of 20 reaches the device as 51, 20*255/100.
        comprobarDispositivo(51, 60000, false, 0, AudioManager.RINGER_MODE_NORMAL, true);

        abrirFila(R.id.listViewModos, 3);
        assertEquals("Eliminar", texto(dialogo(), R.id.botonNeutral));
        // Eliminar frees the slot by clearing Ocupado, and the list goes back to the three seeded
        // modes.
        pulsar(dialogo(), R.id.botonNeutral);
        assertFalse(contexto.getSharedPreferences("modos3", 0).getBoolean("Ocupado", true));
        assertEquals("[General, Ahorro, Super Ahorro]", ArranqueTest.textos(principal, R.id.listViewModos));
    }

    @Test
    public void elInterruptorDeUnaAlarmaLaEnciendeYApaga() {
        tocarInterruptor(fila(R.id.listViewAlarmas, 1));
        assertTrue(activado("alarmas1"));
        tocarInterruptor(fila(R.id.listViewAlarmas, 1));
        assertFalse(activado("alarmas1"));
    }

    @Test
    public void elDialogoDeUnaAlarmaLaMuestraCambiaYEliminaSoloLasAgregadas() {
        abrirFila(R.id.listViewAlarmas, 0);
        assertEquals("Alarma Bateria Full", texto(dialogo(), R.id.textoTitulo));
        assertEquals("100%", texto(dialogo(), R.id.textPorcentaje));
        assertEquals("No", texto(dialogo(), R.id.textVibracion));
        assertEquals("Sí", texto(dialogo(), R.id.textCargando));
        assertEquals(View.GONE, dialogo().findViewById(R.id.botonNeutral).getVisibility());
        // The positive button reads "Activar" or "Desactivar" according to the alarm's current
        // state.
        assertEquals("Activar", texto(dialogo(), R.id.botonPositivo));
        pulsar(dialogo(), R.id.botonPositivo);
        assertTrue(activado("alarmas0"));

        abrirFila(R.id.listViewAlarmas, 0);
        assertEquals("Desactivar", texto(dialogo(), R.id.botonPositivo));
        pulsar(dialogo(), R.id.botonPositivo);
        assertFalse(activado("alarmas0"));

        // Writes an added alarm into slot 2 and rebuilds the list so it shows as row 2.
        contexto.getSharedPreferences("alarmas2", 0).edit().putBoolean("Ocupado", true)
                .putString("Nombre", "Media").commit();
        principal.actualizarListaAlarmas();
        abrirFila(R.id.listViewAlarmas, 2);
        pulsar(dialogo(), R.id.botonNeutral);
        assertFalse(contexto.getSharedPreferences("alarmas2", 0).getBoolean("Ocupado", true));
        assertEquals("[Bateria Full, Bateria Baja]", ArranqueTest.textos(principal, R.id.listViewAlarmas));
    }

    private void deslizar(TabHost tabHost, float desde, float hasta) {
        long inicio = SystemClock.uptimeMillis();
        // Sends the touch events straight to the tab host's listener: down at desde, a move to the
        // midpoint and up at hasta, all at y 200 and within 100 ms.
        View.OnTouchListener oyente = shadowOf((View) tabHost).getOnTouchListener();
        oyente.onTouch(tabHost, MotionEvent.obtain(inicio, inicio, MotionEvent.ACTION_DOWN, desde, 200, 0));
        oyente.onTouch(tabHost, MotionEvent.obtain(inicio, inicio + 50, MotionEvent.ACTION_MOVE, (desde + hasta) / 2, 200, 0));
        oyente.onTouch(tabHost, MotionEvent.obtain(inicio, inicio + 100, MotionEvent.ACTION_UP, hasta, 200, 0));
        esperar();
    }

    private void comprobarPestana(TabHost tabHost, int i, int fondo, int letra, int icono) {
        View pestana = tabHost.getTabWidget().getChildAt(i);
        // The selected tab has the secondary background, black text and the dark icon; the others
        // have the primary background, grey text and the white icon.
        assertEquals(principal.getResources().getColor(fondo),
                ((ColorDrawable) pestana.findViewById(R.id.layoutTab).getBackground()).getColor());
        assertEquals(letra, ((TextView) pestana.findViewById(R.id.textView)).getCurrentTextColor());
        assertEquals(icono, imagen(pestana.findViewById(R.id.imageView)));
    }

    @Test
    public void lasPestanasSeResaltanYUnDeslizamientoMueveUna() {
        TabHost tabHost = principal.findViewById(R.id.tabHost);
        comprobarPestana(tabHost, 0, R.color.secondary, 0xFF000000, R.drawable.bateria);
        // A swipe from left to right moves back one tab, so at tab 0 nothing changes.
        deslizar(tabHost, 20, 300);
        assertEquals(0, tabHost.getCurrentTab());

        tabHost.setCurrentTab(2);
        comprobarPestana(tabHost, 2, R.color.secondary, 0xFF000000, R.drawable.alarmas);
        comprobarPestana(tabHost, 0, R.color.primary, 0xFF888888, R.drawable.bateria_white);

        // A swipe from right to left moves forward one tab; at tab 3 a second one has no effect,
        // since tab 3 is the last.
        deslizar(tabHost, 300, 20);
        assertEquals(3, tabHost.getCurrentTab());
        deslizar(tabHost, 300, 20);
        assertEquals(3, tabHost.getCurrentTab());
        deslizar(tabHost, 20, 300);
        assertEquals(2, tabHost.getCurrentTab());
    }

    @Test
    public void compartirEnviaElMensajePorElSelector() {
        shadowOf(principal).clickMenuItem(R.id.compartir);
        Intent selector = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).startsWith(principal.getString(R.string.ahorra_su_energia)));
    }

    @Test
    public void laValoracionGuardaOpinionYEstrellasSoloAlAceptar() {
        shadowOf(principal).clickMenuItem(R.id.acerca);
        // The about dialog's positive button opens the rating dialog.
        pulsar(dialogo(), R.id.botonPositivo);
        ((TextView) dialogo().findViewById(R.id.editOpinion)).setText("Muy buena");
        ((RatingBar) dialogo().findViewById(R.id.ratingBar)).setRating(4);
        pulsar(dialogo(), R.id.botonPositivo);
        SharedPreferences p = contexto.getSharedPreferences("bateria", 0);
        assertEquals("Muy buena", p.getString("Opinion", null));
        assertEquals(4f, p.getFloat("Valor", 0), 0);

        // Reopening the rating shows the saved 4 stars; the new 1-star rating is dropped on
        // cancel.
        principal.valorar();
        esperar();
        assertEquals(4f, ((RatingBar) dialogo().findViewById(R.id.ratingBar)).getRating(), 0);
        ((RatingBar) dialogo().findViewById(R.id.ratingBar)).setRating(1);
        pulsar(dialogo(), R.id.botonNegativo);
        assertEquals(4f, p.getFloat("Valor", 0), 0);
    }
}
