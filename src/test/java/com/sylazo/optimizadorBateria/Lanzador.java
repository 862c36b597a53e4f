package com.sylazo.optimizadorBateria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, and does the host's part and no more: it
 * launches Presentacion, lets the splash's own task run, starts what Presentacion and Principal
 * asked for, and delivers one sticky battery-changed broadcast taken from -D properties (nivel,
 * estado, temperatura, voltaje, tecnologia). Then it prints the texts that Principal shows and
 * writes target/principal.png. Run it with: mvn test -Dtest=Lanzador -Dnivel=57
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lanzador {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Principal principal = Robolectric.buildActivity(Principal.class, abrirPresentacion(app)).setup().get();
        Intent servicio = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ServicioBateria.class, servicio).create().startCommand(0, 1);

        Intent bateria = new Intent(Intent.ACTION_BATTERY_CHANGED);
        bateria.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("nivel", 57));
        bateria.putExtra(BatteryManager.EXTRA_STATUS, Integer.getInteger("estado", BatteryManager.BATTERY_STATUS_DISCHARGING));
        bateria.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperatura", 287));
        bateria.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltaje", 4123));
        bateria.putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("tecnologia", "Li-ion"));
        app.sendStickyBroadcast(bateria);
        shadowOf(Looper.getMainLooper()).idle();

        View raiz = principal.getWindow().getDecorView();
        imprimirTextos(raiz);
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/principal.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Captura: target/principal.png");
    }

    /**
     * Launches Presentacion as the launcher does, waits for its own 3-second task and returns the
     * intent it started.
     */
    private static Intent abrirPresentacion(Application app) throws InterruptedException {
        Intent lanzar = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Presentacion.class);
        Presentacion presentacion = Robolectric.buildActivity(Presentacion.class, lanzar).setup().get();
        for (int i = 0; i < 100 && !presentacion.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(presentacion).getNextStartedActivity();
    }

    private static void imprimirTextos(View vista) {
        if (!vista.isShown()) return;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
