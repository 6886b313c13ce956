package mx.vw.fwk.core.utiles;

import java.util.List;

/**
 * Utilerias generales.
 */
public final class UtilesGenerales {

	private UtilesGenerales() {
	}

	/**
	 * Revisa si una cadena es nula o vacia.
	 * 
	 * @param cadena
	 * @return boolean
	 */
	public static boolean isNullOrEmpty(String cadena) {
		return null == cadena || cadena.isEmpty();
	}

	/**
	 * Revisa si una lista es nula o vacia.
	 * 
	 * @param lista
	 * @return boolean
	 */
	public static boolean isNullOrEmpty(List<?> lista) {
		return null == lista || lista.isEmpty();
	}
}
