package mx.vw.fwk.core.exception;

/**
 * Error al armar un mensaje de correo.
 */
public class FwkMailException extends Exception {
	private static final long serialVersionUID = 0L;
}
