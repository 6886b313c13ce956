/*
 * JPA entity for an outgoing mail that could not be sent, kept as its serialized MIME bytes with
 * the application id, a sent flag, and the times it was queued and sent.
 */
package mx.vw.fwk.core.db;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Correo pendiente de envio: el mensaje MIME que no se pudo enviar.
 */
@Entity
@Table(name = "FWK_CORREO_PEND")
public class FwkCorreoPend implements Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * Identity generation lets the database assign the key on insert.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	private Long appsId;
	private Boolean lEnviado;
	private Timestamp tsmensaje;
	/**
	 * Lob maps the whole MIME message to a large-object column.
	 */
	@Lob
	private byte[] bMensaje;
	private Timestamp tsEnviado;

	public void setAppsId(Long appsId) {
		this.appsId = appsId;
	}

	public void setLEnviado(Boolean lEnviado) {
		this.lEnviado = lEnviado;
	}

	public void setTsmensaje(Timestamp tsmensaje) {
		this.tsmensaje = tsmensaje;
	}

	public void setBMensaje(byte[] bMensaje) {
		this.bMensaje = bMensaje;
	}

	public void setTsEnviado(Timestamp tsEnviado) {
		this.tsEnviado = tsEnviado;
	}
}
