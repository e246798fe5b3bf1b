/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.service;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;

public interface IGDBProcesses extends IProcesses {
    void canRestart(IContainerDMContext containerDmc, DataRequestMonitor<Boolean> rm);

    void restart(IContainerDMContext containerDmc, Map<String, Object> attributes,
            DataRequestMonitor<IContainerDMContext> rm);
}
