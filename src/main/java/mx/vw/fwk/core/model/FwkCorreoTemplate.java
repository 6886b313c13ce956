/*
 * JPA entity for a mail template identified by a number and a language, holding recipients,
 * subject, body, attachments and images as plain strings. It exposes only getters, so rows are not
 * changed through this class.
 */
package mx.vw.fwk.core.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Plantilla de correo por numero e idioma. Los destinatarios, adjuntos e imagenes se separan con
 * ",".
 */
@Entity
@Table(name = "FWK_CORREO_TEMPLATE")
public class FwkCorreoTemplate implements Serializable {
	private static final long serialVersionUID = 0L;

	@Id
	private Long id;
	private Long numero;
	/**
	 * Each template points at one FwkIdioma, so one template number can have a row for each
	 * language.
	 */
	@ManyToOne
	private FwkIdioma idioma;
	private String mailTO;
	private String mailCC;
	private String mailBCC;
	private String mailSubject;
	private String mailBody;
	private String mailAttach;
	private String mailImages;

	public String getMailTO() {
		return mailTO;
	}

	public String getMailCC() {
		return mailCC;
	}

	public String getMailBCC() {
		return mailBCC;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public String getMailAttach() {
		return mailAttach;
	}

	public String getMailImages() {
		return mailImages;
	}
}
