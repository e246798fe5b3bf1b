/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

public class ImmediateDataRequestMonitor<V> extends DataRequestMonitor<V> {
    public ImmediateDataRequestMonitor() {
        this(null);
    }

    public ImmediateDataRequestMonitor(RequestMonitor parentRequestMonitor) {
        super(ImmediateExecutor.getInstance(), parentRequestMonitor);
    }
}
