/*
 * Shows a form for a named device profile (brightness, screen timeout, Wi-Fi, vibration, Bluetooth
 * and silent mode) and, when saved, applies it to the phone at once. onCreate fills the two
 * spinners and styles the labels, then starts loading an interstitial ad that shows itself as soon
 * as it loads. activar checks the name, marks every stored profile inactive, writes the new one as
 * active into the first free SharedPreferences slot named "modos" plus an index, then calls
 * activarModo and closes. The slots are files with the keys Ocupado, Activado, Nombre and the
 * setting values.
 */
package com.sylazo.optimizadorBateria;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class AgregarModo extends Activity {

	// Variables de la interfaz grafica
	private EditText editNombre;
	/**
	 * Brightness choices from "10%" to "100%" in steps of 10; activar turns the chosen text into a
	 * number by stripping the percent sign.
	 */
	private Spinner spinnerBrillo;
	/**
	 * Screen timeout choices; activar reads only the selected position, not the text, to pick the
	 * milliseconds.
	 */
	private Spinner spinnerTiempo;
	private List<String> listaBrillo;
	private List<String> listaTiempo;
	private TextView textLabelBrillo;
	private TextView textLabelTiempo;
	private TextView textlabelWifi;
	private TextView textlabelVibracion;
	private TextView textLabelBluetooth;
	private TextView textLabelSilencio;
	private Switch swWifi;
	private Switch swBluetooth;
	private Switch swVibracion;
	private Switch swSilencio;
	/**
	 * Created in iniciarPublicidad and shown by displayInterstitial once its ad has loaded.
	 */
	private InterstitialAd interstitial;

	@Override
	/*
	 * Nombre: onCreate. Objetivos de la funcion: Inicializa en memoria cada
	 * uno de las clases nuevas que tengo en la interfaz grafica. Parametros de
	 * entrada: * Nombre del parametro: savedInstanceState * Objetivo del
	 * parametro: Guarda una instancia de los datos. Valor que devuelve: No
	 * devuelve
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agregar_modo);
		Typeface fuenteRegular = Typeface.createFromAsset(getAssets(),
				"fonts/regular2.otf");
		editNombre = (EditText) findViewById(R.id.editNombre);
		editNombre.setTypeface(fuenteRegular);
		swWifi = (Switch) findViewById(R.id.swWifi);
		swVibracion = (Switch) findViewById(R.id.swVibracion);
		swBluetooth = (Switch) findViewById(R.id.swBluetooth);
		swSilencio = (Switch) findViewById(R.id.swSilencio);
		TextView textTitulo = (TextView) findViewById(R.id.textTitulo);
		textTitulo.setTypeface(fuenteRegular, Typeface.BOLD);

		spinnerBrillo = (Spinner) findViewById(R.id.spinnerBrillo);
		listaBrillo = new ArrayList<String>();
		listaBrillo.add("10%");
		listaBrillo.add("20%");
		listaBrillo.add("30%");
		listaBrillo.add("40%");
		listaBrillo.add("50%");
		listaBrillo.add("60%");
		listaBrillo.add("70%");
		listaBrillo.add("80%");
		listaBrillo.add("90%");
		listaBrillo.add("100%");
		ArrayAdapter<String> adaptadorBrillo = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_view, listaBrillo);
		adaptadorBrillo
				.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		spinnerBrillo.setAdapter(adaptadorBrillo);
		spinnerTiempo = (Spinner) findViewById(R.id.spinnerTiempo);
		listaTiempo = new ArrayList<String>();
		// The order of these six labels must match the position switch in activar; a new label at
		// position 6 would fall through the switch and save a timeout of 0.
		listaTiempo.add("15 seg");
		listaTiempo.add("30 seg");
		listaTiempo.add("1 min");
		listaTiempo.add("2 min");
		listaTiempo.add("10 min");
		listaTiempo.add("30 min");
		ArrayAdapter<String> adaptadorTiempo = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_view, listaTiempo);
		adaptadorTiempo
				.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		spinnerTiempo.setAdapter(adaptadorTiempo);
		textLabelBrillo = (TextView) findViewById(R.id.textLabelBrillo);
		textLabelBrillo.setTypeface(fuenteRegular);
		textLabelTiempo = (TextView) findViewById(R.id.textLabelTiempo);
		textLabelTiempo.setTypeface(fuenteRegular);
		textlabelWifi = (TextView) findViewById(R.id.textLabelWifi);
		textlabelWifi.setTypeface(fuenteRegular);
		textlabelVibracion = (TextView) findViewById(R.id.textLabelVibracion);
		textlabelVibracion.setTypeface(fuenteRegular);
		textLabelBluetooth = (TextView) findViewById(R.id.textLabelBluetooth);
		textLabelBluetooth.setTypeface(fuenteRegular);
		textLabelSilencio = (TextView) findViewById(R.id.textLabelSilencio);
		textLabelSilencio.setTypeface(fuenteRegular);

		// Runs on every creation of the activity, so a recreated activity requests and shows a
		// fresh ad.
		iniciarPublicidad();
	}

	// Inicia la publicidad
	public void iniciarPublicidad() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// Loading finishes later, and the listener then shows the ad straight away instead of
		// waiting for a user action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

	}

	public void displayInterstitial() {
		// The guard makes a call before the ad has loaded do nothing rather than try to show an
		// empty ad.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	/*
	 * Nombre: onCreateOptionsMenu. Objetivos de la funcion: Permite crear las
	 * opciones en el menú. Parametros de entrada: * Nombre del parametro: menu
	 * * Objetivo del parametro: Interfaz del menu para crear las opciones.
	 * Valor que retorna: Retorna el menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_agregar_modo, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	/*
	 * Nombre: onOptionsItemSelected. Objetivos de la funcion: Permite manejar
	 * las opciones en el menú. Parametros de entrada: * Nombre del parametro:
	 * item * Objetivo del parametro: Interfaz del item del menun. Valor que
	 * retorna: Retorna la opcion del menu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// No menu item is handled here, so every selection gets the default behaviour.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	public void activar(View v) {

		// The empty check comes first, so a blank name never reaches the slot scans; only an
		// exactly empty string is refused, so a name of spaces passes.
		if (editNombre.getText().toString().equals("")) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			LayoutInflater inflater = this.getLayoutInflater();
			View dialogView = inflater.inflate(
					R.layout.activity_visualizar_mensaje, null);
			dialogBuilder.setView(dialogView);

			final AlertDialog alertDialog = dialogBuilder.create();
			TextView textoMensaje = (TextView) dialogView
					.findViewById(R.id.textoMensaje);
			Button botonPositivo = (Button) dialogView
					.findViewById(R.id.botonPositivo);
			textoMensaje.setText(getResources().getString(
					R.string.es_necesario_nombre_modo));
			botonPositivo.setText(getResources().getString(R.string.OK));
			botonPositivo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
			return;
		}

		// Checks all twenty slots for a taken name. A slot counts only if Ocupado is true, so a
		// free slot whose stored name or default "Nombre" happens to match is ignored; the
		// comparison is exact and case-sensitive, so "Noche" and "noche" can both exist.
		for (int i = 0; i < 20; i++) {
			SharedPreferences pref = getSharedPreferences("modos"
					+ Integer.toString(i), Context.MODE_PRIVATE);
			String nombre = pref.getString("Nombre", "Nombre");
			boolean Ocupado = pref.getBoolean("Ocupado", false);
			if (nombre.equals(editNombre.getText().toString()) && Ocupado) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						this);
				LayoutInflater inflater = this.getLayoutInflater();
				View dialogView = inflater.inflate(
						R.layout.activity_visualizar_mensaje, null);
				dialogBuilder.setView(dialogView);

				final AlertDialog alertDialog = dialogBuilder.create();
				TextView textoMensaje = (TextView) dialogView
						.findViewById(R.id.textoMensaje);
				Button botonPositivo = (Button) dialogView
						.findViewById(R.id.botonPositivo);
				textoMensaje.setText(getResources().getString(
						R.string.el_nombre_elegido));
				botonPositivo.setText(getResources().getString(R.string.OK));
				botonPositivo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				alertDialog.show();
				return;

			}
		}

		// Hacemos funcionales el nuevo modo solamente
		for (int i = 0; i < 20; i++) {
			// Each occupied profile gets Activado false before the new one is written with
			// Activado true, which leaves the new profile as the only active one. This runs only
			// after both validations pass, so a refused name changes nothing.
			SharedPreferences sharedPreferences = getSharedPreferences("modos"
					+ Integer.toString(i), Context.MODE_PRIVATE);
			if (sharedPreferences.getBoolean("Ocupado", false)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("Activado", false);
				editor.commit();
			}
		}

		// Obtengo los valores de las distintas propiedades
		String nombre = editNombre.getText().toString();

		// For example "70%" becomes "70" and then the int 70.
		int brillo = Integer.parseInt(spinnerBrillo.getSelectedItem()
				.toString().replace("%", ""));
		int tiempo = 0;
		// Maps position to milliseconds: 0 gives 15000, 1 gives 30000, 2 ("1 min") gives 60000, 3
		// gives 120000, 4 gives 600000 and 5 gives 1800000.
		switch (spinnerTiempo.getSelectedItemPosition()) {
		case 0:
			tiempo = 15000;
			break;
		case 1:
			tiempo = 30000;
			break;
		case 2:
			tiempo = 60000;
			break;
		case 3:
			tiempo = 120000;
			break;
		case 4:
			tiempo = 600000;
			break;
		case 5:
			tiempo = 1800000;
			break;
		}

		boolean wifi = swWifi.isChecked();
		boolean vibracion = swVibracion.isChecked();
		boolean bluetooth = swBluetooth.isChecked();
		boolean silencio = swSilencio.isChecked();

		// Primera posicion libre; si no queda ninguna se usa la posicion 20
		int posicionDisponible = 20;
		for (int i = 0; i < 20; i++) {
			SharedPreferences pref = getSharedPreferences("modos"
					+ Integer.toString(i), Context.MODE_PRIVATE);
			boolean Ocupado = pref.getBoolean("Ocupado", false);
			if (!Ocupado) {
				posicionDisponible = i;
				break;
			}
		}

		// The free slot found above receives the whole profile, overwriting whatever stale values
		// an unoccupied slot still held.
		SharedPreferences pref = getSharedPreferences("modos"
				+ Integer.toString(posicionDisponible), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("Ocupado", true);
		editor.putBoolean("Activado", true);
		editor.putString("Nombre", nombre);
		editor.putInt("Brillo", brillo);
		editor.putInt("Tiempo", tiempo);
		editor.putBoolean("Wifi", wifi);
		editor.putBoolean("Vibracion", vibracion);
		editor.putBoolean("Bluetooth", bluetooth);
		editor.putBoolean("Silencio", silencio);
		// commit writes synchronously, so the profile is stored before the settings are changed
		// and the activity closes.
		editor.commit();
		// Applies the values just read from the form rather than reading them back from the stored
		// slot.
		activarModo(brillo, tiempo, wifi, vibracion, bluetooth, silencio);
		// Closes the form and plays the same slide animation as cancelar.
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	/**
	 * Leaves without writing anything, so the stored profiles and their active flags stay as they
	 * were.
	 */
	public void cancelar(View v) {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	// Aplica la configuracion del modo al dispositivo

	@SuppressWarnings("deprecation")
	public void activarModo(int brillo, int tiempo, boolean wifi,
			boolean vibracion, boolean bluetooth, boolean silencio) {

		// Cambio el brillo
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, (255 * brillo) / 100);
		// The system setting written above uses a 0 to 255 scale, so 70% gives 255 * 70 / 100 =
		// 178 after integer division; the window's own brightness is a 0 to 1 float (0.7), set
		// here so the change is visible in this window straight away.
		WindowManager.LayoutParams layout = getWindow()
				.getAttributes();
		layout.screenBrightness = brillo / 100f;
		getWindow().setAttributes(layout);
		// Cambiamos el tiempo de inactividad
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, tiempo);
		// Wifi
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is set explicitly either way, so a profile with the switch off actively turns
		// Wi-Fi off.
		if (wifi) {
			wifiManager.setWifiEnabled(true);
		} else {
			wifiManager.setWifiEnabled(false);
		}

		// VIBRATE_WHEN_RINGING: 1 turns it on, 0 turns it off.
		if (vibracion) {
			Settings.System.putInt(getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 1);
		} else {
			Settings.System.putInt(getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 0);
		}

		// Any profile without silent mode sets the ringer to normal, which also replaces a
		// vibrate-only ringer mode that was on before.
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (silencio) {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A device without Bluetooth has no default adapter.
		if (mBluetoothAdapter == null)
			return;

		// Bluetooth is handled last because the null check above returns early; moving it before
		// the other steps would skip them on devices without an adapter.
		if (bluetooth) {
			mBluetoothAdapter.enable();
		} else {
			mBluetoothAdapter.disable();
		}
	}

}
