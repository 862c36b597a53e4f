/*
 * Robolectric tests for Principal's apps tab and its Optimizar flow, with
 * ActivityManagerDelDispositivo as the ActivityManager shadow. Before each test three packages are
 * installed, five processes are set as running, and pid 100 gets a known memory share; then
 * Principal is paused and resumed so that it reads this state. The tests check which processes
 * become rows and what each row shows. They also check that the stop button follows the checkboxes
 * and opens the details screen of each checked app, and that one Optimizar proposes settings,
 * applies them and then refuses a second run.
 */
package com.sylazo.optimizadorBateria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.rey.material.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityManagerDelDispositivo.class)
public class AppsTest {
    private final Context contexto = RuntimeEnvironment.getApplication();
    private Principal principal;
    private ListView apps;

    /**
     * Installs a package whose label, read as nonLocalizedLabel, and source path the row can show.
     */
    private void instalar(String paquete, String nombre, String ruta) {
        PackageInfo paqueteInfo = new PackageInfo();
        paqueteInfo.packageName = paquete;
        paqueteInfo.applicationInfo = new ApplicationInfo();
        paqueteInfo.applicationInfo.packageName = paquete;
        paqueteInfo.applicationInfo.nonLocalizedLabel = nombre;
        paqueteInfo.applicationInfo.sourceDir = ruta;
        shadowOf(contexto.getPackageManager()).installPackage(paqueteInfo);
    }

    @Before
    public void dispositivoConAppsCorriendo() {
        instalar("com.juego", "Juego", "/data/app/com.juego/base.apk");
        instalar("com.sistema", "Sistema", "/system/app/Sistema/Sistema.apk");
        instalar("com.android.systemui", "System UI", "/system/app/SystemUI/SystemUI.apk");
        // Pids run from 100 in the order of nombres: com.juego is 100, com.sistema 101, System UI
        // 102, this app 103, and the package that is not installed 104.
        List<ActivityManager.RunningAppProcessInfo> procesos = new ArrayList<>();
        // Of these five names only com.juego and com.sistema become rows, as the first test
        // expects.
        String[] nombres = {"com.juego", "com.sistema", "com.android.systemui", contexto.getPackageName(), "com.desconocido"};
        for (int i = 0; i < nombres.length; i++) {
            procesos.add(new ActivityManager.RunningAppProcessInfo(nombres[i], 100 + i, null));
        }
        ActivityManager manager = (ActivityManager) contexto.getSystemService(Context.ACTIVITY_SERVICE);
        // shadowOf returns the ActivityManagerDelDispositivo shadow here, because @Config put it
        // in place.
        shadowOf(manager).setProcesses(procesos);

        // Principal is built first because getTotalMemory is its own method, and the share must be
        // computed from it.
        ActivityController<Principal> controlador = Robolectric.buildActivity(Principal.class).setup();
        principal = controlador.get();
        // 2.5% of the memory that Principal reads, so that its share is known.
        long memoriaTotal = principal.getTotalMemory() / 1000;
        // Example: a total of 2,000,000,000 gives memoriaTotal 2,000,000, and pid 100 then gets
        // 50,000, which is 25/1000 of it.
        ActivityManagerDelDispositivo.pssPorPid.put(100, (int) (memoriaTotal * 25 / 1000));
        // Pausing and resuming makes Principal read the processes and memory again, now with pid
        // 100's share in place.
        controlador.pause().resume();
        apps = principal.findViewById(R.id.listViewApps);
    }

    private View fila(int posicion) {
        // A null convertView builds a new row each time, so checked state that survives between
        // calls is kept outside the view.
        return apps.getAdapter().getView(posicion, null, apps);
    }

    private static void marcar(View fila) {
        ((CheckBox) fila.findViewById(R.id.checkDesactivar)).performClick();
    }

    private int visibilidadBoton() {
        return principal.findViewById(R.id.botonForzarDetencion).getVisibility();
    }

    @Test
    public void laPestanaDeAppsListaLasQueCorrenYMarcarMuestraElBoton() {
        // Two rows come from the five processes: com.juego and com.sistema.
        assertEquals(2, apps.getAdapter().getCount());
        View juego = fila(0);
        assertEquals("Juego", PrincipalTest.texto(juego, R.id.textoNombreApp));
        assertEquals("com.juego", PrincipalTest.texto(juego, R.id.textoNombrePaquete));
        // The pid-100 share from the setup is shown with one decimal.
        assertEquals("2.5%", PrincipalTest.texto(juego, R.id.textoMemoria));
        assertNotNull(((ImageView) juego.findViewById(R.id.imagenIcono)).getDrawable());
        assertEquals("com.sistema", PrincipalTest.texto(fila(1), R.id.textoNombrePaquete));
        // With nothing checked the stop button stays hidden.
        assertEquals(View.GONE, visibilidadBoton());

        View sistema = fila(1);
        // The button stays shown while at least one row is checked and hides once the last one is
        // unchecked.
        marcar(juego);
        marcar(sistema);
        assertEquals(View.VISIBLE, visibilidadBoton());
        marcar(juego);
        assertEquals(View.VISIBLE, visibilidadBoton());
        marcar(sistema);
        assertEquals(View.GONE, visibilidadBoton());
    }

    @Test
    public void forzarDetencionAbreLosDetallesDeCadaAppMarcada() {
        marcar(fila(0));
        marcar(fila(1));
        PrincipalTest.pulsar(principal.getWindow().getDecorView(), R.id.botonForzarDetencion);
        Set<String> abiertos = new HashSet<>();
        // Drains every started activity; the order is not checked, so the intents go into a set.
        for (Intent detalles; (detalles = shadowOf(principal).getNextStartedActivity()) != null; ) {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detalles.getAction());
            abiertos.add(detalles.getDataString());
        }
        assertEquals(new HashSet<>(Arrays.asList("package:com.juego", "package:com.sistema")), abiertos);
        // A toast is also shown when the details screens open.
        assertNotNull(ShadowToast.getLatestToast());
    }

    private void optimizar() {
        PrincipalTest.pulsar(principal.findViewById(R.id.tab1), "Optimizar");
    }

    @Test
    public void optimizarProponeAplicaYDetieneLasAppsUnaSolaVez() throws Exception {
        // A stored level of 15% is loaded before Optimizar so that its proposal is based on that
        // level.
        contexto.getSharedPreferences("bateria", 0).edit().putInt("Porcentaje", 15).commit();
        principal.actualizarBateria();
        // Brightness 200, a 10-minute timeout, and Wi-Fi and Bluetooth on give Optimizar something
        // to lower or turn off.
        Settings.System.putInt(contexto.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(contexto.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        WifiManager wifi = (WifiManager) contexto.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();

        optimizar();
        View dialogo = PrincipalTest.dialogo();
        // The dialog counts one active app, while the apps tab lists two.
        assertEquals("Aplicaciones activas (1)", PrincipalTest.texto(dialogo, R.id.textAppsActivas));
        assertEquals(1, ((LinearLayout) dialogo.findViewById(R.id.layoutApps)).getChildCount());
        assertEquals("30%", PrincipalTest.texto(dialogo, R.id.textBrillo));
        assertEquals("30 seg", PrincipalTest.texto(dialogo, R.id.textTiempo));
        assertEquals("Apagar", PrincipalTest.texto(dialogo, R.id.textWifi));
        assertEquals("Apagar", PrincipalTest.texto(dialogo, R.id.textBluetooth));
        // Accepting applies the proposal: 30% becomes brightness 76 (30*255/100 rounded down), and
        // the timeout becomes 30000 ms.
        PrincipalTest.pulsar(dialogo, R.id.botonPositivo);
        assertEquals(76, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(30000, Settings.System.getInt(contexto.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // The result arrives later, so this waits up to 100 rounds of 100 ms, running the main
        // looper each round, until a dialog with textoMensaje is shown.
        for (int i = 0; i < 100 && PrincipalTest.dialogo().findViewById(R.id.textoMensaje) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        dialogo = PrincipalTest.dialogo();
        assertEquals(principal.getString(R.string.se_optimizo_en_un) + " 2%. "
                + principal.getString(R.string.existen_aplicaciones_que_deben), PrincipalTest.texto(dialogo, R.id.textoMensaje));
        // After the stop the apps list has one row left.
        assertEquals(1, apps.getAdapter().getCount());
        // Accepting the result switches to tab 3, the apps tab.
        PrincipalTest.pulsar(dialogo, R.id.botonPositivo);
        TabHost tabHost = principal.findViewById(R.id.tabHost);
        assertEquals(3, tabHost.getCurrentTab());

        // A second Optimizar only shows the limit message, and accepting it moves to tab 1.
        optimizar();
        assertEquals(principal.getString(R.string.limite_optimizar), PrincipalTest.texto(PrincipalTest.dialogo(), R.id.textoMensaje));
        PrincipalTest.pulsar(PrincipalTest.dialogo(), R.id.botonPositivo);
        assertEquals(1, tabHost.getCurrentTab());
    }
}
