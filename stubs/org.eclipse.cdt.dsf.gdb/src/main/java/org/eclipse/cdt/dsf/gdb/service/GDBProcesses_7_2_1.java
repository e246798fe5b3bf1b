/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.service;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.osgi.framework.BundleContext;

/** Processes service: restart runs the start-or-restart sequence. */
public class GDBProcesses_7_2_1 extends AbstractDsfService implements IGDBProcesses {

    public GDBProcesses_7_2_1(DsfSession session) {
        super(session);
    }

    @Override
    protected BundleContext getBundleContext() {
        return GdbPlugin.getBundleContext();
    }

    @Override
    public void initialize(RequestMonitor rm) {
        register(new String[] { IProcesses.class.getName(), IGDBProcesses.class.getName() }, new Hashtable<String, Object>());
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm) {
        unregister();
        super.shutdown(rm);
    }

    @Override
    public void canRestart(IContainerDMContext containerDmc, DataRequestMonitor<Boolean> rm) {
        // Always false in this stub, whereas CDT's processes service can answer true.
        rm.setData(false);
        rm.done();
    }

    @Override
    public void restart(IContainerDMContext containerDmc, Map<String, Object> attributes,
            DataRequestMonitor<IContainerDMContext> rm) {
        getExecutor().execute(getStartOrRestartProcessSequence(getExecutor(), containerDmc, attributes, true, rm));
    }

    protected Sequence getStartOrRestartProcessSequence(DsfExecutor executor, IContainerDMContext containerDmc,
            Map<String, Object> attributes, boolean restart, DataRequestMonitor<IContainerDMContext> rm) {
        rm.setData(containerDmc);
        return new Sequence(executor, rm) {
            @Override
            public Step[] getSteps() {
                // There are no steps here, so the sequence just completes with the given context
                // as its data, whereas CDT's sequence actually starts or restarts the program.
                return new Step[0];
            }
        };
    }
}
