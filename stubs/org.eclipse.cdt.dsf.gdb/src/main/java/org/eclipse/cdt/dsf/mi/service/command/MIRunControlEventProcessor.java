/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command;

import java.util.Hashtable;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.output.MIAsyncRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

/** Turns *stopped and *running records into suspended and resumed session events. */
public class MIRunControlEventProcessor implements IEventProcessor {
    private final AbstractMIControl control;
    private final IRunControl.IContainerDMContext container;

    public static class ContainerContext extends AbstractDMContext implements IRunControl.IContainerDMContext {
        public ContainerContext(String sessionId, IDMContext parent) {
            super(sessionId, new IDMContext[] { parent });
        }
    }

    public MIRunControlEventProcessor(AbstractMIControl connection, ICommandControlDMContext controlDmc) {
        control = connection;
        container = new ContainerContext(connection.getSession().getId(), controlDmc);
        // The stub registers only as an event listener. CDT's processor also registers as a
        // command listener and reacts to command results, while the command callbacks below do
        // nothing here.
        connection.addEventListener(this);
    }

    public IRunControl.IContainerDMContext getContainer() {
        return container;
    }

    @Override
    public void eventReceived(Object output) {
        for (MIOOBRecord r : ((MIOutput) output).getMIOOBRecords()) {
            if (r instanceof MIAsyncRecord && ((MIAsyncRecord) r).getKind() == '*') {
                String c = ((MIAsyncRecord) r).getAsyncClass();
                // The record's results, such as the reason and thread id, are ignored here, and
                // only a bare suspended or resumed event for the single container is raised. CDT
                // builds typed MI events, such as a breakpoint hit or a signal, for the thread
                // that stopped.
                Object ev = "stopped".equals(c) ? (IRunControl.ISuspendedDMEvent) () -> container
                        : "running".equals(c) ? (IRunControl.IResumedDMEvent) () -> container : null;
                if (ev != null) {
                    control.getSession().dispatchEvent(ev, new Hashtable<String, Object>());
                }
            }
        }
    }

    @Override
    public void commandQueued(ICommandToken token) {
    }

    @Override
    public void commandSent(ICommandToken token) {
    }

    @Override
    public void commandRemoved(ICommandToken token) {
    }

    @Override
    public void commandDone(ICommandToken token, ICommandResult result) {
    }

    @Override
    public void dispose() {
        control.removeEventListener(this);
    }

    /** A processor that ignores everything. */
    public static class Nothing implements IEventProcessor {
        @Override
        public void eventReceived(Object output) {
        }

        @Override
        public void commandQueued(ICommandToken token) {
        }

        @Override
        public void commandSent(ICommandToken token) {
        }

        @Override
        public void commandRemoved(ICommandToken token) {
        }

        @Override
        public void commandDone(ICommandToken token, ICommandResult result) {
        }

        @Override
        public void dispose() {
        }
    }
}
