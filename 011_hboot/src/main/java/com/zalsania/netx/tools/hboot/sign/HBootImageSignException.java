/*
 * Carries the command line, exit value and both output streams of a failed hboot_image_sign run
 * together with the message, so callers can report them.
 */
package com.zalsania.netx.tools.hboot.sign;

import java.util.List;

/**
 * A 'HBootImageSignException' is thrown in case of an error while running hboot_image_sign.
 */
public class HBootImageSignException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final List<String> command;
	private final int exitValue;
	private final String output;
	private final String errorOutput;

	public HBootImageSignException(List<String> command, int exitValue, String errorMessage,
		String output, String errorOutput)
	{
		// When no message is given, one is built from the exit value, so exit value 2 gives
		// "hboot_image_sign exited with value 2".
		super(null != errorMessage ? errorMessage : ("hboot_image_sign exited with value " + exitValue));

		this.command = command;
		this.exitValue = exitValue;
		this.output = output;
		this.errorOutput = errorOutput;
	}

	public List<String> getCommand()
	{
		return command;
	}

	public int getExitValue()
	{
		return exitValue;
	}

	public String getHBootImageSignOutput()
	{
		return output;
	}

	public String getHBootImageSignErrorOutput()
	{
		return errorOutput;
	}
}
