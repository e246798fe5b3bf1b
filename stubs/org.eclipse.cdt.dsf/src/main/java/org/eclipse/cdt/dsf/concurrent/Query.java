/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;

/** A result computed by execute(rm) on a DSF executor; get() waits for it. */
public abstract class Query<V> extends CompletableFuture<V> implements Runnable {

    protected abstract void execute(DataRequestMonitor<V> rm);

    @Override
    public void run() {
        try {
            execute(new DataRequestMonitor<V>(ImmediateExecutor.getInstance(), null) {
                @Override
                protected void handleCompleted() {
                    if (isSuccess()) {
                        complete(getData());
                    } else {
                        completeExceptionally(new CoreException(getStatus()));
                    }
                }
            });
        } catch (RuntimeException e) {
            completeExceptionally(e);
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return super.get();
    }
}
