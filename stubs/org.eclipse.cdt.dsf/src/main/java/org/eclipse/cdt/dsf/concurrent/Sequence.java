/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/** Runs its steps one after another on the executor; a failed step ends the sequence with its status. */
public abstract class Sequence implements Runnable {

    public static class Step {
        public void execute(RequestMonitor rm) {
            rm.done();
        }
    }

    private final DsfExecutor executor;
    private final RequestMonitor requestMonitor;
    private final IProgressMonitor progressMonitor;

    public Sequence(DsfExecutor executor) {
        this(executor, null, null);
    }

    public Sequence(DsfExecutor executor, RequestMonitor rm) {
        this(executor, null, rm);
    }

    /**
     * The task names are ignored here, so no progress task is begun; CDT uses them to name the
     * monitor's tasks.
     */
    public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName) {
        this(executor, pm, null);
    }

    public Sequence(DsfExecutor executor, IProgressMonitor pm, String taskName, String rollbackTaskName,
            RequestMonitorWithProgress rm) {
        this(executor, pm, rm);
    }

    private Sequence(DsfExecutor executor, IProgressMonitor pm, RequestMonitor rm) {
        this.executor = executor;
        this.progressMonitor = pm != null ? pm
                : rm instanceof RequestMonitorWithProgress ? ((RequestMonitorWithProgress) rm).getProgressMonitor()
                        : new NullProgressMonitor();
        this.requestMonitor = rm;
    }

    public abstract Step[] getSteps();

    public DsfExecutor getExecutor() {
        return executor;
    }
    public IProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    @Override
    public void run() {
        executeStep(getSteps(), 0);
    }

    private void executeStep(Step[] steps, int index) {
        // Cancellation or a failed step just ends the sequence here; CDT's Sequence also rolls
        // back the completed steps.
        if (index >= steps.length || progressMonitor.isCanceled()) {
            if (requestMonitor != null) {
                requestMonitor.done();
            }
            return;
        }
        steps[index].execute(new RequestMonitor(executor, null) {
            @Override
            protected void handleCompleted() {
                if (isSuccess()) {
                    executeStep(steps, index + 1);
                } else if (requestMonitor != null) {
                    requestMonitor.done(getStatus());
                }
            }
        });
    }
}
