/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/** A launch with its DSF session; terminating it shuts every service of the session down, newest first. */
public class GdbLaunch extends Launch {
    private final DefaultDsfExecutor executor;
    private final DsfSession session;
    private IDsfDebugServicesFactory serviceFactory;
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

    /** Adds GDB as a process of the launch, labelled with its command; its output is the MI channel, so it has no streams. */
    public IProcess addCLIProcess(Process gdb, String label) {
        // The streams proxy is null in this stub, so the GDB process gets no console of its own,
        // whereas CDT gives the GDB process a console.
        return new RuntimeProcess(this, gdb, label, null) {
            @Override
            protected IStreamsProxy createStreamsProxy() {
                return null;
            }
        };
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IRestartHandler.class && getDebugTarget() instanceof GdbDebugTarget) {
            return adapter.cast(getDebugTarget());
        }
        return super.getAdapter(adapter);
    }

    /** As a platform launch: while it has a process or target to end (not before they start). */
    @Override
    public boolean canTerminate() {
        return !terminated && super.canTerminate();
    }

    @Override
    public boolean isTerminated() {
        return terminated || super.isTerminated();
    }

    @Override
    public void terminate() throws DebugException {
        if (terminated) {
            return;
        }
        terminated = true;
        for (IDebugTarget target : getDebugTargets()) {
            if (target instanceof GdbDebugTarget) {
                ((GdbDebugTarget) target).terminated();
            }
        }
        // The service shutdowns are only queued here, each with a monitor that nobody waits on,
        // and the session ends and the executor stops right after; CDT's launch instead runs a
        // shutdown sequence and ends the session once that sequence completes.
        List<IDsfService> all = getServices();
        executor.execute(() -> all.forEach(s -> s.shutdown(new ImmediateRequestMonitor())));
        super.terminate();
        DsfSession.endSession(session);
        executor.shutdown();
        fireTerminate();
    }

    /** The services registered for the session, newest first. */
    private List<IDsfService> getServices() {
        List<IDsfService> all = new ArrayList<>();
        BundleContext ctx = GdbPlugin.getBundleContext();
        try {
            ServiceReference<?>[] refs = ctx == null ? null
                    : ctx.getAllServiceReferences(null, "(" + IDsfService.PROP_SESSION_ID + "=" + session.getId() + ")");
            if (refs != null) {
                Arrays.sort(refs, Comparator.comparing(r -> -((Long) r.getProperty(Constants.SERVICE_ID))));
                for (ServiceReference<?> r : refs) {
                    Object s = ctx.getService(r);
                    if (s instanceof IDsfService) {
                        all.add((IDsfService) s);
                    }
                }
            }
        } catch (InvalidSyntaxException e) {
            // the filter is fixed
        }
        return all;
    }
}
