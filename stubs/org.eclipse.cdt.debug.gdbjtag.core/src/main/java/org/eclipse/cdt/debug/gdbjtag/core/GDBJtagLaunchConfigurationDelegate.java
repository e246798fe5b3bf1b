/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core;

/** The hardware debugging launch of the older debugger framework; here it launches the same way. */
public class GDBJtagLaunchConfigurationDelegate extends GDBJtagDSFLaunchConfigurationDelegate {
}
