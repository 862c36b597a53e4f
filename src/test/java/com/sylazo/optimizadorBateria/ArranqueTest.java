/*
 * Robolectric tests of startup. Presentacion must start Principal only after its own task ends,
 * and then finish. The first Principal seeds three modes and two alarms and records
 * PrimeraEjecucionV2 in "bateria", so a later start keeps what the user changed. Recreating
 * Principal keeps its lists. The static helper textos, which the other test classes also use,
 * reads a list's row texts.
 */
package com.sylazo.optimizadorBateria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void presentacionAbrePrincipalTrasSuTareaYSeCierra() throws Exception {
        Presentacion presentacion = Robolectric.buildActivity(Presentacion.class).setup().get();
        // Nothing is started right after setup; Principal comes only when the splash's task is
        // done.
        assertNull(shadowOf(presentacion).peekNextStartedActivity());

        // Waits up to 100 rounds of 100 ms, running the main looper each round, until the splash
        // finishes.
        for (int i = 0; i < 100 && !presentacion.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent siguiente = shadowOf(presentacion).getNextStartedActivity();
        assertEquals(Principal.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(presentacion.isFinishing());
    }

    @Test
    public void primeraEjecucionSiembraModosYAlarmasUnaSolaVez() {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        assertEquals("[General, Ahorro, Super Ahorro]", textos(principal, R.id.listViewModos));
        assertEquals("[Bateria Full, Bateria Baja]", textos(principal, R.id.listViewAlarmas));

        Context contexto = RuntimeEnvironment.getApplication();
        // Marks a seeded mode active and starts Principal again; the seeding must not run over it.
        contexto.getSharedPreferences("modos0", 0).edit().putBoolean("Activado", true).commit();
        Robolectric.buildActivity(Principal.class).setup();
        assertTrue(contexto.getSharedPreferences("modos0", 0).getBoolean("Activado", false));
        assertFalse(contexto.getSharedPreferences("bateria", 0).getBoolean("PrimeraEjecucionV2", true));
    }

    @Test
    public void girarLaPantallaRecreaPrincipalSinTerminarLaApp() {
        // recreate() tears down and rebuilds the activity, as a screen rotation does.
        Principal girada = Robolectric.buildActivity(Principal.class).setup().recreate().get();
        assertEquals("[General, Ahorro, Super Ahorro]", textos(girada, R.id.listViewModos));
    }

    /** The texts of a list's rows, as its adapter shows them. */
    static String textos(Principal principal, int lista) {
        ListView listView = principal.findViewById(lista);
        StringBuilder textos = new StringBuilder("[");
        // Each row is built with a null convertView and read from R.id.texto; for example, two
        // rows give "[A, B]" and an empty list gives "[]".
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            TextView texto = listView.getAdapter().getView(i, null, listView).findViewById(R.id.texto);
            textos.append(i == 0 ? "" : ", ").append(texto.getText());
        }
        return textos.append("]").toString();
    }
}
