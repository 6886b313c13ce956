/*
 * Plain bean for one outgoing mail, either complete on its own or completed from a numbered
 * template; lists and maps are kept by reference, not copied.
 */
package mx.vw.fwk.core.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Datos de un correo: numero de plantilla, destinatarios, asunto, cuerpo, adjuntos, imagenes,
 * valores a reemplazar ([llave]) e idioma.
 */
public class MailVO implements Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * Template number; in the tests, fields left null are then taken from that template.
	 */
	private Long mailNumber;
	private List<String> mailTO;
	private List<String> mailCC;
	private List<String> mailBCC;
	private String mailSubject;
	private String mailBody;
	/**
	 * Object elements let entries differ in kind: the tests pass file paths, byte arrays, lists of
	 * bytes, type and name, and MailAttachmentVO objects.
	 */
	private List<Object> mailAttach;
	/**
	 * The tests expect the entry at index n to become the inline part with Content-ID imageN, even
	 * when an earlier entry fails.
	 */
	private List<String> mailImages;
	private List<MailAttachmentVO> mailAttachVOs;
	/**
	 * Replacements for [key] tokens: with nombre mapped to Ana, "Hola [nombre]" becomes "Hola
	 * Ana".
	 */
	private Map<String, Object> mailReplace;
	/**
	 * Together with countryCode, picks the template language; the tests fall back to the default
	 * language when none matches.
	 */
	private String langCode;
	private String countryCode;

	public Long getMailNumber() {
		return mailNumber;
	}

	public void setMailNumber(Long mailNumber) {
		this.mailNumber = mailNumber;
	}

	public List<String> getMailTO() {
		return mailTO;
	}

	public void setMailTO(List<String> mailTO) {
		this.mailTO = mailTO;
	}

	public List<String> getMailCC() {
		return mailCC;
	}

	public void setMailCC(List<String> mailCC) {
		this.mailCC = mailCC;
	}

	public List<String> getMailBCC() {
		return mailBCC;
	}

	public void setMailBCC(List<String> mailBCC) {
		this.mailBCC = mailBCC;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public List<Object> getMailAttach() {
		return mailAttach;
	}

	public void setMailAttach(List<Object> mailAttach) {
		this.mailAttach = mailAttach;
	}

	public List<String> getMailImages() {
		return mailImages;
	}

	public void setMailImages(List<String> mailImages) {
		this.mailImages = mailImages;
	}

	public List<MailAttachmentVO> getMailAttachVOs() {
		return mailAttachVOs;
	}

	public void setMailAttachVOs(List<MailAttachmentVO> mailAttachVOs) {
		this.mailAttachVOs = mailAttachVOs;
	}

	public Map<String, Object> getMailReplace() {
		return mailReplace;
	}

	public void setMailReplace(Map<String, Object> mailReplace) {
		this.mailReplace = mailReplace;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
