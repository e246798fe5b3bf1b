package com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der;

/**
 * Wrapper for a DER encoded object.
 */
public class DERObject {
	
	/**
	 * The array is stored and returned without copying, so callers share and can change it.
	 */
	private byte[] content;
	
	/**
	 * Constructor.
	 *
	 * @param content Content to wrap as a byte array.
	 */
	public DERObject(byte[] content) {
		this.content = content;
	}
	
	/**
	 * Gets the content.
	 *
	 * @return Content as byte array.
	 */
	public byte[] getContent() {
		return content;
	}
}
