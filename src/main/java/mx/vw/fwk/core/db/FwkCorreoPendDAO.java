package mx.vw.fwk.core.db;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * Acceso a los correos pendientes.
 */
@Stateless
public class FwkCorreoPendDAO {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Guarda un correo pendiente.
	 * 
	 * @param correoPend
	 */
	public void save(FwkCorreoPend correoPend) {
		em.persist(correoPend);
	}
}
