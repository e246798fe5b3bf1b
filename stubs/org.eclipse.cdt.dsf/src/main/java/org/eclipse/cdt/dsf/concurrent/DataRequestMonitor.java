/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class DataRequestMonitor<V> extends RequestMonitor {
    private V data;

    public DataRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
        super(executor, parentRequestMonitor);
    }

    public synchronized void setData(V data) {
        this.data = data;
    }

    public synchronized V getData() {
        return data;
    }

    /** Called when the request has been handed to its receiver. */
    public void setSubmitted() {
    }
}
