package mx.vw.fwk.core.intf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * Utilerias genericas del framework.
 */
public interface SWFGeneric {

	/**
	 * Obtiene las llaves de un mapa.
	 * 
	 * @param map
	 * @return List - Las llaves
	 */
	static List<String> getKeys(Map<String, Object> map) {
		return new ArrayList<>(map.keySet());
	}

	/**
	 * Obtiene el mensaje en formato MIME como arreglo de bytes.
	 * 
	 * @param message
	 * @return byte[] - El mensaje, que se vuelve a leer con new MimeMessage(session, stream)
	 */
	static byte[] getStringToByteArray(MimeMessage message) throws IOException, MessagingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		return out.toByteArray();
	}
}
