package com.zalsania.netx.cdt.debug.core.jtagdevice;

import java.util.Collection;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice;

/**
 * Specific JLink Device class.
 *
 * Extends GenericDevice.
 *
 */
public class JLinkDebugDevice extends GenericDevice {

	/**
	 * @see org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice#doRemote(java.lang.String,
	 *      int, java.util.Collection)
	 */
	@Override
	public void doRemote(String ip, int port, Collection<String> commands) {
		StringBuilder cmd = new StringBuilder();
		// Example: ip "localhost" and port 2331 give "target extended-remote localhost:2331"; the
		// host is not validated or quoted.
		cmd.append("target extended-remote ").append(ip).append(":").append(String.valueOf(port));

		addCmd(commands, cmd.toString());
	}

	/**
	 * Adds the reset command.
	 * @param commands The command collection.
	 */
	public void doReset(Collection<String> commands) {
		// Unlike the netX device, this sends a plain monitor reset.
		final String cmd = "monitor reset";

		addCmd(commands, cmd);
	}
}
