/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/** The GDB of a hardware debugging launch, started with the launch's extra GDB arguments. */
public class GDBJtagBackend extends GDBBackend {
    public static final String ATTR_GDB_EXTRA_ARGUMENTS = "org.eclipse.cdt.debug.gdbjtag.core.gdbExtraArguments";

    private final ILaunchConfiguration config;

    public GDBJtagBackend(DsfSession session, ILaunchConfiguration lc) {
        super(session, lc);
        this.config = lc;
    }

    @Override
    protected String[] getDebuggerCommandLine() {
        List<String> cmd = new ArrayList<>(List.of(super.getDebuggerCommandLine()));
        try {
            cmd.addAll(config.getAttribute(ATTR_GDB_EXTRA_ARGUMENTS, List.<String>of()));
        } catch (CoreException e) {
            // no extra arguments
        }
        return cmd.toArray(new String[0]);
    }
}
