/*
 * JPA entity for one configuration parameter: a key and its value, scoped by application id and
 * admin id.
 */
package mx.vw.fwk.core.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Parametro del catalogo de configuracion, por aplicacion y admin.
 */
@Entity
@Table(name = "FWK_CAT_CONTENT")
public class FwkCatContent implements Serializable {
	private static final long serialVersionUID = 0L;

	@Id
	private Long id;
	private Long idAplicacion;
	private Long idAdmin;
	private String keyValue;
	/**
	 * The explicit name maps the column as VALOR rather than a default derived from the field
	 * name.
	 */
	@Column(name = "VALOR")
	private String value;

	public String getKeyValue() {
		return keyValue;
	}

	public String getValue() {
		return value;
	}
}
