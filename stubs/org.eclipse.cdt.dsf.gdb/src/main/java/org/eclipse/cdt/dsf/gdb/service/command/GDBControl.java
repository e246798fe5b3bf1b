/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.service.command;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.launching.FinalLaunchSequence;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.AbstractMIControl;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.IEventProcessor;
import org.eclipse.cdt.dsf.mi.service.command.MIRunControlEventProcessor;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;

/** The command control of a GDB session: talks MI to the backend GDB process. */
public class GDBControl extends AbstractMIControl implements IGDBControl {
    private final ILaunchConfiguration config;
    private IEventProcessor[] processors = new IEventProcessor[0];

    public GDBControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory) {
        super(session, factory);
        this.config = config;
    }

    public ILaunchConfiguration getLaunchConfiguration() {
        return config;
    }

    @Override
    protected BundleContext getBundleContext() {
        return GdbPlugin.getBundleContext();
    }

    @Override
    protected DsfServicesTracker getServicesTracker() {
        return super.getServicesTracker();
    }

    @Override
    public void initialize(RequestMonitor rm) {
        IGDBBackend backend = getServicesTracker().getService(IGDBBackend.class);
        if (backend == null) {
            rm.done(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "No GDB backend"));
            return;
        }
        startCommandProcessing(backend.getMIInputStream(), backend.getMIOutputStream());
        processors = new IEventProcessor[] { createMIRunControlEventProcessor(this, getContext()),
                createCLIEventProcessor(this, getContext()), createControlEventProcessor() };
        register(new String[] { ICommandControl.class.getName(), ICommandControlService.class.getName(),
                IMICommandControl.class.getName(), IGDBControl.class.getName() }, new Hashtable<String, Object>());
        rm.done();
    }

    @Override
    public void shutdown(RequestMonitor rm) {
        for (IEventProcessor p : processors) {
            p.dispose();
        }
        unregister();
        super.shutdown(rm);
    }

    protected IEventProcessor createMIRunControlEventProcessor(AbstractMIControl connection,
            ICommandControlDMContext controlDmc) {
        return new MIRunControlEventProcessor(connection, controlDmc);
    }

    protected IEventProcessor createCLIEventProcessor(ICommandControlService connection,
            ICommandControlDMContext controlDmc) {
        // This stub returns MIRunControlEventProcessor.Nothing, whereas CDT's control creates a
        // CLI event processor here.
        return new MIRunControlEventProcessor.Nothing();
    }

    protected IEventProcessor createControlEventProcessor() {
        return new MIRunControlEventProcessor.Nothing();
    }

    /** The steps run once the services are up: connect GDB to the program. */
    public Sequence getCompleteInitializationSequence(Map<String, Object> attributes, RequestMonitorWithProgress rm) {
        return new FinalLaunchSequence(getSession(), attributes, rm);
    }
}
