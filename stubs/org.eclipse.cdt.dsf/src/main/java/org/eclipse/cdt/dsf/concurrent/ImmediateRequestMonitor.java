/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

public class ImmediateRequestMonitor extends RequestMonitor {
    public ImmediateRequestMonitor() {
        this(null);
    }

    public ImmediateRequestMonitor(RequestMonitor parentRequestMonitor) {
        super(ImmediateExecutor.getInstance(), parentRequestMonitor);
    }
}
