/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.launching;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.IProgressMonitor;

/** Creates and starts the session's services: GDB backend, command control, processes, expressions. */
public class ServicesLaunchSequence extends Sequence {
    private final DsfSession session;
    private final GdbLaunch launch;

    public ServicesLaunchSequence(DsfSession session, GdbLaunch launch, IProgressMonitor pm) {
        super(session.getExecutor(), pm, "Initializing debugger services", "Aborting debugger services initialization");
        this.session = session;
        this.launch = launch;
    }

    private Step start(Class<?> type) {
        return new Step() {
            @Override
            public void execute(RequestMonitor rm) {
                Object s = launch.getServiceFactory().createService(type, session, launch.getLaunchConfiguration());
                if (s instanceof IDsfService) {
                    ((IDsfService) s).initialize(rm);
                } else {
                    rm.done();
                }
            }
        };
    }

    @Override
    public Step[] getSteps() {
        // Only four services start in this stub, whereas CDT's sequence also starts run control,
        // stack, memory, registers, breakpoints and other services.
        return new Step[] { start(IGDBBackend.class), start(ICommandControl.class), start(IProcesses.class),
                start(IExpressions.class) };
    }
}
