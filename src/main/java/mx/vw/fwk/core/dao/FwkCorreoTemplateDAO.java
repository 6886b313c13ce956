package mx.vw.fwk.core.dao;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mx.vw.fwk.core.model.FwkCorreoTemplate;
import mx.vw.fwk.core.model.FwkIdioma;

/**
 * Acceso a las plantillas de correo.
 */
@Stateless
public class FwkCorreoTemplateDAO {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Busca la plantilla por numero e idioma.
	 * 
	 * @param numero
	 * @param idioma
	 * @return FwkCorreoTemplate - null si no existe
	 */
	public FwkCorreoTemplate findByNumeroIdioma(Long numero, FwkIdioma idioma) {
		return em.createQuery("SELECT t FROM FwkCorreoTemplate t WHERE t.numero = :numero"
				+ " AND t.idioma = :idioma", FwkCorreoTemplate.class)
				.setParameter("numero", numero).setParameter("idioma", idioma)
				.getResultStream().findFirst().orElse(null);
	}
}
