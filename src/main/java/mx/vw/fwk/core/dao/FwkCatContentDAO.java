package mx.vw.fwk.core.dao;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import mx.vw.fwk.core.model.FwkCatContent;

/**
 * Acceso al catalogo de configuracion.
 */
@Stateless
public class FwkCatContentDAO {

	@PersistenceContext
	private EntityManager em;

	/**
	 * Obtiene los parametros de la aplicacion y admin cuya llave inicia con el prefijo.
	 * 
	 * @param idAplicacion
	 * @param idAdmin
	 * @param prefix
	 * @return List - Los parametros
	 */
	public List<FwkCatContent> findAllBySystemPropStartsWith(Long idAplicacion, Long idAdmin,
			String prefix) {
		return em.createQuery("SELECT c FROM FwkCatContent c WHERE c.idAplicacion = :idAplicacion"
				+ " AND c.idAdmin = :idAdmin AND c.keyValue LIKE :prefix", FwkCatContent.class)
				.setParameter("idAplicacion", idAplicacion).setParameter("idAdmin", idAdmin)
				.setParameter("prefix", prefix + "%").getResultList();
	}
}
