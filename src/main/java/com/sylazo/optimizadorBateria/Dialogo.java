/*
 * Full-screen alarm: reads the triggered alarm's stored settings, loops the default notification
 * sound, optionally vibrates, lifts the keyguard and wakes the screen, then shows a dialog that
 * cannot be cancelled. Its OK button silences everything and opens a second dialog that can switch
 * the alarm off by clearing its Activado flag, the same flag ItemAdapter reads for the alarm row's
 * switch.
 */
package com.sylazo.optimizadorBateria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;

public class Dialogo extends Activity {
	private PowerManager.WakeLock screenLock;
	private MediaPlayer mp;
	private KeyguardManager.KeyguardLock kl;
	private String nombre;
	private int alarma;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Se trae el ID de la alarma activada
		Bundle extras = getIntent().getExtras();
		// The integer extra picks the preference file: alarm 2 reads "alarmas2", and a missing
		// extra falls back to "alarmas0".
		alarma = extras.getInt("Alarma", 0);
		
		SharedPreferences p = getSharedPreferences("alarmas"+Integer.toString(alarma), MODE_PRIVATE);
		nombre = p.getString("Nombre", "Nombre");
		boolean vibracion = p.getBoolean("Vibracion", false);
		
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mp = MediaPlayer.create(getApplicationContext(), notification);
		// Loops until the OK handler in cerrarAlarma stops and releases the player.
		mp.setLooping(true);
		mp.start();
		
		//Vibrar o no
		if (vibracion) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
		}

		// Se desactiva el bloqueo del teclado
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("MyKeyguardLock");
		kl.disableKeyguard();

		// Se obtiene el bloqueo de la pantalla
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Bright screen lock that also turns the screen on when acquired; it is held until OK is
		// pressed.
		screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		screenLock.acquire();
		
		cerrarAlarma();
	}

	@Override
	protected void onDestroy() {
		// The keyguard that onCreate disabled comes back once the alarm screen is gone.
		kl.reenableKeyguard();
		super.onDestroy();
	}
	
	public void cerrarAlarma() {
		// setCancelable(false) means back or an outside tap cannot dismiss it, so the sound and
		// wake lock are only released through OK.
		new AlertDialog.Builder(Dialogo.this).setTitle("Alarma "+nombre)
		.setIcon(R.drawable.icono_min).setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mp.stop();
				mp.release();
				screenLock.release();
				verificarAlarma();
			}
		}).show();
		
	}
	
	public void verificarAlarma() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Alarma "+nombre);
        dialogBuilder.setIcon(R.drawable.icono_min);
        dialogBuilder.setMessage("\u00bfDesea Apagar la Alarma?");
        // Leaves Activado untouched, so the alarm stays enabled.
        dialogBuilder.setNeutralButton("Recordar Mas Tarde", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		        finish();
			}
        });
        // Up to ICE_CREAM_SANDWICH "Si" is bound as the positive button and "No" as the negative;
        // on later versions the two roles are swapped, while each label keeps the same action.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	dialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences p2 = getSharedPreferences("alarmas" + Integer.toString(alarma), MODE_PRIVATE);
					SharedPreferences.Editor e = p2.edit();
					e.putBoolean("Activado", false);
					// commit writes synchronously before finish closes the activity.
					e.commit();
			        finish();
				}
        	});
        	
            dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
			        finish();
				}
            });
        }else{
        	dialogBuilder.setNegativeButton("Si", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences p2 = getSharedPreferences("alarmas" + Integer.toString(alarma), MODE_PRIVATE);
					SharedPreferences.Editor e = p2.edit();
					e.putBoolean("Activado", false);
					e.commit();
			        finish();
				}
        	});
        	
            dialogBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
			        finish();
				}
            });
        }

        // Remember, create doesn't show the dialog
        AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
	}
	
}
