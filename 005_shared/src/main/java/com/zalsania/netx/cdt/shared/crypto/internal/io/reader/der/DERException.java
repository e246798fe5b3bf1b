package com.zalsania.netx.cdt.shared.crypto.internal.io.reader.der;

import java.io.IOException;

/**
 * Thrown when data does not have the DER structure a parser expects.
 */
public class DERException extends IOException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Extends IOException so it passes unchanged through parse code that declares IOException.
	 */
	public DERException(String message) {
		super(message);
	}
	
	public DERException(String message, Throwable cause) {
		super(message, cause);
	}
}
