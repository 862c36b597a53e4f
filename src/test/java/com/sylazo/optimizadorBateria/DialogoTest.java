/*
 * Robolectric tests of Dialogo, the screen shown when an alarm goes off, opened with the alarm's
 * slot in the "Alarma" extra. Before each test, ShadowMediaPlayer is given the notification sound
 * and a listener that keeps the player Dialogo creates. Once open, Dialogo must play that sound in
 * a loop, vibrate only if the alarm's file asks for it, hold a wake lock and keep the keyguard
 * off. The first dialog's positive button must stop all of this and ask whether to turn the alarm
 * off. There the negative button clears Activado, while the other two buttons close the screen and
 * leave the alarm on.
 */
package com.sylazo.optimizadorBateria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DialogoTest {
    private final Context contexto = RuntimeEnvironment.getApplication();
    private MediaPlayer sonido;
    private ActivityController<Dialogo> controlador;

    @Before
    public void registrarSonidoDeNotificacion() {
        // The device's notification sound is the host's part.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(contexto,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the player Dialogo creates in sonido; the tests read its state from there.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sonido = player);
    }

    private Dialogo abrir(int alarma, boolean vibracion) {
        // Writes the slot's file as a taken, active alarm named "Prueba", with vibration as asked.
        contexto.getSharedPreferences("alarmas" + alarma, 0).edit().putBoolean("Ocupado", true)
                .putBoolean("Activado", true).putString("Nombre", "Prueba")
                .putBoolean("Vibracion", vibracion).commit();
        Intent intent = new Intent(contexto, Dialogo.class).putExtra("Alarma", alarma);
        controlador = Robolectric.buildActivity(Dialogo.class, intent).setup();
        return controlador.get();
    }

    private boolean bloqueoDelTeclado() {
        KeyguardManager km = (KeyguardManager) contexto.getSystemService(Context.KEYGUARD_SERVICE);
        // Reads the keyguard state as the shadow reports it: false while Dialogo keeps the
        // keyguard off, true again after it is destroyed.
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(km.newKeyguardLock("prueba"))).isEnabled();
    }

    private static void pulsar(int boton) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(boton).performClick();
        // Runs the main looper after the click so the button's work and any dialog it opens have
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void suenaVibraDespiertaYSiApagaLaAlarma() {
        Dialogo dialogo = abrir(3, true);
        assertTrue(sonido.isPlaying());
        assertTrue(sonido.isLooping());
        assertTrue(shadowOf((Vibrator) contexto.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        PowerManager.WakeLock bloqueo = ShadowPowerManager.getLatestWakeLock();
        assertTrue(bloqueo.isHeld());
        assertFalse(bloqueoDelTeclado());

        pulsar(DialogInterface.BUTTON_POSITIVE);
        // State END means the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonido).getState());
        assertFalse(bloqueo.isHeld());
        AlertDialog pregunta = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("\u00bfDesea Apagar la Alarma?",
                ((TextView) pregunta.findViewById(android.R.id.message)).getText().toString());

        // Negative in the question dialog turns the alarm off; the test then destroys the activity
        // to check the keyguard returns.
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(contexto.getSharedPreferences("alarmas3", 0).getBoolean("Activado", true));
        assertTrue(dialogo.isFinishing());
        controlador.destroy();
        assertTrue(bloqueoDelTeclado());
    }

    @Test
    public void noYRecordarMasTardeCierranSinApagarla() {
        // Runs once for positive and once for neutral in the question dialog, each time on a new
        // Dialogo for slot 5.
        for (int boton : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Dialogo dialogo = abrir(5, false);
            // Vibracion is false here, so the device must not vibrate.
            assertFalse(shadowOf((Vibrator) contexto.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
            pulsar(DialogInterface.BUTTON_POSITIVE);
            pulsar(boton);
            assertTrue(contexto.getSharedPreferences("alarmas5", 0).getBoolean("Activado", false));
            assertTrue(dialogo.isFinishing());
        }
    }

    @Test
    public void atrasNoCierraLaAlarmaQueSuena() {
        abrir(4, false);
        AlertDialog alarma = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Back must not close a ringing alarm: the dialog, the sound and the wake lock all stay.
        alarma.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarma.isShowing());
        assertTrue(sonido.isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonido).getState());
    }
}
