/*
 * Holds one running app's display data for ItemAdapterApp, plus a detener flag that starts false
 * and is set by the row's checkbox.
 */
package com.sylazo.optimizadorBateria;

import android.graphics.drawable.Drawable;

//Base de cada item de la lista
public class ItemsBaseApp {
	private String nombreApp;
	private String nombrePaquete;
	private Drawable icono;
	/**
	 * Percentage that ItemAdapterApp shows with one decimal and a percent sign.
	 */
	private double memoria;
	/**
	 * Kept on the item rather than the view, so the tick survives row recycling and scrolling.
	 */
	private boolean detener;
	
	
	public ItemsBaseApp(String nombreApp, String nombrePaquete, Drawable icono, double memoria){
		this.nombreApp = nombreApp;
		this.nombrePaquete = nombrePaquete;
		this.icono = icono;
		this.memoria = memoria;
		this.detener = false;
	}
	
	public String getNombreApp() {
		return nombreApp;
	}

	public void setNombreApp(String nombreApp) {
		this.nombreApp = nombreApp;
	}

	public String getNombrePaquete() {
		return nombrePaquete;
	}

	public void setNombrePaquete(String nombrePaquete) {
		this.nombrePaquete = nombrePaquete;
	}

	public Drawable getIcono() {
		return icono;
	}

	public void setIcono(Drawable icono) {
		this.icono = icono;
	}

	public double getMemoria() {
		return memoria;
	}

	public void setMemoria(double memoria) {
		this.memoria = memoria;
	}

	public boolean isDetener() {
		return detener;
	}

	public void setDetener(boolean detener) {
		this.detener = detener;
	}
}
