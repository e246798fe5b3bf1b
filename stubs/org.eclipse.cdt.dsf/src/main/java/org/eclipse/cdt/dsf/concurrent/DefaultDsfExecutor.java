/* Stand-in for CDT (org.eclipse.cdt.dsf): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/** A DSF executor on a single thread. */
public class DefaultDsfExecutor extends ScheduledThreadPoolExecutor implements DsfExecutor {
    private volatile Thread thread;

    public DefaultDsfExecutor(String name) {
        super(1, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
        execute(() -> thread = Thread.currentThread());
    }

    @Override
    public boolean isInExecutorThread() {
        return Thread.currentThread() == thread;
    }
}
