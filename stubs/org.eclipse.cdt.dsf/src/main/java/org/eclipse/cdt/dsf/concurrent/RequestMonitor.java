/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Completion callback: done() runs handleCompleted() on the executor, which by default passes the status to the parent. */
public class RequestMonitor {
    private final Executor executor;
    private final RequestMonitor parent;
    private IStatus status = Status.OK_STATUS;
    private boolean done;

    public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
        this.executor = executor;
        this.parent = parentRequestMonitor;
    }

    public synchronized void setStatus(IStatus status) {
        this.status = status;
    }

    public synchronized IStatus getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return getStatus().isOK() || getStatus().getSeverity() < IStatus.ERROR && getStatus().getSeverity() != IStatus.CANCEL;
    }

    public synchronized boolean isDone() {
        return done;
    }

    public void done(IStatus status) {
        setStatus(status);
        done();
    }

    public void done() {
        synchronized (this) {
            // Here a second done() is ignored; CDT's RequestMonitor throws IllegalStateException.
            if (done) {
                return;
            }
            done = true;
        }
        if (executor == null) {
            handleCompleted();
        } else {
            executor.execute(this::handleCompleted);
        }
    }

    protected void handleCompleted() {
        if (isSuccess()) {
            handleSuccess();
        } else {
            handleFailure();
        }
    }

    protected void handleSuccess() {
        if (parent != null) {
            parent.done();
        }
    }

    protected void handleFailure() {
        handleErrorOrWarning();
    }

    protected void handleErrorOrWarning() {
        if (parent != null) {
            parent.done(getStatus());
        }
    }
}
