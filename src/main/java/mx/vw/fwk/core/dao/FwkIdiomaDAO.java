package mx.vw.fwk.core.dao;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mx.vw.fwk.core.model.FwkIdioma;

/**
 * Acceso a los idiomas.
 */
@Stateless
public class FwkIdiomaDAO {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Busca el idioma por lenguaje y pais.
	 * 
	 * @param langCode
	 * @param countryCode
	 * @return FwkIdioma - null si no existe
	 */
	public FwkIdioma findByLangAndCountry(String langCode, String countryCode) {
		return em.createQuery("SELECT i FROM FwkIdioma i WHERE i.langCode = :langCode"
				+ " AND i.countryCode = :countryCode", FwkIdioma.class)
				.setParameter("langCode", langCode).setParameter("countryCode", countryCode)
				.getResultStream().findFirst().orElse(null);
	}

	/**
	 * Busca el idioma predeterminado.
	 * 
	 * @return FwkIdioma - null si no existe
	 */
	public FwkIdioma findIdiomaPredeterminado() {
		return em.createQuery("SELECT i FROM FwkIdioma i WHERE i.predeterminado = true",
				FwkIdioma.class).getResultStream().findFirst().orElse(null);
	}
}
