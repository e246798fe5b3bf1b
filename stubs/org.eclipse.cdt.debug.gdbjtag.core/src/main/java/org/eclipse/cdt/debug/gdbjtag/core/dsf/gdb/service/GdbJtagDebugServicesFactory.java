/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.CommandFactory_6_8;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GdbJtagDebugServicesFactory extends GdbDebugServicesFactory {
    public GdbJtagDebugServicesFactory(String version) {
        super(version);
    }

    /**
     * CDT picks the control and command factory by GDB version, but this stub ignores the version.
     */
    @Override
    protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
        return new GDBJtagControl(session, config, new CommandFactory_6_8());
    }

    @Override
    protected IGDBBackend createBackendGDBService(DsfSession session, ILaunchConfiguration lc) {
        return new GDBJtagBackend(session, lc);
    }
}
