package mx.vw.fwk.core;

import java.util.Arrays;

import javax.ejb.EJB;
import javax.ejb.embeddable.EJBContainer;

import mx.vw.fwk.core.vo.MailVO;

/**
 * Ejemplo: arranca el contenedor EJB embebido y envia un correo con el SWFMailSender que este
 * crea. Argumentos: destinatario, asunto y cuerpo.
 */
public class SWFMailSenderMain {

	@EJB
	private SWFMailSender sender;

	public static void main(String[] args) throws Exception {
		EJBContainer container = EJBContainer.createEJBContainer();
		try {
			SWFMailSenderMain main = new SWFMailSenderMain();
			container.getContext().bind("inject", main);
			MailVO mailVO = new MailVO();
			mailVO.setMailTO(Arrays.asList(args[0]));
			mailVO.setMailSubject(args[1]);
			mailVO.setMailBody(args[2]);
			System.out.println(main.sender.sendSMTP(mailVO));
		} finally {
			container.close();
		}
	}
}
