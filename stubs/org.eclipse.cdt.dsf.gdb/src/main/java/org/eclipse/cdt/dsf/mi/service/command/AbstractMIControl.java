/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.mi.service.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandListener;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.debug.service.command.IEventListener;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIParser;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Sends MI commands with a token to GDB and completes each request with the result record of its token. */
public abstract class AbstractMIControl extends AbstractDsfService implements IMICommandControl {
    private final CommandFactory commandFactory;
    private final AtomicInteger nextToken = new AtomicInteger(1);
    private final Map<Integer, Pending<?>> pending = new ConcurrentHashMap<>();
    private final List<ICommandListener> commandListeners = new CopyOnWriteArrayList<>();
    private final List<IEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<MIOOBRecord> oob = new ArrayList<>();
    private OutputStream out;
    private volatile boolean active;
    private ICommandControlDMContext context;

    private static class Pending<V extends ICommandResult> implements ICommandToken {
        final ICommand<V> command;
        final DataRequestMonitor<V> rm;

        Pending(ICommand<V> command, DataRequestMonitor<V> rm) {
            this.command = command;
            this.rm = rm;
        }

        @Override
        public ICommand<? extends ICommandResult> getCommand() {
            return command;
        }
    }

    public AbstractMIControl(DsfSession session, CommandFactory factory) {
        super(session);
        this.commandFactory = factory;
    }

    @Override
    public CommandFactory getCommandFactory() {
        return commandFactory;
    }

    @Override
    public ICommandControlDMContext getContext() {
        if (context == null) {
            String id = getId();
            context = new ControlContext(getSession().getId(), id);
        }
        return context;
    }

    private static class ControlContext extends AbstractDMContext implements ICommandControlDMContext {
        private final String id;

        ControlContext(String sessionId, String id) {
            super(sessionId, new IDMContext[0]);
            this.id = id;
        }

        @Override
        public String getCommandControlId() {
            return id;
        }
    }

    @Override
    public String getId() {
        return getClass().getName() + "#" + getSession().getId();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /** Starts reading GDB output from in and writing commands to out. */
    protected void startCommandProcessing(InputStream in, OutputStream out) {
        this.out = out;
        active = true;
        Thread reader = new Thread(() -> read(in), "MI reader " + getSession().getId());
        reader.setDaemon(true);
        reader.start();
    }

    private void read(InputStream in) {
        MIParser parser = new MIParser();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Object rec = parser.parse(line);
                if (rec instanceof MIOOBRecord) {
                    synchronized (oob) {
                        oob.add((MIOOBRecord) rec);
                    }
                    MIOutput o = new MIOutput(null, new MIOOBRecord[] { (MIOOBRecord) rec });
                    getExecutor().execute(() -> eventListeners.forEach(l -> l.eventReceived(o)));
                } else if (rec instanceof MIResultRecord) {
                    MIResultRecord rr = (MIResultRecord) rec;
                    MIOOBRecord[] recs;
                    synchronized (oob) {
                        recs = oob.toArray(new MIOOBRecord[0]);
                        oob.clear();
                    }
                    complete(pending.remove(rr.getToken()), new MIOutput(rr, recs));
                }
            }
        } catch (IOException e) {
            // stream closed
        }
        active = false;
        for (Integer t : new ArrayList<>(pending.keySet())) {
            Pending<?> p = pending.remove(t);
            if (p != null) {
                p.rm.done(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "GDB ended"));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <V extends ICommandResult> void complete(Pending<V> p, MIOutput output) {
        if (p == null) {
            return;
        }
        V result = (V) ((MICommand<?>) p.command).getResult(output);
        getExecutor().execute(() -> {
            commandListeners.forEach(l -> l.commandDone(p, result));
            p.rm.setData(result);
            if (result instanceof MIInfo && ((MIInfo) result).isError()) {
                p.rm.done(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", ((MIInfo) result).getErrorMsg()));
            } else {
                p.rm.done();
            }
        });
    }

    @Override
    public <V extends ICommandResult> ICommandToken queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
        Pending<V> p = new Pending<>(command, rm);
        if (!active || !(command instanceof MICommand)) {
            rm.done(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Command control not active"));
            return p;
        }
        // Commands are written to the stream right here, on the caller's thread and under the lock
        // on this object. CDT instead puts them on a queue that a separate writer thread sends.
        int token = nextToken.getAndIncrement();
        pending.put(token, p);
        commandListeners.forEach(l -> l.commandQueued(p));
        rm.setSubmitted();
        try {
            synchronized (this) {
                out.write((token + ((MICommand<?>) command).constructCommand() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            commandListeners.forEach(l -> l.commandSent(p));
        } catch (IOException e) {
            pending.remove(token);
            rm.done(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Cannot send command", e));
        }
        return p;
    }

    @Override
    public void addCommandListener(ICommandListener listener) {
        commandListeners.add(listener);
    }

    @Override
    public void removeCommandListener(ICommandListener listener) {
        commandListeners.remove(listener);
    }

    @Override
    public void addEventListener(IEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void removeEventListener(IEventListener listener) {
        eventListeners.remove(listener);
    }
}
