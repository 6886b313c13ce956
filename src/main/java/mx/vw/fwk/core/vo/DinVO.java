package mx.vw.fwk.core.vo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objeto dinamico: mapa de llave - valor.
 */
public class DinVO extends HashMap<String, Object> {
	private static final long serialVersionUID = 0L;

	/**
	 * Obtiene el valor como texto.
	 * 
	 * @param key
	 * @return String - null si no hay valor
	 */
	public String getString(String key) {
		Object value = get(key);
		return null != value ? value.toString() : null;
	}

	/**
	 * Obtiene el valor como Long.
	 * 
	 * @param key
	 * @return Long - null si no hay valor
	 */
	public Long getLong(String key) {
		Object value = get(key);
		return null != value ? Long.valueOf(value.toString()) : null;
	}

	/**
	 * Obtiene el valor como lista.
	 * 
	 * @param key
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getList(String key) {
		return (List<Object>) get(key);
	}

	/**
	 * Obtiene el valor como mapa.
	 * 
	 * @param key
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getHashMap(String key) {
		return (Map<String, Object>) get(key);
	}
}
