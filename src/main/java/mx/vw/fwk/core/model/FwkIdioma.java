package mx.vw.fwk.core.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Idioma (lenguaje y pais); uno de ellos es el predeterminado.
 */
@Entity
@Table(name = "FWK_IDIOMA")
public class FwkIdioma implements Serializable {
	private static final long serialVersionUID = 0L;

	@Id
	private Long id;
	private String langCode;
	private String countryCode;
	private Boolean predeterminado;
}
