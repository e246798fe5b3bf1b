/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class RequestMonitorWithProgress extends RequestMonitor {
    private final IProgressMonitor progressMonitor;

    public RequestMonitorWithProgress(Executor executor, IProgressMonitor progressMonitor) {
        super(executor, null);
        this.progressMonitor = progressMonitor == null ? new NullProgressMonitor() : progressMonitor;
    }

    public IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }
}
