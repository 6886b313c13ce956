/*
 * Holds one mail attachment supplied in memory: its bytes, MIME type and file name.
 */
package mx.vw.fwk.core.vo;

import java.io.Serializable;

/**
 * Documento adjunto de un correo.
 */
public class MailAttachmentVO implements Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * The array is stored as given, not copied, so later changes by the caller show through.
	 */
	private byte[] bytes;
	private String mimeType;
	private String nombreArchivo;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getNombreArchivo() {
		return nombreArchivo;
	}

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}
}
