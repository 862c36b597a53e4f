/*
 * Binds running-app rows (name, package, icon, memory share), each with a checkbox that sets the
 * item's detener flag. Principal's force-stop button is shown as soon as one row is checked. It is
 * hidden only when unchecking leaves no item flagged, so the button follows the flags in the item
 * list rather than the visible rows.
 */
package com.sylazo.optimizadorBateria;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.CheckBox;

import java.util.List;

public class ItemAdapterApp extends BaseAdapter {
	private Context context;
	private List<ItemsBaseApp> items;
	private Principal principal;
	
	public ItemAdapterApp(Context context, List<ItemsBaseApp> items, Principal principal){
		this.context = context;
		this.items = items;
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
		View rowView = convertView;
		//Si el view no existe, se infla... pero si ya es creado se modifica
		if (rowView==null){
			//Dice al sistema cual es el layout de cada objeto
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_item_app, parent, false);
		}
				
		Typeface fuenteRegular = Typeface.createFromAsset(context.getAssets(), "fonts/regular2.otf");
		
		// Se ubica cada objeto
		TextView textoNombreApp = (TextView) rowView.findViewById(R.id.textoNombreApp);
		textoNombreApp.setTypeface(fuenteRegular);
		TextView textoNombrePaquete = (TextView) rowView.findViewById(R.id.textoNombrePaquete);
		textoNombrePaquete.setTypeface(fuenteRegular);
		TextView textoMemoria = (TextView) rowView.findViewById(R.id.textoMemoria);
		textoMemoria.setTypeface(fuenteRegular);

		ImageView imagenIcono = (ImageView) rowView.findViewById(R.id.imagenIcono);
		final CheckBox botonDesactivar = (CheckBox) rowView.findViewById(R.id.checkDesactivar);
		
		//Se obtiene la aplicacion de la fila
		final ItemsBaseApp item = items.get(position);
		
		textoNombreApp.setText(item.getNombreApp());
		textoNombrePaquete.setText(item.getNombrePaquete());
		// One decimal then a percent sign: 12.345 shows as "12.3%", with the decimal separator of
		// the default locale.
		textoMemoria.setText(String.format("%.1f", item.getMemoria())+"%");
		imagenIcono.setImageDrawable(item.getIcono());		
		
		botonDesactivar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//Cuando ningún check sea true, se desactiva el boton de cerrado forzado
				if (isChecked){
					item.setDetener(true);
					principal.mostrarBotonForzarDetencion(true);
				}else{
					item.setDetener(false);
					// Scans the whole list, including rows scrolled off screen; any item still
					// flagged keeps the button visible.
					for (int i=0; i<items.size(); i++){
						if (items.get(i).isDetener()) return;
					}
					principal.mostrarBotonForzarDetencion(false);
				}
			}
		});
	
		// Called after the new listener is attached, so if the recycled box's state differs, the
		// change is reported against this row's item, whose flag it already matches; called
		// before, it would reach the previous row's listener and item.
		botonDesactivar.setChecked(item.isDetener());	
		
		return rowView;
	}
	
}
