/*
 * Fills a list with mode and alarm rows, each with a name, an icon and a switch mirroring the
 * Activado flag in its own preference file ("modos" or "alarmas" plus the row's index). Turning a
 * mode on clears the flag of occupied mode slots, marks this one, and applies its stored
 * brightness, timeout, Wi-Fi, vibration, ringer and Bluetooth values through activarModo. Turning
 * it off applies fixed general values instead, and Principal then refreshes its mode list. Alarm
 * switches only write their own flag, which Dialogo clears when an alarm is dismissed.
 */
package com.sylazo.optimizadorBateria;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.Switch;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private Context context;
	private List<ItemsBase> items;
	private Window window;
	private Principal principal;
	
	public ItemAdapter(Context context, List<ItemsBase> items, Window window, Principal principal){
		this.context = context;
		this.items = items;
		this.window = window;
		this.principal = principal;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so each view in them is reset below for the new
		// item.
		View rowView = convertView;
		//Si el view no existe, se infla... pero si ya es creado se modifica
		if (rowView==null){
			//Dice al sistema cual es el layout de cada objeto
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}
		
		Typeface fuenteRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular2.otf");
		
		// Se ubica cada objeto
		//Para los switch, se debe verificar si el modo se encuentra activado o no
		TextView texto = (TextView) rowView.findViewById(R.id.texto);
		texto.setTypeface(fuenteRegular);
		final Switch swActivar = (Switch) rowView.findViewById(R.id.swActivar);
		ImageView imagenIndice = (ImageView) rowView.findViewById(R.id.imagenIndice);
		
		//Se verifica que tipo de fila es (modo o alarma) para conveniencia
		final ItemsBase item = items.get(position);
		// The first three modes and first two alarms take their name from string resources; higher
		// indices read the user-given name, or "Nombre" if none was stored.
		if (item.getTipo().equals("Modo")){	
			SharedPreferences p = context.getSharedPreferences("modos"+Integer.toString(item.getIndice()), Context.MODE_PRIVATE);
			switch (item.getIndice()){
			case 0:
				texto.setText(context.getResources().getString(R.string.modo_general));
				break;
			case 1:
				texto.setText(context.getResources().getString(R.string.modo_ahorro));
				break;
			case 2:
				texto.setText(context.getResources().getString(R.string.modo_superahorro));
				break;
			default:
				texto.setText(p.getString("Nombre", "Nombre"));
			}
			if (p.getBoolean("Activado", false)){
				swActivar.setChecked(true);
			}else{
				swActivar.setChecked(false);
			}
		}else{
			SharedPreferences p = context.getSharedPreferences("alarmas"+Integer.toString(item.getIndice()), Context.MODE_PRIVATE);
			switch (item.getIndice()){
			case 0:
				texto.setText(context.getResources().getString(R.string.alarma_bateriafull));
				break;
			case 1:
				texto.setText(context.getResources().getString(R.string.alarma_bateriabaja));
				break;
			default:
				texto.setText(p.getString("Nombre", "Nombre"));
			}
			if (p.getBoolean("Activado", false)){
				swActivar.setChecked(true);
			}else{
				swActivar.setChecked(false);
			}
		}
		
		// Image codes 0 to 2 select a mode picture, multiples of ten from 10 to 50 the first alarm
		// picture and from 60 to 100 the second; any other code sets no image.
		switch (item.getImagen()) {
			case 0:
				imagenIndice.setImageResource(R.drawable.modo0);
				break;
			case 1:
				imagenIndice.setImageResource(R.drawable.modo1);
				break;
			case 2:
				imagenIndice.setImageResource(R.drawable.modo2);
				break;
			case 10: case 20: case 30: case 40: case 50:
				imagenIndice.setImageResource(R.drawable.alarma1);
				break;
			case 60: case 70: case 80: case 90: case 100:
				imagenIndice.setImageResource(R.drawable.alarma2);
				break;
		}
		
		// Se programa para cada switch
		swActivar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Si es modo 
				if (item.getTipo().equals("Modo")) {
					// Si se activa, se desactivan todos los demas				
					SharedPreferences.Editor e;
					SharedPreferences p2;
	
					if (swActivar.isChecked()) {
						// Scans the mode slots "modos0" to "modos19" and clears Activado only
						// where Ocupado is set, before this mode is marked.
						for (int i = 0; i < 20; i++) {
							p2 = context.getSharedPreferences("modos" + Integer.toString(i), Context.MODE_PRIVATE);
							if (p2.getBoolean("Ocupado", false)) {
								e = p2.edit();
								e.putBoolean("Activado", false);
								e.commit();
							}
						}
						p2 = context.getSharedPreferences("modos" + Integer.toString(item.getIndice()), Context.MODE_PRIVATE);
						e = p2.edit();
						e.putBoolean("Activado", true);
						e.commit();
	
						// Se toman los valores del modo y se programa la activacion
						activarModo(p2.getInt("Brillo", 10), p2.getInt("Tiempo", 15000), p2.getBoolean("Wifi", false), p2.getBoolean("Vibracion", false), p2.getBoolean("Bluetooth", false), p2.getBoolean("Silencio", false));
					} else {
						p2 = context.getSharedPreferences("modos" + Integer.toString(item.getIndice()), Context.MODE_PRIVATE);
						e = p2.edit();
						e.putBoolean("Activado", false);
						e.commit();
	
						// Se programa el modo general
						activarModo(30, 600000, true, true, false, false);
					}
					
					// Runs after the preference writes so the refreshed list reads the new flags.
					principal.actualizarListaModos();
				} else {
					if (swActivar.isChecked()) {
						SharedPreferences p2 = context.getSharedPreferences("alarmas" + Integer.toString(item.getIndice()), Context.MODE_PRIVATE);
						SharedPreferences.Editor e = p2.edit();
						e.putBoolean("Activado", true);
						e.commit();
					} else {
						SharedPreferences p2 = context.getSharedPreferences("alarmas" + Integer.toString(item.getIndice()), Context.MODE_PRIVATE);
						SharedPreferences.Editor e = p2.edit();
						e.putBoolean("Activado", false);
						e.commit();
					}
				}
			}
		});

		return rowView;
	}
	
	/**
	 * brillo is a percentage: 10 gives a system value of 10*255/100 = 25 (integer division) and a
	 * window brightness of 0.10, so the current window changes at once as well as the stored
	 * setting.
	 */
	public void activarModo(int brillo, int tiempo, boolean wifi, boolean vibracion, boolean bluetooth, boolean silencio){
		//Brillo		
    	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brillo*255/100);
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = brillo/100f;
        window.setAttributes(layout);
		
		//Tiempo		
    	Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, tiempo);
		
		//WiFi
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	if (wifi) {
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.setWifiEnabled(false);
		}
		
		//Vibracion
    	if(vibracion){
    		Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 1);
    	}else{
    		Settings.System.putInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
    	}
    	
    	//Silencio
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	// When not silent the normal ringer is restored, so vibrate-only mode is never chosen
    	// here.
    	if (silencio) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
    	
    	//Bluetooth
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter.
		if (bluetoothAdapter == null)
			return;
		if (bluetooth) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
	}
}
