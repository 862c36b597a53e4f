package com.sylazo.optimizadorBateria;

//Base de cada item de la lista de modos y alarmas
public class ItemsBase {
	/**
	 * "Modo" for a mode row; any other value is an alarm row.
	 */
	private String tipo;
	/**
	 * The image code that ItemAdapter maps to an icon.
	 */
	private int imagen;
	/**
	 * The slot of the row, the N of "modosN" or "alarmasN".
	 */
	private int indice;
	
	
	public ItemsBase(String tipo, int imagen, int indice){
		this.tipo = tipo;
		this.imagen = imagen;
		this.indice = indice;
	}
	
	public String getTipo() {
		return tipo;
	}

	public int getImagen() {
		return imagen;
	}

	public int getIndice() {
		return indice;
	}
}
