/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.debug.core.model.IProcess;

/**
 * Launches a GDB session: services sequence, GDB as a process of the launch with the debug target, then the
 * command control's initialization sequence.
 */
public class GdbLaunchDelegate implements ILaunchConfigurationDelegate2 {

    @Override
    public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
        // No source locator is ever set in this stub, whereas CDT's delegate gives the launch one
        // built for its session.
        return new GdbLaunch(configuration, mode, null);
    }

    @Override
    public boolean buildForLaunch(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        return false;
    }

    @Override
    public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        return true;
    }

    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException {
        return true;
    }

    @Override
    public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
            throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        GdbLaunch l = (GdbLaunch) launch;
        try {
            l.setServiceFactory(newServiceFactory(config, getGDBVersion(config)));
            Sequence services = getServicesSequence(l.getSession(), l, monitor);
            Waiter w1 = new Waiter(monitor);
            services.getExecutor().execute(new Sequence(services.getExecutor(), w1) {
                @Override
                public Step[] getSteps() {
                    return services.getSteps();
                }
            });
            w1.await();
            DsfServicesTracker tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), l.getSession().getId());
            IGDBControl control = tracker.getService(IGDBControl.class);
            IGDBBackend backend = tracker.getService(IGDBBackend.class);
            tracker.dispose();
            if (control instanceof GDBControl) {
                IProcess gdb = backend instanceof GDBBackend
                        ? l.addCLIProcess(((GDBBackend) backend).getProcess(), backend.getGDBPath().toOSString())
                        : null;
                l.addDebugTarget(new GdbDebugTarget(l, control, gdb));
                Waiter w2 = new Waiter(monitor);
                l.getSession().getExecutor().execute(((GDBControl) control).getCompleteInitializationSequence(config.getAttributes(), w2));
                w2.await();
            }
        } catch (CoreException e) {
            try {
                l.terminate();
            } catch (DebugException e1) {
                // already gone
            }
            throw e;
        }
    }

    /** A monitor the launching thread waits on. */
    private static class Waiter extends RequestMonitorWithProgress {
        private final CountDownLatch latch = new CountDownLatch(1);

        Waiter(IProgressMonitor pm) {
            super(null, pm);
        }

        @Override
        protected void handleCompleted() {
            latch.countDown();
        }

        void await() throws CoreException {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CoreException(Status.CANCEL_STATUS);
            }
            if (!isSuccess()) {
                throw new CoreException(getStatus());
            }
        }
    }

    protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
        return new GdbDebugServicesFactory(version);
    }

    protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor rm) {
        return new ServicesLaunchSequence(session, (GdbLaunch) launch, rm);
    }

    /** The version GDB prints first on --version, e.g. 13.1. */
    protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
        String gdb = config.getAttribute(GDBBackend.ATTR_DEBUG_NAME, "gdb");
        try {
            Process p = new ProcessBuilder(gdb, "--version").redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                // Only the first output line is read, and its first x.y or x.y.z match is taken,
                // so a first line ending in 13.1 gives 13.1; CDT's version parsing copes with more
                // forms of GDB output.
                String line = r.readLine();
                Matcher m = Pattern.compile("(\\d+\\.\\d+(\\.\\d+)?)").matcher(line == null ? "" : line);
                if (m.find()) {
                    return m.group(1);
                }
            } finally {
                p.destroy();
            }
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "Cannot run " + gdb, e));
        }
        throw new CoreException(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "Unknown GDB version of " + gdb));
    }
}
