package com.zalsania.netx.cdt.waf4eclipse.cmake;

/** A WAF project that cannot be converted to CMake. */
public class CMakeConverterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown when a wscript is missing or the project has no build target.
	 */
	public CMakeConverterException(String message) {
		super(message);
	}
}
