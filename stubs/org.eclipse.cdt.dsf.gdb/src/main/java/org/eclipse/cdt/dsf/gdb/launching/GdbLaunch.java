/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

/** A launch with its DSF session; terminating it shuts the services down in reverse order. */
public class GdbLaunch extends Launch {
    private final DefaultDsfExecutor executor;
    private final DsfSession session;
    private IDsfDebugServicesFactory serviceFactory;
    private final List<IDsfService> services = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean terminated;

    public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
        super(launchConfiguration, mode, locator);
        executor = new DefaultDsfExecutor("DSF executor " + launchConfiguration.getName());
        session = DsfSession.startSession(executor, "org.eclipse.cdt.dsf.gdb");
        session.registerModelAdapter(ILaunch.class, this);
    }

    public DsfSession getSession() {
        return session;
    }

    public IDsfDebugServicesFactory getServiceFactory() {
        return serviceFactory;
    }

    public void setServiceFactory(IDsfDebugServicesFactory factory) {
        serviceFactory = factory;
    }

    /** Remembers a started service for shutdown. */
    public void addService(IDsfService service) {
        services.add(service);
    }

    @Override
    public boolean canTerminate() {
        return !terminated;
    }

    @Override
    public boolean isTerminated() {
        return terminated || super.isTerminated() && services.isEmpty();
    }

    @Override
    public void terminate() throws DebugException {
        if (terminated) {
            return;
        }
        terminated = true;
        List<IDsfService> all;
        synchronized (services) {
            all = new ArrayList<>(services);
            services.clear();
        }
        Collections.reverse(all);
        executor.execute(() -> all.forEach(s -> s.shutdown(new ImmediateRequestMonitor())));
        super.terminate();
        DsfSession.endSession(session);
        executor.shutdown();
        fireTerminate();
    }
}
