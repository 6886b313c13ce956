/*
 * Looks up framework message texts by key in the fwkMensajes bundle, localized by language and
 * country.
 */
package mx.vw.fwk.core;

import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.ejb.Stateless;

/**
 * Lee los textos de los mensajes del archivo de recursos fwkMensajes.
 */
@Stateless
public class SWFMessage implements SWFMessageIntf {
	private static final String BUNDLE = "fwkMensajes";

	@Override
	public String getErrorMessage(String code, String langCode, String countryCode) {
		// Null codes become empty strings, because the Locale constructor rejects null.
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE,
				new Locale(Objects.toString(langCode, ""), Objects.toString(countryCode, "")));
		return bundle.containsKey(code) ? bundle.getString(code) : null;
	}
}
