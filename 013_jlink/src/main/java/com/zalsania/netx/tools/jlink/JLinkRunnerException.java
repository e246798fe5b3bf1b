package com.zalsania.netx.tools.jlink;

import java.util.List;

/**
 * JLink runner exceptions
 *
 */
public class JLinkRunnerException extends Exception {

	/**
	 * The command list is kept by reference, as passed in.
	 */
	private static final long serialVersionUID = 1L;

	private final List<String> cmd;
	private final int exitValue;
	private final String jlinkOutput;

	/**
	 * A null errorMessage falls back to a text built from the exit value, e.g. exit 1 gives
	 * "JLink.exe exited with value 1"; the flasherOutput argument is stored as the JLink output.
	 */
	public JLinkRunnerException(List<String> cmd, int exitValue, String flasherOutput, String errorMessage) {
		super(errorMessage != null ? errorMessage : "JLink.exe exited with value " + exitValue);
		this.cmd = cmd;
		this.exitValue = exitValue;
		this.jlinkOutput = flasherOutput;
	}

	/**
	 * Returns executed command line
	 *
	 * @return command line
	 */
	public List<String> getCmd() {
		return cmd;
	}

	/**
	 * Returns exit value
	 *
	 * @return exit value
	 */
	public int getExitValue() {
		return exitValue;
	}

	/**
	 * Returns processes output.
	 *
	 * @return process output
	 */
	public String getJLinkOutput() {
		return jlinkOutput;
	}
}
