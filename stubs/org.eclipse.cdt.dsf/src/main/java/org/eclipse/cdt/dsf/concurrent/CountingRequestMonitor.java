/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;

/** Completes after done() was called as many times as set by setDoneCount; the first error is kept. */
public class CountingRequestMonitor extends RequestMonitor {
    private int count;
    private int doneCount = -1;
    private IStatus error;

    public CountingRequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
        super(executor, parentRequestMonitor);
    }

    public void setDoneCount(int count) {
        boolean complete;
        synchronized (this) {
            doneCount = count;
            complete = this.count >= doneCount;
        }
        if (complete) {
            finish();
        }
    }

    @Override
    public void done(IStatus status) {
        synchronized (this) {
            // Only the first failure is kept; CDT gathers all failures into a MultiStatus.
            if (!status.isOK() && error == null) {
                error = status;
            }
        }
        done();
    }

    @Override
    public void done() {
        boolean complete;
        synchronized (this) {
            count++;
            complete = doneCount >= 0 && count >= doneCount;
        }
        if (complete) {
            finish();
        }
    }

    private void finish() {
        synchronized (this) {
            if (error != null) {
                setStatus(error);
            }
        }
        super.done();
    }
}
