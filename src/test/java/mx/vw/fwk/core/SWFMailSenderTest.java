package mx.vw.fwk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import mx.vw.fwk.core.vo.MailVO;

/**
 * Pruebas de SWFMailSender a traves del contenedor EJB embebido, con GreenMail como servidor
 * SMTP, SMTPS e IMAP en localhost.
 */
public class SWFMailSenderTest {
	private static EJBContainer container;

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(
			new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS, ServerSetupTest.IMAP });

	@EJB
	private SWFMailSender sender;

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
		container.getContext().bind("inject", this);
	}

	@After
	public void reset() {
		sender.setAppAdminLang(0L, 26L, "es", "MX");
	}

	private static MailVO mail(String to, String subject, String body) {
		MailVO mailVO = new MailVO();
		mailVO.setMailTO(null != to ? java.util.List.of(to) : null);
		mailVO.setMailSubject(subject);
		mailVO.setMailBody(body);
		return mailVO;
	}

	@Test
	public void sendsMailVO() throws Exception {
		assertTrue(sender.sendSMTP(mail("ana@localhost", "Hola", "Cuerpo")));
		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("Hola", received.getSubject());
		assertEquals("fwk@localhost", received.getFrom()[0].toString());
		assertEquals("Cuerpo", ((MimeMultipart) received.getContent()).getBodyPart(0).getContent());
	}
}
