package com.zalsania.netx.cdt.debug.core.jtagdevice;

import java.util.Collection;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice;

/**
 * JTAG device settings used to control the netX chip.
 *
 * Extends GenericDevice.
 *
 */
public class NetXDebugDevice extends GenericDevice {

	/**
	 * @see org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice#doRemote(java.lang.String,
	 *      int, java.util.Collection)
	 */
	@Override
	public void doRemote(String ip, int port, Collection<String> commands) {
		StringBuilder cmd = new StringBuilder();
		// Builds the same remote target command as the JLink device; extended-remote keeps the
		// connection to the GDB server.
		cmd.append("target extended-remote ").append(ip).append(":").append(String.valueOf(port));

		addCmd(commands, cmd.toString());
	}

	/**
	 * Adds the reset command.
	 * @param commands The command collection.
	 */
	public void doReset(Collection<String> commands) {
		// Sends reset_init instead of a plain reset.
		final String cmd = "monitor reset_init";

		addCmd(commands, cmd);
	}
}
