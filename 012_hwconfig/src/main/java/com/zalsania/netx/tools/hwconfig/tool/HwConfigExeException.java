/*
 * Thrown when the hardware-configuration tool exits with a non-zero code, carrying the command
 * line, the exit code and the captured output.
 */
package com.zalsania.netx.tools.hwconfig.tool;

public class HwConfigExeException extends HwConfigToolException {

	private static final long serialVersionUID = 1L;

	private final String cmdLine;
	private final int exitCode;
	private final String stdError;

	public HwConfigExeException(String cmdLine, int exitCode, String stdError) {
		this(cmdLine, exitCode, stdError, null);
	}

	public HwConfigExeException(String cmdLine, int exitCode, String stdError, String errorMessage) {
		// Without a parsed message the text falls back to the exit code; for example, exit code 2
		// gives "hwconfig tool exited with error (2)".
		super(errorMessage != null ?
				errorMessage :
				String.format("hwconfig tool exited with error (%d)", exitCode));
		this.cmdLine = cmdLine;
		this.exitCode = exitCode;
		this.stdError = stdError;
	}

	public String cmdLine() {
		return cmdLine;
	}

	public int exitCode() {
		return exitCode;
	}

	public String stdError() {
		return stdError;
	}

	@Override
	public String toString() {
		// Appends the raw captured output to the message so that logs show it.
		return HwConfigExeException.class.getSimpleName() + ": " + this.getMessage() + " " + stdError;
	}

}
