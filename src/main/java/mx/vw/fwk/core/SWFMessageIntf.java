package mx.vw.fwk.core;

/**
 * Textos de los mensajes de bitacora del framework.
 */
public interface SWFMessageIntf {

	/**
	 * Obtiene el texto de un mensaje.
	 * 
	 * @param code        - Clave del mensaje (MAIL_001 ...)
	 * @param langCode    - Idioma
	 * @param countryCode - Pais
	 * @return String - El texto, o null si la clave no existe
	 */
	String getErrorMessage(String code, String langCode, String countryCode);
}
