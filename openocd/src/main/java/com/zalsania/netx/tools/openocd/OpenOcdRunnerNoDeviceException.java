package com.zalsania.netx.tools.openocd;

/**
 * OpenOCD found no debug adapter or target connected.
 */
public class OpenOcdRunnerNoDeviceException extends OpenOcdRunnerException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown instead of the plain exception when a failed run's output holds a no-device message.
	 */
	public OpenOcdRunnerNoDeviceException(int exitValue, String stdError) {
		super(exitValue, stdError);
	}
}
