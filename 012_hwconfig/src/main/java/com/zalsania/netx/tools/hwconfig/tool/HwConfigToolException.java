package com.zalsania.netx.tools.hwconfig.tool;

/**
 * Exception thrown by hwconfig tool.
 * 
 *
 */
public class HwConfigToolException extends Exception {

	/**
	 * Fixed serialization version; change it only when this exception's serialized form changes
	 * incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Create new instance of the exception.
	 * 
	 * @param message
	 *            Error message.
	 */
	public HwConfigToolException(final String message) {
		super(message);
	}

	/**
	 * Create new instance of the exception.
	 * 
	 * @param cause
	 *            Original cause of this exception.
	 */
	public HwConfigToolException(final Throwable cause) {
		// Used to wrap I/O, SAX, parser and JAXB failures; the message is derived from the cause.
		super(cause);
	}

	/**
	 * Create new instance of the exception.
	 * 
	 * @param message
	 *            Error message.
	 * 
	 * @param cause
	 *            Original cause of this exception.
	 */
	public HwConfigToolException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
