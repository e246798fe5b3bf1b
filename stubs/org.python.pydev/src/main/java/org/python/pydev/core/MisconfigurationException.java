// Stand-in for PyDev's interpreter configuration API: only the members the project calls.
package org.python.pydev.core;

public class MisconfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MisconfigurationException(String message) {
		super(message);
	}
}
