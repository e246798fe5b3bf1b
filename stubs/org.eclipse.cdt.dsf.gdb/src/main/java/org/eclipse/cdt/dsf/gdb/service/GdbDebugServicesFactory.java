/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.command.CommandFactory_6_8;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.MIExpressions;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/** Creates the services of a GDB session. */
public class GdbDebugServicesFactory implements IDsfDebugServicesFactory {
    private final String version;

    public GdbDebugServicesFactory(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
        ILaunchConfiguration config = null;
        for (Object a : optionalArguments) {
            if (a instanceof ILaunchConfiguration) {
                config = (ILaunchConfiguration) a;
            }
        }
        // The version plays no part in choosing classes here, and only four service types are
        // made, with any other type giving null; CDT's factory picks classes by GDB version and
        // covers more services.
        if (IGDBBackend.class.isAssignableFrom(clazz)) {
            return (V) createBackendGDBService(session, config);
        } else if (ICommandControl.class.isAssignableFrom(clazz)) {
            return (V) createCommandControl(session, config);
        } else if (IProcesses.class.isAssignableFrom(clazz)) {
            return (V) createProcessesService(session);
        } else if (IExpressions.class.isAssignableFrom(clazz)) {
            return (V) createExpressionService(session);
        }
        return null;
    }

    protected IGDBBackend createBackendGDBService(DsfSession session, ILaunchConfiguration config) {
        return new GDBBackend(session, config);
    }

    protected ICommandControl createCommandControl(DsfSession session, ILaunchConfiguration config) {
        return new GDBControl(session, config, new CommandFactory_6_8());
    }

    protected IProcesses createProcessesService(DsfSession session) {
        return new GDBProcesses_7_2_1(session);
    }

    protected IExpressions createExpressionService(DsfSession session) {
        return new MIExpressions(session);
    }
}
