package com.zalsania.netx.tools.openocd;

/**
 * OpenOCD ended with an error while running a script.
 */
public class OpenOcdRunnerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String stdError;

	/**
	 * Keeps OpenOCD's whole output; the runner combines the streams, so it includes standard
	 * output too.
	 */
	public OpenOcdRunnerException(int exitValue, String stdError) {
		super("OpenOCD exited with value " + exitValue);
		this.stdError = stdError;
	}

	/**
	 * Returns what OpenOCD printed.
	 */
	public String stdError() {
		return stdError;
	}
}
