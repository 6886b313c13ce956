package mx.vw.fwk.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.activation.URLDataSource;
import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Stateful;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import mx.vw.fwk.core.dao.FwkCatContentDAO;
import mx.vw.fwk.core.dao.FwkCorreoTemplateDAO;
import mx.vw.fwk.core.dao.FwkIdiomaDAO;
import mx.vw.fwk.core.db.FwkCorreoPend;
import mx.vw.fwk.core.db.FwkCorreoPendDAO;
import mx.vw.fwk.core.exception.FwkMailException;
import mx.vw.fwk.core.intf.SWFGeneric;
import mx.vw.fwk.core.model.FwkCatContent;
import mx.vw.fwk.core.model.FwkCorreoTemplate;
import mx.vw.fwk.core.model.FwkIdioma;
import mx.vw.fwk.core.utiles.UtilesGenerales;
import mx.vw.fwk.core.vo.DinVO;
import mx.vw.fwk.core.vo.MailAttachmentVO;
import mx.vw.fwk.core.vo.MailVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateful EJB that builds and sends SMTP mail. The configuration is read from the catalog for
 * the current application and admin ids. When no SMTP connection can be made, the message is
 * serialized and stored as a pending row instead, if saving to the database is enabled.
 */
@Stateful
public class SWFMailSender implements Serializable {
	private static final long serialVersionUID = 0L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SWFMailSender.class);

	private static final String MAIL_IMAP_HOST = "mail.imap.host";
	private static final String MAIL_IMAP_PORT = "mail.imap.port";
	private static final String MAIL_IMAP_SAVE_TO_SENT = "mail.imap.saveToSent";
	private static final String ERROR_MAIL = "Error ";

	private static final String MAIL_SAVETODB = "mail.smtp.saveToDb";
	private static final String MAIL_DEBUG = "mail.smtp.debug";
	private static final String MAIL_TO = "mailTO";
	private static final String MAIL_CC = "mailCC";
	private static final String MAIL_BCC = "mailBCC";
	private static final String MAIL_SUBJECT = "mailSubject";
	private static final String MAIL_BODY = "mailBody";
	private static final String MAIL_ATTACH = "mailAttach";
	private static final String MAIL_IMAGES = "mailImages";
	private static final String MAIL_NUMBER = "mailNumber";

	private static final String MAIL_REQ_PWD = "mail.smtp.requieresUsrPwd";
	private static final String MAIL_USR_PWD = "mail.smtp.userPwd";
	private static final String MAIL_USER = "mail.smtp.user";
	private static final String MAIL_REPLACE = "mailReplace";
	private static final String MAIL_LANG = "langCode";
	private static final String MAIL_COUNTRY = "countryCountry";

	private static final String MAIL_001 = "MAIL_001";
	private static final String MAIL_002 = "MAIL_002";
	private static final String MAIL_003 = "MAIL_003";
	private static final String MAIL_004 = "MAIL_004";
	private static final String MAIL_005 = "MAIL_005";
	private static final String MAIL_006 = "MAIL_006";

	private static final String MAIL_MULTIPART = "related";
	private static final String APP_PDF = "application/pdf";
	private static final String MAIL_TEXT_HTML = "text/html; charset=";
	private static final String MAIL_CHARSET = "mail.smtp.Charset";
	private static final String MAIL_SSL_ENABLE = "mail.smtp.ssl.enable";
	private static final String MAIL_TLS_ENABLE = "mail.smtp.starttls.enable";

	private transient MimeMultipart multipart = null;
	private Properties props = null;
	/**
	 * Stays true unless a mail.smtp.saveToDb entry is loaded, so pending mail is stored by
	 * default.
	 */
	private boolean saveToDB = true;
	private boolean debugMsg = false;

	private Long idAplicacion = 0L;
	private Long idAdmin = 26L;
	private String langCode = "es";
	private String countryCode = "MX";

	@EJB
	SWFMessageIntf messages;

	@EJB
	FwkCorreoPendDAO correoPendDao;

	@EJB
	FwkCatContentDAO configDao;

	@EJB
	FwkCorreoTemplateDAO correoTemplateDao;

	@EJB
	FwkIdiomaDAO idiomaDao;

	/**
	 * Cambia la aplicación del sender.
	 * 
	 * @param idAplicacion Long
	 */
	public void setIdAplicacion(Long idAplicacion) {
		// Reloads the SMTP properties because the configuration query depends on the application
		// id.
		this.idAplicacion = idAplicacion;
		afterConstruct();
	}
	
	public Long getIdAplicacion() {
		return this.idAplicacion;
	}
	
	public Long getIdAdmin() {
		return this.idAdmin;
	}

	/**
	 * Cambia la aplicacion del sender.
	 * 
	 * @param idAplicacion
	 * @param idAdmin
	 * @param langCode
	 * @param countryCode
	 */
	public void setAppAdminLang(Long idAplicacion, Long idAdmin, String langCode, String countryCode) {
		this.idAplicacion = idAplicacion;
		this.idAdmin = idAdmin;
		this.langCode = langCode;
		this.countryCode = countryCode;
		// Language and country do not take part in the configuration query; only the application
		// and admin ids do, so setLangCode and setCountryCode alone do not reload anything.
		afterConstruct();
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

	/**
	 * Carga la configuracion de correo de la aplicacion.
	 */
	@PostConstruct
	public void afterConstruct() {
		// Rebuilt from scratch on each call, so keys and flags missing from the new configuration
		// do not survive from a previous application.
		props = new Properties();
		saveToDB = true;
		debugMsg = false;
		// Leo los parametros de configuracion donde tiene sus propiedades para envio de
		// correo
		List<FwkCatContent> configs = configDao
				.findAllBySystemPropStartsWith(getIdAplicacion(), getIdAdmin(), "mail.");
		for (FwkCatContent config : configs) {
			// The password value is masked in the log.
			LOGGER.info("PARAMETROS CORREO: {} = {}", config.getKeyValue(),
					MAIL_USR_PWD.equalsIgnoreCase(config.getKeyValue()) ? "****" : config.getValue());
			props.put(config.getKeyValue(), config.getValue());
			if (MAIL_SAVETODB.equalsIgnoreCase(config.getKeyValue()))
				saveToDB = "true".equalsIgnoreCase(props.getProperty(MAIL_SAVETODB));
			if (MAIL_DEBUG.equalsIgnoreCase(config.getKeyValue()))
				debugMsg = "true".equalsIgnoreCase(props.getProperty(MAIL_DEBUG));
		}
	}

	/**
	 * Envia correo.
	 * 
	 * @param 'mailVO' - Objeto tipo MailVO con toda la info a enviar
	 */
	public boolean sendSMTP(MailVO mailVO) throws Exception {
		boolean lEnviar = false;
		DinVO mailData = new DinVO();

		// A template number is enough to send, because the template can supply recipients, subject
		// and body. Without one, TO, subject and body are all required, and the method returns
		// false without sending.
		if (null != mailVO.getMailNumber()) {
			mailData.put(MAIL_NUMBER, mailVO.getMailNumber().longValue());
			lEnviar = true;
		} else {
			if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailTO())
					&& !UtilesGenerales.isNullOrEmpty(mailVO.getMailSubject())
					&& !UtilesGenerales.isNullOrEmpty(mailVO.getMailBody()))
				lEnviar = true;
		}
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailTO()))
			mailData.put(MAIL_TO, mailVO.getMailTO());
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailCC()))
			mailData.put(MAIL_CC, mailVO.getMailCC());
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailBCC()))
			mailData.put(MAIL_BCC, mailVO.getMailBCC());
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailSubject()))
			mailData.put(MAIL_SUBJECT, mailVO.getMailSubject());
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailBody()))
			mailData.put(MAIL_BODY, mailVO.getMailBody());
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailAttach()))
			mailData.put(MAIL_ATTACH, mailVO.getMailAttach());
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailImages()))
			mailData.put(MAIL_IMAGES, mailVO.getMailImages());
		// When attachment VOs are present, they replace any plain attachments put under the same
		// key just above.
		if (!UtilesGenerales.isNullOrEmpty(mailVO.getMailAttachVOs()))
			mailData.put(MAIL_ATTACH, mailVO.getMailAttachVOs());
		mailData.put(MAIL_REPLACE, mailVO.getMailReplace());
		mailData.put(MAIL_LANG, mailVO.getLangCode());
		mailData.put(MAIL_COUNTRY, mailVO.getCountryCode());

		if (lEnviar)
			return sendSMTP(mailData);

		return false;
	}

	/**
	 * Registra los mailcaps.
	 * 
	 */
	private MailcapCommandMap addMailCaps() {
		MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
		mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
		mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
		mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
		mc.addMailcap(
				"multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
		mc.addMailcap(
				"message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
		return mc;
	}

	/**
	 * Parsea la lista de String de correos y los pasa a objetos
	 * InternetAddress[].
	 * 
	 * @param dataList
	 * @return
	 */
	private InternetAddress[] getAddressArray(List<Object> dataList) {
		// Blank entries are skipped, and so is an entry that raises an AddressException.
		List<InternetAddress> mailAddress = new ArrayList<>();
		if (null != dataList) {
			for (int i = 0; i < dataList.size(); i++) {
				try {
					if (!"".equals(dataList.get(i)))
						mailAddress.add(new InternetAddress((String) dataList.get(i)));
				} catch (AddressException e) {
					LOGGER.debug(e.getMessage(), e);
				}
			}
		}
		return mailAddress.toArray(new InternetAddress[0]);
	}

	/**
	 * Remplaza los elementos llave - valor que vienen en el mapa de replacers.
	 */
	@SuppressWarnings("java:S5361")
	private String getReplacedString(String cadenaOrigen, Map<String, Object> replacers) {
		// Placeholders are written as [key] in the text. The value goes through quoteReplacement,
		// so "$" and "\" in it stay literal. A null value is inserted as the text "null". Example:
		// "Hola [nombre]" with nombre=Ana gives "Hola Ana".
		String cadenaTmp = cadenaOrigen;
		if (null != replacers) {
			List<String> cKeys = SWFGeneric.getKeys(replacers);
			if (null != cKeys && !cKeys.isEmpty()) {
				for (int i = 0; i < cKeys.size(); i++) {
					cadenaTmp = cadenaTmp.replaceAll("\\[" + cKeys.get(i) + "\\]",
							Matcher.quoteReplacement(replacers.get(cKeys.get(i)) + ""));
				}
			}
		}
		return cadenaTmp;
	}

	/**
	 * Inserta documentos adjuntos al mensaje de correo.
	 */
	private void addAttachedDocs(DinVO mailData) {
		// Each attachment is handled by its runtime type. A String is a path or http URL. A
		// ByteArrayOutputStream or a byte[] is sent as application/pdf with no file name. An
		// ArrayList is read by position as [bytes, mimeType, fileName]. Other types are ignored.
		// One failing attachment is logged and the rest are still added.
		for (Object attachment : mailData.getList(MAIL_ATTACH)) {
			try {
				if (attachment instanceof String) {
					this.addAttach((String) attachment);
				} else if (attachment instanceof ByteArrayOutputStream) {
					this.addPDFAttach((ByteArrayOutputStream) attachment);
				} else if (attachment instanceof byte[]) {
					this.addBytesAttach((byte[]) attachment, APP_PDF, null);
				} else if (attachment instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<Object> attachData = (ArrayList<Object>) attachment;
					this.addBytesAttach((byte[]) attachData.get(0), (String) attachData.get(1),
							(String) attachData.get(2));
				} else if (attachment instanceof MailAttachmentVO) {
					MailAttachmentVO attachVo = (MailAttachmentVO) attachment;
					this.addBytesAttach(attachVo.getBytes(), attachVo.getMimeType(),
							attachVo.getNombreArchivo());
				}
			} catch (FwkMailException e) {
				LOGGER.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Agrega imagenes al cuerpo del mensaje.
	 */
	@SuppressWarnings("java:S3776")
	private void addEmbeededImages(DinVO mailData) {
		// Content IDs follow the list index: image0, image1, and so on. The body must
		// reference them as cid:image0. A blank entry is skipped but still uses up its index,
		// so the numbering keeps matching list positions. A failing image is logged and the
		// remaining images are still added.
		for (int i = 0; i < mailData.getList(MAIL_IMAGES).size(); i++) {
			try {
				if (!"".equals(mailData.getList(MAIL_IMAGES).get(i)))
					this.addCID("image" + i, (String) mailData.getList(MAIL_IMAGES).get(i));
			} catch (Exception e) {
				LOGGER.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Envia un mensaje de correo.
	 * 
	 * @param mailData - Datos del correo a enviar
	 * @return boolean - Si el mensaje se envio o no
	 */
	@SuppressWarnings("java:S3776")
	public boolean sendSMTP(DinVO mailData) throws Exception {
		// A new multipart per message, with subtype "related" so inline images referenced by cid
		// belong to the HTML part. The add* helpers write into this field, so they must run after
		// this reset.
		multipart = new MimeMultipart(MAIL_MULTIPART);
		Transport theTransport = null;
		boolean isHTMLFormat = false;
		boolean lEnviado = false;
		String cBody = null;
		String cSubject = null;
		boolean lEnviar = true;

		for (Map.Entry<Object, Object> propElement : props.entrySet()) {
			LOGGER.info("CORREO PROPERTIES = {} = {}", propElement.getKey(),
					MAIL_USR_PWD.equalsIgnoreCase(String.valueOf(propElement.getKey())) ? "****"
							: propElement.getValue());
		}

		// si se envia un numeroCorreo, se busca el contenido que se guardo en corrTemplate
		if (null != mailData.get(MAIL_NUMBER)) {
			// The language is looked up by the caller's language and country. If none is found,
			// the default language is used.
			FwkIdioma selectedLang = idiomaDao.findByLangAndCountry(mailData.getString(MAIL_LANG),
					mailData.getString(MAIL_COUNTRY));
			// si no encuentra el idioma, obtiene el predeterminado
			if (null == selectedLang) {
				selectedLang = idiomaDao.findIdiomaPredeterminado();
			}
			FwkCorreoTemplate correoTemplate = correoTemplateDao.findByNumeroIdioma(
					mailData.getLong(MAIL_NUMBER), selectedLang);
			// si no se encontraron datos a traves del selectedLang, se buscan de acuerdo
			// al predeterminadoLang
			if (null == correoTemplate) {
				// A second try with the default language. If that also finds nothing, the method
				// throws with MAIL_006 as the message and nothing is sent or stored.
				correoTemplate = correoTemplateDao.findByNumeroIdioma(
						mailData.getLong(MAIL_NUMBER),
						idiomaDao.findIdiomaPredeterminado());
				// si tampoco se encontro con el default, se arroja exception
				if (null == correoTemplate) {
					lEnviar = false;
					LOGGER.info(messages.getErrorMessage(MAIL_006, langCode, countryCode), null,
							null);
					throw new Exception(MAIL_006);
				}
			}
			if (null != correoTemplate) {
				// reemplazo lo que me venga en mailData, sobre los datos de corrTemplate
				// toAddress
				if (null == mailData.getList(MAIL_TO)) {
					// Verifico que el string al que hago el replace no venga null
					if (null != correoTemplate.getMailTO()
							&& !"".contentEquals(correoTemplate.getMailTO())) {
						// Hago el replace del ";" por "," debido a que en la lista venimos
						// separando con "," y se truena
						mailData.put(MAIL_TO, new ArrayList<>(Arrays.asList(correoTemplate
								.getMailTO().replace(";", ",").replace(" ", ",").split(","))));
					}
				}
				// carbonCopyAddress
				if (null == mailData.getString(MAIL_CC)
						|| "null".contentEquals(mailData.getString(MAIL_CC).trim())) {
					// Verifico que el string al que hago el replace no venga null
					if (null != correoTemplate.getMailCC()
							&& !"".contentEquals(correoTemplate.getMailCC().trim())) {
						// Hago el replace del ";" por "," debido a que en la lista venimos
						// separando con "," y se truena
						mailData.put(MAIL_CC, new ArrayList<String>(Arrays.asList(correoTemplate
								.getMailCC().replace(";", ",").replace(" ", ",").split(","))));
					}
				}
				// blindCarbonCopyAddress
				// Verifico que el string al que hago el replace no venga null
				if (null != correoTemplate.getMailBCC()
						&& !"".contentEquals(correoTemplate.getMailBCC())) {
					// Hago el replace del ";" por "," debido a que en la lista venimos
					// separando con "," y se truena
					mailData.put(MAIL_BCC, new ArrayList<String>(Arrays.asList(
							correoTemplate.getMailBCC().replace(";", ",").replace(" ", ",")
									.split(","))));
				}
				// Subject
				// Verifico que el string al que hago el replace no venga null
				if (null != correoTemplate.getMailSubject()
						&& !"".contentEquals(correoTemplate.getMailSubject())) {
					mailData.put(MAIL_SUBJECT, correoTemplate.getMailSubject());
				}
				// Body
				// Verifico que el string al que hago el replace no venga null
				if (null != correoTemplate.getMailBody()
						&& !"".contentEquals(correoTemplate.getMailBody())) {
					mailData.put(MAIL_BODY, correoTemplate.getMailBody());
				}
				// Attachments
				// Verifico que el string al que hago el replace no venga null
				if (null != correoTemplate.getMailAttach()
						&& !"".contentEquals(correoTemplate.getMailAttach())) {
					mailData.put(MAIL_ATTACH, new ArrayList<String>(
							Arrays.asList(correoTemplate.getMailAttach().split(","))));
				}
				// EmbeddedAttachments
				// Verifico que el string al que hago el replace no venga null
				if (null != correoTemplate.getMailImages()
						&& !"".contentEquals(correoTemplate.getMailImages())) {
					mailData.put(MAIL_IMAGES, new ArrayList<String>(
							Arrays.asList(correoTemplate.getMailImages().split(","))));
				}
			}
		}
		if (lEnviar) {
			cSubject = mailData.getString(MAIL_SUBJECT);
			cBody = mailData.getString(MAIL_BODY);
			// The body must be non-null here. HTML is detected only when the text starts with
			// "<html>" (any case), with no leading whitespace.
			isHTMLFormat = cBody.toLowerCase().startsWith("<html>");
			// setDefaultCommandMap replaces the process-wide default map, so these handlers apply
			// to every mail sent in the same runtime.
			CommandMap.setDefaultCommandMap(addMailCaps());

			MimeMessage msg = null;

			// When true, connect() receives the configured user and password explicitly.
			String cReqPwd = null != props.get(MAIL_REQ_PWD) ? props.get(MAIL_REQ_PWD).toString()
					: "";
			try {
				final Session mailSession = getMailSession();
				msg = new MimeMessage(mailSession);
				msg.setFrom(new InternetAddress(props.getProperty("mail.smtp.fromMail")));
				msg.addRecipients(Message.RecipientType.TO,
						getAddressArray(mailData.getList(MAIL_TO)));
				msg.addRecipients(Message.RecipientType.CC,
						getAddressArray(mailData.getList(MAIL_CC)));
				msg.addRecipients(Message.RecipientType.BCC,
						getAddressArray(mailData.getList(MAIL_BCC)));
				msg.setSubject(getReplacedString(cSubject, mailData.getHashMap(MAIL_REPLACE)));
				cBody = getReplacedString(cBody, mailData.getHashMap(MAIL_REPLACE));
				msg.setSentDate(new Date());
				// With attachments or images, the body is always added as an HTML part, whatever
				// isHTMLFormat says. Otherwise it is HTML or plain text according to the detection
				// above, using the configured charset.
				if ((mailData.containsKey(MAIL_ATTACH) && null != mailData.getList(MAIL_ATTACH))
						|| (mailData.containsKey(MAIL_IMAGES)
								&& null != mailData.getList(MAIL_IMAGES))) {
					addContent(cBody);
					if (mailData.containsKey(MAIL_ATTACH)
							&& null != mailData.getList(MAIL_ATTACH)) {
						addAttachedDocs(mailData);
					}
					if (mailData.containsKey(MAIL_IMAGES)
							&& null != mailData.getList(MAIL_IMAGES)) {
						addEmbeededImages(mailData);
					}
				} else {
					MimeBodyPart mimeBodyPart = new MimeBodyPart();
					if (isHTMLFormat) {
						mimeBodyPart.setContent((cBody != null ? cBody : multipart),
								MAIL_TEXT_HTML + props.get(MAIL_CHARSET));
					} else
						mimeBodyPart.setText(cBody, props.get(MAIL_CHARSET) + "");
					multipart.addBodyPart(mimeBodyPart);
				}
				// put everything together
				msg.setContent(multipart);
				if (null != mailSession) {
					theTransport = mailSession.getTransport("smtp");
				} else {
					LOGGER.error(
							"No se cuenta con conexi\u00f3n al servidor de correo: mailSession");
				}
			} catch (Exception e) {
				// A failure while building the message leaves theTransport null, so the code falls
				// through to the pending-mail branch below.
				LOGGER.error(messages.getErrorMessage(MAIL_003, langCode, countryCode), e, null);
			}
			try {
				if (null != theTransport) {
					if ("true".equalsIgnoreCase(cReqPwd)) {
						theTransport.connect(props.getProperty(MAIL_USER), props.getProperty(MAIL_USR_PWD));
					} else {
						theTransport.connect();
					}
				} else {
					LOGGER.error(
							"No se cuenta con conexi\u00f3n al servidor de correo: theTransport");
				}
			} catch (Exception e) {
				LOGGER.error(null != messages.getErrorMessage(MAIL_001, langCode, countryCode)
						? messages.getErrorMessage(MAIL_001, langCode, countryCode)
						: ERROR_MAIL + MAIL_001, e, null);
			}
			// Delivery happens only on a connected transport. The two other branches store the
			// serialized message as unsent and return false.
			if (null != theTransport) {
				if (theTransport.isConnected()) {
					try (Transport connected = theTransport) {
						theTransport.sendMessage(msg, msg.getAllRecipients());
						lEnviado = true;
						copyIntoSent(getMailSession(), msg);
					} catch (Exception e) {
						LOGGER.error(messages.getErrorMessage(MAIL_003, langCode, countryCode), e,
								null);
					}
				} else {
					try {
						Timestamp tsMensaje = new Timestamp(new Date().getTime());
						// The stored timestamp is truncated to whole seconds.
						tsMensaje.setNanos(0);
						FwkCorreoPend correoPend = new FwkCorreoPend();
						correoPend.setAppsId(getIdAplicacion());
						correoPend.setLEnviado(false);
						correoPend.setTsmensaje(tsMensaje);
						correoPend.setBMensaje(SWFGeneric.getStringToByteArray(msg));
						correoPend.setTsEnviado(null);
						// The pending row is built in every case but saved only when
						// mail.smtp.saveToDb allows it.
						if (saveToDB) {
							correoPendDao.save(correoPend);
						}
					} catch (Exception e) {
						LOGGER.error(messages.getErrorMessage(MAIL_004, langCode, countryCode), e,
								null);
					}
					LOGGER.info(messages.getErrorMessage(MAIL_002, langCode, countryCode), null,
							null);
				}
			} else {
				try {
					Timestamp tsMensaje = new Timestamp(new Date().getTime());
					tsMensaje.setNanos(0);
					FwkCorreoPend correoPend = new FwkCorreoPend();
					correoPend.setAppsId(getIdAplicacion());
					correoPend.setLEnviado(false);
					correoPend.setTsmensaje(tsMensaje);
					correoPend.setBMensaje(SWFGeneric.getStringToByteArray(msg));
					correoPend.setTsEnviado(null);
					if (saveToDB) {
						correoPendDao.save(correoPend);
					}
				} catch (Exception e) {
					LOGGER.error(messages.getErrorMessage(MAIL_004, langCode, countryCode), e,
							null);
				}
				LOGGER.info(messages.getErrorMessage(MAIL_002, langCode, countryCode), null, null);
			}
			try {
				// Empties the shared multipart so that parts from this message are not carried
				// into the next one.
				this.clearContent();
			} catch (Exception e) {
				LOGGER.error(messages.getErrorMessage(MAIL_003, langCode, countryCode), e, null);
			}
		}
		return lEnviado;
	}

	private void copyIntoSent(Session session, Message msg) throws MessagingException {
		// Runs only when mail.imap.saveToSent is "true". The IMAP port must parse as an integer,
		// or the NumberFormatException propagates to the caller, which logs it; like a failed IMAP
		// connection, it does not undo the result of a mail already sent.
		if (props.containsKey(MAIL_IMAP_SAVE_TO_SENT)
				&& "true".equalsIgnoreCase(props.getProperty(MAIL_IMAP_SAVE_TO_SENT))) {
			Store store = session.getStore("imap");
			store.connect(props.getProperty(MAIL_IMAP_HOST),
					Integer.valueOf(props.getProperty(MAIL_IMAP_PORT)),
					props.getProperty("mail.imap.user"), props.getProperty("mail.imap.password"));
			// The "Sent Items" folder is created if it is missing. The copy is flagged SEEN so it
			// appears as read.
			Folder folder = store.getFolder("Sent Items");
			if (!folder.exists()) {
				folder.create(Folder.HOLDS_MESSAGES);
			}
			folder.open(Folder.READ_WRITE);
			try {
				msg.setFlag(Flags.Flag.SEEN, true);
				folder.appendMessages(new Message[] { msg });
			} catch (Exception e) {
				LOGGER.error(messages.getErrorMessage(MAIL_005, langCode, countryCode), e, null);
			} finally {
				// The store is closed even when appending fails. The failure is logged, not
				// thrown.
				store.close();
			}
		}
	}

	/**
	 * Valida una direccion de correo.
	 * 
	 * @param eMail - Correo a revisar
	 * @return boolean - Si la direccion es valida o no..
	 */
	public boolean isValidAddress(String eMail) {
		// validate() applies stricter syntax checks than the constructor alone.
		boolean isValid = false;
		try {
			InternetAddress internetAddress = new InternetAddress(eMail);
			internetAddress.validate();
			isValid = true;
		} catch (AddressException e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Borra el body.
	 */
	private void clearContent() throws FwkMailException {
		try {
			// Always removes index 0, because indices shift after each removal. Counting down from
			// getCount() removes exactly that many parts.
			for (int i = multipart.getCount(); i > 0; i--)
				multipart.removeBodyPart(0);
		} catch (MessagingException e) {
			LOGGER.debug(e.getMessage(), e);
			throw new FwkMailException();
		}
	}

	/**
	 * Agrega el contenido (texto) al cuerpo del mensaje.
	 * 
	 * @param htmlText
	 */
	private void addContent(String htmlText) throws FwkMailException {
		try {
			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setContent(htmlText,
					MAIL_TEXT_HTML + props.get(MAIL_CHARSET));
			multipart.addBodyPart(messageBodyPart);
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new FwkMailException();
		}
	}

	/**
	 * Agrega una imagen al cuerpo del mensaje.
	 * 
	 * @param cidName
	 * @param pathName
	 */
	@SuppressWarnings("java:S5443")
	private void addCID(String cidName, String pathName) throws FwkMailException {
		BodyPart messageBodyPart = new MimeBodyPart();
		try {
			if (null != pathName) {
				// Any path starting with "http" (any case, so https too) is fetched as a URL.
				// Anything else is read as a local file path.
				if (pathName.toLowerCase().startsWith("http")) {
					URLDataSource ds = new URLDataSource(new URL(pathName));
					messageBodyPart.setDataHandler(new DataHandler(ds));
				} else {
					if (!"".equals(pathName)) {
						DataSource ds = new FileDataSource(pathName);
						messageBodyPart.setDataHandler(new DataHandler(ds));
					}
				}
			}
			messageBodyPart.setHeader("Content-ID", "<" + cidName + ">");
			messageBodyPart.setDisposition(MimeBodyPart.INLINE);
			multipart.addBodyPart(messageBodyPart);
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new FwkMailException();
		}
	}

	/**
	 * Agrega un documento adjunto al mensaje.
	 * 
	 * @param pathName
	 */
	@SuppressWarnings("java:S5443")
	private void addAttach(String pathName) throws FwkMailException {
		BodyPart messageBodyPart = new MimeBodyPart();
		try {
			if (null != pathName) {
				if (pathName.toLowerCase().startsWith("http")) {
					URLDataSource ds = new URLDataSource(new URL(pathName));
					messageBodyPart.setDataHandler(new DataHandler(ds));
					messageBodyPart.setFileName(ds.getName());
				} else {
					if (!"".equals(pathName)) {
						File file = new File(pathName);
						DataSource ds = new FileDataSource(file);
						messageBodyPart.setDataHandler(new DataHandler(ds));
						messageBodyPart.setFileName(file.getName());
					}
				}
			}
			// The part is marked as an attachment rather than inline. Its file name comes from the
			// URL data source or from the last segment of the local path.
			messageBodyPart.setDisposition(MimeBodyPart.ATTACHMENT);
			multipart.addBodyPart(messageBodyPart);
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new FwkMailException();
		}
	}

	/**
	 * Agrega un objeto tipo byte[] como documento adjunto.
	 * 
	 * @param theBytes
	 */
	private void addBytesAttach(byte[] theBytes, String mimeType, String fileName)
			throws FwkMailException {
		BodyPart messageBodyPart = new MimeBodyPart();
		// A null or empty MIME type falls back to application/pdf. The file name is set only when
		// given.
		DataSource aAttachment = new ByteArrayDataSource(theBytes,
				null != mimeType && !"".equals(mimeType) ? mimeType : APP_PDF);
		try {
			messageBodyPart.setDataHandler(new DataHandler(aAttachment));
			messageBodyPart.setDisposition(MimeBodyPart.ATTACHMENT);
			if (null != fileName && !"".equals(fileName)) {
				messageBodyPart.setFileName(fileName);
			}
			multipart.addBodyPart(messageBodyPart);
		} catch (Exception e) {
			LOGGER.debug(e.getMessage(), e);
			throw new FwkMailException();
		}
	}

	/**
	 * Agrega un baos como documento adjunto.
	 * 
	 * @param theStream
	 */
	private void addPDFAttach(ByteArrayOutputStream theStream) throws FwkMailException {
		addBytesAttach(theStream.toByteArray(), APP_PDF, null);
	}

	private Session getSSLSession() {
		// Builds a new session on every call, so it always reflects the current props.
		return Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(props.getProperty(MAIL_USER),
						props.getProperty(MAIL_USR_PWD));
			}
		});
	}

	private Session getTLSSession() {
		// Builds a new session on every call, so it always reflects the current props.
		return Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(props.getProperty(MAIL_USER),
						props.getProperty(MAIL_USR_PWD));
			}
		});
	}

	private Session getMailSession() {
		Session mailSession = null;
		String cReqPwd = null != props.get(MAIL_REQ_PWD) ? props.get(MAIL_REQ_PWD).toString() : "";
		String cSslEnable = null != props.get(MAIL_SSL_ENABLE)
				? props.get(MAIL_SSL_ENABLE).toString()
				: "";
		String cTlsEnable = null != props.get(MAIL_TLS_ENABLE)
				? props.get(MAIL_TLS_ENABLE).toString()
				: "";
		try {
			// Both the SSL and the TLS session require mail.smtp.requieresUsrPwd to be true, and
			// SSL wins when both are enabled. Without credentials, a new session is built with no
			// authenticator.
			if ("true".equalsIgnoreCase(cReqPwd) && "true".equalsIgnoreCase(cSslEnable)) {
				mailSession = getSSLSession();
			} else if ("true".equalsIgnoreCase(cReqPwd) && "true".equalsIgnoreCase(cTlsEnable)) {
				mailSession = getTLSSession();
			} else {
				mailSession = Session.getInstance(props, null);
			}
			mailSession.setDebug(debugMsg);
		} catch (Exception e) {
			LOGGER.error(messages.getErrorMessage(MAIL_003, langCode, countryCode), e, null);
		}
		// Null when the session could not be created. Callers check for this before asking for a
		// transport.
		return mailSession;
	}

	/**
	 * Envia un mensaje ya formado.
	 * 
	 * @param mensajeConfigurado
	 * @return boolean - Si el mensaje se envio o no
	 */
	public boolean sendSMTP(byte[] mensajeConfigurado) {
		multipart = new MimeMultipart(MAIL_MULTIPART);
		Transport theTransport = null;
		boolean lEnviado = false;
		CommandMap.setDefaultCommandMap(addMailCaps());
		MimeMessage msg = null;
		String cReqPwd = null != props.get(MAIL_REQ_PWD) ? props.get(MAIL_REQ_PWD).toString() : "";
		try {
			final Session mailSession = getMailSession();
			ByteArrayInputStream inMSG = new ByteArrayInputStream(mensajeConfigurado);
			msg = new MimeMessage(mailSession, inMSG);
			if (null != mailSession) {
				theTransport = mailSession.getTransport("smtp");
			} else {
				LOGGER.error("No se cuenta con conexi\u00f3n al servidor de correo: mailSession");
			}
		} catch (Exception e) {
			LOGGER.error(messages.getErrorMessage(MAIL_003, langCode, countryCode), e, null);
		}
		try {
			if (null != theTransport) {
				if ("true".equalsIgnoreCase(cReqPwd)) {
					theTransport.connect(props.getProperty(MAIL_USER), props.getProperty(MAIL_USR_PWD));
				} else {
					theTransport.connect();
				}
			} else {
				LOGGER.error("No se cuenta con conexi\u00f3n al servidor de correo: theTransport");
			}
		} catch (Exception e) {
			LOGGER.error(null != messages.getErrorMessage(MAIL_001, langCode, countryCode)
					? messages.getErrorMessage(MAIL_001, langCode, countryCode)
					: ERROR_MAIL + MAIL_001, e, null);
		}
		if (null != theTransport) {
			if (theTransport.isConnected()) {
				try (Transport connected = theTransport) {
					theTransport.sendMessage(msg, msg.getAllRecipients());
					lEnviado = true;
					copyIntoSent(getMailSession(), msg);
				} catch (Exception e) {
					LOGGER.error(messages.getErrorMessage(MAIL_003, langCode, countryCode), e,
							null);
				}
			} else {
				LOGGER.error("No se cuenta con conexi\u00f3n al servidor de correo");
			}
		} else {
			LOGGER.error("No se cuenta con conexi\u00f3n al servidor de correo");
		}
		return lEnviado;
	}

}
