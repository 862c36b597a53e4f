package com.sylazo.optimizadorBateria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

/**
 * Screen that saves a new battery alarm into one of twenty preference files, "alarmas0" to
 * "alarmas19". Each file is one slot, holding the keys Ocupado, Activado, Nombre, Porcentaje,
 * Vibracion and Cargando.
 */
public class AgregarAlarma extends Activity {

	// Variables de la interfaz grafica
	private EditText editNombre;
	private Spinner spinnerPorcentaje;
	private List<String> listaPorcentaje;
	private TextView textLabelNivel;
	private TextView textLabelVibracion;
	private TextView textlabelCargando;
	private Switch swVibracion;
	private Switch swCargando;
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
		setContentView(R.layout.activity_agregar_alarma);
		Typeface fuenteRegular = Typeface.createFromAsset(getAssets(),
				"fonts/regular2.otf");
		editNombre = (EditText) findViewById(R.id.editNombre);
		editNombre.setTypeface(fuenteRegular);
		swVibracion = (Switch) findViewById(R.id.swVibracion);
		swCargando = (Switch) findViewById(R.id.swCargando);
		TextView textTitulo = (TextView) findViewById(R.id.textTitulo);
		textTitulo.setTypeface(fuenteRegular, Typeface.BOLD);

		spinnerPorcentaje = (Spinner) findViewById(R.id.spinnerPorcentaje);
		listaPorcentaje = new ArrayList<String>();
		listaPorcentaje.add("10%");
		listaPorcentaje.add("20%");
		listaPorcentaje.add("30%");
		listaPorcentaje.add("40%");
		listaPorcentaje.add("50%");
		listaPorcentaje.add("60%");
		listaPorcentaje.add("70%");
		listaPorcentaje.add("80%");
		listaPorcentaje.add("90%");
		listaPorcentaje.add("100%");
		ArrayAdapter<String> adaptadorPorcentaje = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_view, listaPorcentaje);
		adaptadorPorcentaje
				.setDropDownViewResource(R.layout.custom_spinner_dropdown);
		spinnerPorcentaje.setAdapter(adaptadorPorcentaje);
		textLabelNivel = (TextView) findViewById(R.id.textLabelNivel);
		textLabelNivel.setTypeface(fuenteRegular);
		textLabelVibracion = (TextView) findViewById(R.id.textLabelVibracion);
		textLabelVibracion.setTypeface(fuenteRegular);
		textlabelCargando = (TextView) findViewById(R.id.textLabelCargando);
		textlabelCargando.setTypeface(fuenteRegular);
		iniciarPublicidad();
	}

	public void iniciarPublicidad() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// The interstitial is shown on top of this screen as soon as it finishes loading.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});

	}

	public void displayInterstitial() {
		// show is only called once the ad reports it is loaded.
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
		getMenuInflater().inflate(R.menu.menu_agregar_alarma, menu);
		return true;
	}

	@Override
	/*
	 * Nombre: onOptionsItemSelected. Objetivos de la funcion: Permite manejar
	 * las opciones en el menú. Parametros de entrada: * Nombre del parametro:
	 * item * Objetivo del parametro: Interfaz del item del menu. Valor que
	 * retorna: Retorna la opcion del menu.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Click handler for the save button; v is not used. It shows a dialog and returns without
	 * saving if the name is taken or empty.
	 */
	public void activar(View v) {

		// Si no queda ninguna posicion libre se usa la posicion 20
		int posicionDisponible = 20;
		for (int i = 0; i < 20; i++) {
			SharedPreferences pref = getSharedPreferences(
					"alarmas" + Integer.toString(i), Context.MODE_PRIVATE);
			String nombre = pref.getString("Nombre", "Nombre");
			boolean Ocupado = pref.getBoolean("Ocupado", false);
			// Only occupied slots count as duplicates. A freed slot may still hold an old name and
			// is ignored. The comparison is exact and case sensitive.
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

		// The duplicate scan runs before this empty-name check. An empty name still ends here
		// because no alarm is ever saved with an empty name.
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
					R.string.es_necesario_nombre_alarma));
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

		// Obtengo los valores de las distintas propiedades
		String nombre = editNombre.getText().toString();
		// The spinner labels run from "10%" to "100%". Removing "%" leaves an integer from 10 to
		// 100, so "30%" becomes 30. Any new label must still parse once "%" is removed.
		int porcentaje = Integer.parseInt(spinnerPorcentaje.getSelectedItem()
				.toString().replace("%", ""));
		boolean vibrar = swVibracion.isChecked();
		boolean cargando = swCargando.isChecked();

		// Primera posicion libre
		for (int i = 0; i < 20; i++) {

			SharedPreferences pref = getSharedPreferences("alarmas"
					+ Integer.toString(i), Context.MODE_PRIVATE);
			boolean Ocupado = pref.getBoolean("Ocupado", false);
			if (!Ocupado) {
				posicionDisponible = i;
				break;
			}
		}

		// If all twenty slots are occupied, posicionDisponible stays 20. The alarm is then written
		// to "alarmas20", a file that neither loop in this method ever reads.
		SharedPreferences pref = getSharedPreferences("alarmas"
				+ Integer.toString(posicionDisponible), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("Ocupado", true);
		editor.putBoolean("Activado", true);
		editor.putString("Nombre", nombre);
		editor.putInt("Porcentaje", porcentaje);
		editor.putBoolean("Vibracion", vibrar);
		editor.putBoolean("Cargando", cargando);

		// commit writes synchronously, so the slot is already stored when finish returns to the
		// previous screen.
		editor.commit();
		finish();
		// Applies the slide animation to the finish just requested.
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public void cancelar(View v) {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

}
