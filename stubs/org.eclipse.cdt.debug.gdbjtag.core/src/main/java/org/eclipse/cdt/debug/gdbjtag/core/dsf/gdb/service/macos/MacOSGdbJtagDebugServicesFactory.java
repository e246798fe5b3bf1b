/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.macos;

import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GdbJtagDebugServicesFactory;

public class MacOSGdbJtagDebugServicesFactory extends GdbJtagDebugServicesFactory {
    public MacOSGdbJtagDebugServicesFactory(String version) {
        super(version);
    }
}
