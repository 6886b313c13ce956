/*
 * Integration tests that drive SWFMailSender inside one embedded EJB container, created once for
 * the class, against GreenMail servers on localhost. Each test seeds per-application parameters
 * and templates into fwkDS over plain JDBC, sends, and then checks delivered mail in GreenMail's
 * stored inboxes and queued mail in FWK_CORREO_PEND. Seeded rows are not deleted, so the tests
 * keep their parameters apart by using separate application ids.
 */
package mx.vw.fwk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import mx.vw.fwk.core.vo.DinVO;
import mx.vw.fwk.core.vo.MailAttachmentVO;
import mx.vw.fwk.core.vo.MailVO;

/**
 * Pruebas de SWFMailSender a traves del contenedor EJB embebido, con GreenMail como servidor
 * SMTP, SMTPS e IMAP en localhost y parametros de otras aplicaciones escritos en fwkDS.
 */
public class SWFMailSenderTest {
	/**
	 * No server is started on this port, so sends and IMAP copies aimed at it are expected to
	 * fail.
	 */
	private static final int CLOSED_PORT = 1;
	private static EJBContainer container;

	/**
	 * An instance rule, so JUnit starts new servers before each test and stops them after; message
	 * counts and inboxes start empty in every test.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(
			new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS, ServerSetupTest.IMAP });

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@EJB
	private SWFMailSender sender;

	/**
	 * A second reference to the same stateless bean type, used to show that one client's
	 * setIdAplicacion does not change the application seen by the other.
	 */
	@EJB
	private SWFMailSender otherSender;

	/**
	 * Used directly through JDBC to seed parameters and templates and to read queued mail.
	 */
	@Resource(name = "fwkDS")
	private DataSource fwkDS;

	@BeforeClass
	public static void start() {
		container = EJBContainer.createEJBContainer();
	}

	@AfterClass
	public static void stop() {
		container.close();
	}

	@Before
	public void inject() throws Exception {
		// JUnit creates a new instance per test, so each one must be bound again for the container
		// to fill the @EJB and @Resource fields.
		container.getContext().bind("inject", this);
	}

	private void sql(String sql, Object... params) throws Exception {
		try (Connection con = fwkDS.getConnection();
				PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	/** Parametros SMTP de una aplicacion, mas los pares llave, valor de extra. */
	private void smtp(long app, long admin, int port, String from, String... extra)
			throws Exception {
		// Base keys that every seeded application gets: host, port, sender address and charset.
		List<String> keyValues = new ArrayList<>(Arrays.asList("mail.smtp.host", "localhost",
				"mail.smtp.port", String.valueOf(port), "mail.smtp.fromMail", from,
				"mail.smtp.Charset", "UTF-8"));
		keyValues.addAll(Arrays.asList(extra));
		// Reads pairs, key at i and value at i + 1, so extra must have an even length or the last
		// key throws IndexOutOfBoundsException.
		for (int i = 0; i < keyValues.size(); i += 2)
			sql("INSERT INTO FWK_CAT_CONTENT (IDAPLICACION, IDADMIN, KEYVALUE, VALOR)"
					+ " VALUES (?, ?, ?, ?)", app, admin, keyValues.get(i), keyValues.get(i + 1));
	}

	/** Correos pendientes de una aplicacion: lEnviado, tsmensaje y el mensaje. */
	private List<Object[]> pending(long app) throws Exception {
		// Each row is an array of Boolean, Timestamp and byte[], in that order; callers cast by
		// position.
		List<Object[]> rows = new ArrayList<>();
		try (Connection con = fwkDS.getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT LENVIADO, TSMENSAJE, BMENSAJE"
						+ " FROM FWK_CORREO_PEND WHERE APPSID = ?")) {
			ps.setLong(1, app);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				rows.add(new Object[] { rs.getBoolean(1), rs.getTimestamp(2), rs.getBytes(3) });
		}
		return rows;
	}

	private static MailVO mail(String to, String subject, String body) {
		MailVO mailVO = new MailVO();
		mailVO.setMailTO(null != to ? List.of(to) : null);
		mailVO.setMailSubject(subject);
		mailVO.setMailBody(body);
		return mailVO;
	}

	private File file(String name) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), name.getBytes());
		return file;
	}

	/** Los correos del buzon de un destinatario, en el orden en que llegaron. */
	private MimeMessage[] inbox(String email) throws Exception {
		// Reads GreenMail's stored inbox for the address directly, without an IMAP login.
		return greenMail.getManagers().getImapHostManager()
				.getInbox(greenMail.getUserManager().getUserByEmail(email)).getMessages().stream()
				.map(StoredMessage::getMimeMessage).toArray(MimeMessage[]::new);
	}

	/** Tipo, nombre, disposicion y Content-ID de cada parte del mensaje. */
	private static List<String> parts(Message msg) throws Exception {
		MimeMultipart multipart = (MimeMultipart) msg.getContent();
		List<String> parts = new ArrayList<>();
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			// (?s) lets the regex drop everything from the first semicolon across folded lines, so
			// text/html; charset=UTF-8 becomes text/html; absent headers print as null.
			parts.add(part.getContentType().replaceAll("(?s);.*", "") + " " + part.getFileName()
					+ " " + part.getDisposition() + " " + Arrays.toString(part.getHeader("Content-ID")));
		}
		return parts;
	}

	@Test
	public void settingsFollowTheApplication() throws Exception {
		// La aplicacion que elige otro cliente no cambia la de este
		otherSender.setIdAplicacion(1L);
		// This bean has not chosen an application yet, and the expected sender fwk@localhost shows
		// the other bean's choice of application 1 had no effect.
		assertTrue(sender.sendSMTP(mail("ana@localhost", "Uno", "Hola")));
		assertEquals("fwk@localhost", inbox("ana@localhost")[0].getFrom()[0].toString());
		// Otra aplicacion con el servidor en un puerto cerrado: no se envia por el anterior
		smtp(1, 26, CLOSED_PORT, "fwk@localhost");
		sender.setIdAplicacion(1L);
		assertFalse(sender.sendSMTP(mail("ana@localhost", "Dos", "Hola")));
		// Still one message: the failed send did not fall back to the earlier server settings and
		// was queued instead.
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals(1, pending(1).size());
		smtp(2, 27, ServerSetupTest.SMTP.getPort(), "dos@localhost");
		// Switches application, admin and language in one call; the From of the next mail then
		// comes from application 2.
		sender.setAppAdminLang(2L, 27L, "en", "US");
		assertTrue(sender.sendSMTP(mail("ana@localhost", "Tres", "Hola")));
		assertEquals("dos@localhost", inbox("ana@localhost")[1].getFrom()[0].toString());
	}

	@Test
	public void sendsMailVO() throws Exception {
		MailVO mailVO = mail(null, "Hola [nombre]", "<html>Pago de [monto]</html>");
		mailVO.setMailTO(List.of("ana@localhost", "ana@@x", "luis@localhost"));
		mailVO.setMailCC(List.of("cc@localhost"));
		mailVO.setMailBCC(List.of("bcc@localhost"));
		mailVO.setMailReplace(Map.of("nombre", "Ana", "monto", "$5"));
		assertTrue(sender.sendSMTP(mailVO));
		// La direccion invalida no deja fuera a las siguientes
		for (String to : List.of("luis@localhost", "cc@localhost", "bcc@localhost"))
			assertEquals(1, inbox(to).length);
		MimeMessage msg = inbox("ana@localhost")[0];
		// To keeps only the two valid addresses, in the given order.
		assertEquals("ana@localhost, luis@localhost", msg.getHeader("To", ","));
		assertEquals("cc@localhost", msg.getHeader("Cc", ","));
		// [nombre] became Ana; in the body, $5 shows that a replacement containing $ is inserted
		// as it is.
		assertEquals("Hola Ana", msg.getSubject());
		BodyPart body = ((MimeMultipart) msg.getContent()).getBodyPart(0);
		// The body is part 0 of a multipart, expected as text/html here and as text/plain for the
		// plain body below.
		assertEquals("text/html; charset=UTF-8", body.getContentType());
		assertEquals("<html>Pago de $5</html>", body.getContent());

		assertTrue(sender.sendSMTP(mail("ana@localhost", "Plano", "Hola")));
		body = ((MimeMultipart) inbox("ana@localhost")[1].getContent()).getBodyPart(0);
		assertEquals("text/plain; charset=UTF-8", body.getContentType());
	}

	@Test
	public void incompleteMailVOIsNotSent() throws Exception {
		for (MailVO mailVO : new MailVO[] { mail(null, "Asunto", "Hola"),
				mail("ana@localhost", null, "Hola"), mail("ana@localhost", "Asunto", null) })
			assertFalse(sender.sendSMTP(mailVO));
		assertEquals(0, greenMail.getReceivedMessages().length);
		assertEquals(0, pending(0).size());
	}

	private void template(long numero, String lang, String to, String cc, String bcc,
			String subject, String body, String attach, String images) throws Exception {
		// IDIOMA_ID comes from a subquery on LANGCODE only, so lang must match exactly one
		// FWK_IDIOMA row; es is not inserted here and must already exist.
		sql("INSERT INTO FWK_CORREO_TEMPLATE (NUMERO, IDIOMA_ID, MAILTO, MAILCC, MAILBCC,"
				+ " MAILSUBJECT, MAILBODY, MAILATTACH, MAILIMAGES) VALUES (?, (SELECT ID FROM"
				+ " FWK_IDIOMA WHERE LANGCODE = ?), ?, ?, ?, ?, ?, ?, ?)", numero, lang, to, cc,
				bcc, subject, body, attach, images);
	}

	@Test
	public void fillsMailFromTemplate() throws Exception {
		// English is added as a non-default language; es serves as the default in the fallbacks
		// below.
		sql("INSERT INTO FWK_IDIOMA (LANGCODE, COUNTRYCODE, PREDETERMINADO) VALUES (?, ?, ?)",
				"en", "US", false);
		// The To string mixes a semicolon and a space as separators, and a, b and c are all
		// expected in To.
		template(1, "es", "a@localhost;b@localhost c@localhost", "d@localhost", "e@localhost",
				"Plantilla [n]", "<html>Hola [n]</html>", file("adjunto.txt").getPath(),
				file("logo.png").getPath());
		template(1, "en", "f@localhost", null, null, "Template", "Hello", null, null);
		template(2, "es", "g@localhost", null, null, "Solo es", "Hola", null, null);

		// Subject and body are null, so they must come from the English template; the given
		// recipient x@localhost still receives it.
		MailVO mailVO = mail("x@localhost", null, null);
		mailVO.setMailNumber(1L);
		mailVO.setLangCode("en");
		mailVO.setCountryCode("US");
		assertTrue(sender.sendSMTP(mailVO));
		assertEquals("Template", inbox("x@localhost")[0].getSubject());
		// Sin plantilla 2 en ingles: la del idioma predeterminado
		mailVO.setMailTO(null);
		mailVO.setMailNumber(2L);
		assertTrue(sender.sendSMTP(mailVO));
		assertEquals("Solo es", inbox("g@localhost")[0].getSubject());
		// Idioma inexistente: el predeterminado, con todo lo de la plantilla
		mailVO.setMailNumber(1L);
		mailVO.setLangCode("fr");
		mailVO.setCountryCode("FR");
		mailVO.setMailReplace(Map.of("n", "1"));
		assertTrue(sender.sendSMTP(mailVO));
		for (String to : List.of("b@localhost", "c@localhost", "d@localhost", "e@localhost"))
			assertEquals(1, inbox(to).length);
		MimeMessage msg = inbox("a@localhost")[0];
		assertEquals("a@localhost, b@localhost, c@localhost", msg.getHeader("To", ","));
		assertEquals("d@localhost", msg.getHeader("Cc", ","));
		assertEquals("Plantilla 1", msg.getSubject());
		// Expected order: body, then attachments, then inline images, the first image with
		// Content-ID image0.
		assertEquals(List.of("text/html null null null",
				"text/plain adjunto.txt attachment null", "image/png null inline [<image0>]"),
				parts(msg));
		assertEquals("<html>Hola 1</html>",
				((MimeMultipart) msg.getContent()).getBodyPart(0).getContent());

		// No template 99 in any language: the send is expected to throw with message MAIL_006.
		mailVO.setMailNumber(99L);
		try {
			sender.sendSMTP(mailVO);
			// fail() throws AssertionError, which is not an Exception, so the catch below cannot
			// hide a missing throw.
			fail();
		} catch (Exception e) {
			assertEquals("MAIL_006", e.getMessage());
		}
		// Seven deliveries: x, g, then a, b, c, d and e from the fallback send; the failed send
		// added none.
		assertEquals(7, greenMail.getReceivedMessages().length);
		assertEquals(0, pending(0).size());
	}

	@Test
	public void sendsAttachmentsAndInlineImages() throws Exception {
		MailAttachmentVO attachVo = new MailAttachmentVO();
		attachVo.setBytes("a;b".getBytes());
		attachVo.setMimeType("text/csv");
		attachVo.setNombreArchivo("tabla.csv");
		// Sends through the map overload of sendSMTP, using keys named like the MailVO properties.
		DinVO mailData = new DinVO();
		mailData.put("mailTO", List.of("ana@localhost"));
		mailData.put("mailSubject", "Adjuntos");
		mailData.put("mailBody", "<html><img src=\"cid:image0\"><img src=\"cid:image2\"></html>");
		// Four attachment forms, kept in order: a file path, bare bytes (expected as
		// application/pdf without a name), a list of bytes, type and name, and a MailAttachmentVO.
		mailData.put("mailAttach", List.of(file("adjunto.txt").getPath(), "%PDF".getBytes(),
				new ArrayList<>(List.of("hola".getBytes(), "text/plain", "datos.txt")), attachVo));
		// Una imagen que falla no deja fuera a las siguientes
		mailData.put("mailImages", List.of(file("a.png").getPath(), "httpx://host/logo.png",
				file("b.png").getPath()));
		assertTrue(sender.sendSMTP(mailData));
		// The bad URL at index 1 yields no part, yet the third image keeps Content-ID image2,
		// matching cid:image2 in the body.
		assertEquals(List.of("text/html null null null", "text/plain adjunto.txt attachment null",
				"application/pdf null attachment null", "text/plain datos.txt attachment null",
				"text/csv tabla.csv attachment null", "image/png null inline [<image0>]",
				"image/png null inline [<image2>]"), parts(inbox("ana@localhost")[0]));
	}

	@Test
	public void sendsWithCredentials() throws Exception {
		greenMail.setUser("usr@localhost", "usr", "secreto");
		// Application 6 logs in over plain SMTP with starttls.enable set; application 7 uses SSL
		// on the SMTPS port, with ssl.trust set to * so any certificate is accepted.
		smtp(6, 26, ServerSetupTest.SMTP.getPort(), "usr@localhost", "mail.smtp.requieresUsrPwd",
				"true", "mail.smtp.starttls.enable", "true", "mail.smtp.user", "usr",
				"mail.smtp.userPwd", "secreto");
		smtp(7, 26, ServerSetupTest.SMTPS.getPort(), "usr@localhost", "mail.smtp.requieresUsrPwd",
				"true", "mail.smtp.ssl.enable", "true", "mail.smtp.ssl.trust", "*",
				"mail.smtp.user", "usr", "mail.smtp.userPwd", "secreto");
		// Otro componente ya creo la sesion por defecto, sin autenticador
		Session.getDefaultInstance(new Properties());
		sender.setIdAplicacion(6L);
		assertTrue(sender.sendSMTP(mail("ana@localhost", "TLS", "Hola")));
		sender.setIdAplicacion(7L);
		assertTrue(sender.sendSMTP(mail("ana@localhost", "SSL", "Hola")));
		assertEquals(2, inbox("ana@localhost").length);
	}

	@Test
	public void storesUnsentMailAsPending() throws Exception {
		smtp(8, 26, CLOSED_PORT, "fwk@localhost");
		sender.setIdAplicacion(8L);
		assertFalse(sender.sendSMTP(mail("ana@localhost", "Pendiente", "Hola")));
		List<Object[]> rows = pending(8);
		assertEquals(1, rows.size());
		assertEquals(false, rows.get(0)[0]);
		// The queue time is expected to carry no fraction of a second.
		assertEquals(0, ((Timestamp) rows.get(0)[1]).getNanos());
		// The stored bytes parse back into a MimeMessage with the same subject, so the whole MIME
		// text is kept; parsing needs no session.
		assertEquals("Pendiente", new MimeMessage(null,
				new ByteArrayInputStream((byte[]) rows.get(0)[2])).getSubject());
		// saveToDb false no guarda; la siguiente aplicacion, sin ese parametro, vuelve a guardar
		smtp(9, 26, CLOSED_PORT, "fwk@localhost", "mail.smtp.saveToDb", "false");
		smtp(10, 26, CLOSED_PORT, "fwk@localhost");
		sender.setIdAplicacion(9L);
		assertFalse(sender.sendSMTP(mail("ana@localhost", "Pendiente", "Hola")));
		assertEquals(0, pending(9).size());
		sender.setIdAplicacion(10L);
		assertFalse(sender.sendSMTP(mail("ana@localhost", "Pendiente", "Hola")));
		assertEquals(1, pending(10).size());
	}

	@Test
	public void resendsStoredMessage() throws Exception {
		smtp(12, 26, CLOSED_PORT, "fwk@localhost");
		sender.setIdAplicacion(12L);
		sender.sendSMTP(mail("ana@localhost", "Reenvio", "Hola"));
		byte[] stored = (byte[]) pending(12).get(0)[2];
		// Application 0 has the settings that reached GreenMail in the other tests, so the stored
		// bytes can be delivered.
		sender.setIdAplicacion(0L);
		// The byte[] overload sends a message in the form kept in FWK_CORREO_PEND.
		assertTrue(sender.sendSMTP(stored));
		assertEquals("Reenvio", inbox("ana@localhost")[0].getSubject());
	}

	@Test
	public void copiesIntoSentItems() throws Exception {
		// Creates the sender's GreenMail account so the IMAP login set in the parameters below
		// succeeds.
		greenMail.setUser("fwk@localhost", "fwk", "secreto");
		smtp(11, 26, ServerSetupTest.SMTP.getPort(), "fwk@localhost", "mail.imap.saveToSent",
				"true", "mail.imap.host", "localhost", "mail.imap.port",
				String.valueOf(ServerSetupTest.IMAP.getPort()), "mail.imap.user", "fwk",
				"mail.imap.password", "secreto");
		sender.setIdAplicacion(11L);
		assertTrue(sender.sendSMTP(mail("ana@localhost", "Copia", "Hola")));
		Store store = Session.getInstance(new Properties()).getStore("imap");
		store.connect("localhost", ServerSetupTest.IMAP.getPort(), "fwk", "secreto");
		Folder sent = store.getFolder("Sent Items");
		sent.open(Folder.READ_ONLY);
		assertEquals(1, sent.getMessageCount());
		assertEquals("Copia", sent.getMessage(1).getSubject());
		assertTrue(sent.getMessage(1).isSet(Flags.Flag.SEEN));
		store.close();
		// Sin IMAP para la copia, el correo entregado se reporta como enviado
		smtp(13, 26, ServerSetupTest.SMTP.getPort(), "fwk@localhost", "mail.imap.saveToSent",
				"true", "mail.imap.host", "localhost", "mail.imap.port", String.valueOf(CLOSED_PORT));
		sender.setIdAplicacion(13L);
		assertTrue(sender.sendSMTP(mail("ana@localhost", "Sin copia", "Hola")));
	}

	@Test
	public void validatesAddresses() {
		// A domain without a dot, such as localhost, is accepted; a doubled @ is not.
		assertTrue(sender.isValidAddress("ana@localhost"));
		assertFalse(sender.isValidAddress("ana@@x"));
	}
}
