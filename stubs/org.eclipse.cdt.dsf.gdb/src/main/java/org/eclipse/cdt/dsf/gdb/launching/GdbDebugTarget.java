/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): the launch's debug model, plain, with the work done by GDB. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICDynamicPrintf;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.cdt.debug.core.model.ICStackFrame;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.debug.service.command.IEventListener;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.service.IGDBProcesses;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.MIRunControlEventProcessor;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIAsyncRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * One target with one thread: Resume, Suspend and the steps are GDB's -exec commands, the state follows GDB's
 * *running and *stopped records, the workspace's C/C++ line breakpoints are set in GDB (hardware ones with -h, dynamic printfs with -dprintf-insert) while
 * the launch runs, and Restart asks the session's processes service to restart.
 */
public class GdbDebugTarget extends DebugElement implements IDebugTarget, IRestartHandler, IEventListener {
    public static final String MODEL_ID = "org.eclipse.cdt.dsf.gdb";
    private static final String C_MODEL_ID = "org.eclipse.cdt.debug.core";

    private final GdbLaunch launch;
    private final IGDBControl control;
    private final IProcess process;
    private final DsfServicesTracker tracker;
    private final IContainerDMContext container;
    private final GdbThread thread = new GdbThread();
    private final Map<IBreakpoint, String> inGdb = new ConcurrentHashMap<>();
    // on the executor: what waits for the target to halt, the detail of the next resume, a resume not shown
    private final List<Consumer<RequestMonitor>> whenHalted = new ArrayList<>();
    private boolean resumeWhenDone = true;
    private int resumeDetail = DebugEvent.CLIENT_REQUEST;
    private boolean quietResume;
    private volatile boolean suspended = true;
    private volatile boolean terminated;
    private volatile Map<String, Object> stop = Map.of();
    private volatile IStackFrame[] frames = new IStackFrame[0];

    public GdbDebugTarget(GdbLaunch launch, IGDBControl control, IProcess process) {
        super(null);
        this.launch = launch;
        this.control = control;
        this.process = process;
        tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), launch.getSession().getId());
        container = new MIRunControlEventProcessor.ContainerContext(launch.getSession().getId(), control.getContext());
        control.addEventListener(this);
    }

    private DsfExecutor executor() {
        return launch.getSession().getExecutor();
    }

    private void send(String command, RequestMonitor rm) {
        control.queueCommand(new MICommand<MIInfo>(control.getContext(), command), new DataRequestMonitor<MIInfo>(executor(), rm));
    }

    /** Sends a run command; the thread counts as running until GDB refuses it. */
    private void run(String command, int detail) {
        executor().execute(() -> {
            resumeDetail = detail;
            suspended = false;
            send(command, new RequestMonitor(executor(), null) {
                @Override
                protected void handleFailure() {
                    suspended = true;
                    thread.fireChangeEvent(DebugEvent.STATE);
                }
            });
        });
    }

    /** Runs the action with the target halted: at once, or after interrupting it, resuming it afterwards if asked. */
    private void whenHalted(Consumer<RequestMonitor> action, boolean resume) {
        executor().execute(() -> {
            if (suspended) {
                action.accept(new RequestMonitor(executor(), null));
                return;
            }
            resumeWhenDone &= resume;
            whenHalted.add(action);
            if (whenHalted.size() == 1) {
                send("-exec-interrupt", new RequestMonitor(executor(), null));
            }
        });
    }

    @Override
    public void eventReceived(Object output) {
        for (MIOOBRecord r : ((MIOutput) output).getMIOOBRecords()) {
            if (r instanceof MIAsyncRecord && ((MIAsyncRecord) r).getKind() == '*') {
                if ("running".equals(((MIAsyncRecord) r).getAsyncClass())) {
                    running();
                } else if ("stopped".equals(((MIAsyncRecord) r).getAsyncClass())) {
                    stopped(((MIAsyncRecord) r).getResults());
                }
            }
        }
    }

    private void running() {
        suspended = false;
        frames = new IStackFrame[0];
        if (!quietResume) {
            thread.fireResumeEvent(resumeDetail);
        }
        quietResume = false;
        resumeDetail = DebugEvent.CLIENT_REQUEST;
    }

    private void stopped(Map<String, Object> results) {
        suspended = true;
        stop = results;
        frames = results.get("frame") instanceof Map ? new IStackFrame[] { new GdbStackFrame(thread, results) } : new IStackFrame[0];
        List<Consumer<RequestMonitor>> actions = new ArrayList<>(whenHalted);
        boolean resume = resumeWhenDone && !actions.isEmpty();
        whenHalted.clear();
        resumeWhenDone = true;
        if (!resume) {
            String reason = String.valueOf(results.get("reason"));
            thread.fireSuspendEvent("breakpoint-hit".equals(reason) ? DebugEvent.BREAKPOINT
                    : reason.startsWith("end-stepping") || "function-finished".equals(reason) ? DebugEvent.STEP_END
                            : DebugEvent.CLIENT_REQUEST);
        }
        CountingRequestMonitor done = new CountingRequestMonitor(executor(), null) {
            @Override
            protected void handleCompleted() {
                if (resume) {
                    quietResume = true;
                    run("-exec-continue", DebugEvent.CLIENT_REQUEST);
                }
            }
        };
        actions.forEach(a -> a.accept(done));
        done.setDoneCount(actions.size());
        if (String.valueOf(results.get("reason")).startsWith("exited")) {
            // the program has ended, and its session with it (CDT's default: GDB ends with the last process)
            Job.create("Terminate " + launch.getLaunchConfiguration().getName(), m -> {
                launch.terminate();
            }).schedule();
        }
    }

    /** Sets the workspace's enabled C/C++ line breakpoints in GDB and follows the breakpoint manager from now on. */
    public void startTrackingBreakpoints(RequestMonitor rm) {
        IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
        manager.addBreakpointListener(this);
        IBreakpoint[] breakpoints = manager.getBreakpoints(C_MODEL_ID);
        CountingRequestMonitor crm = new CountingRequestMonitor(executor(), rm);
        for (IBreakpoint b : breakpoints) {
            insert(b, crm);
        }
        crm.setDoneCount(breakpoints.length);
    }

    /** break-insert (dprintf-insert for a dynamic printf) at the file name and line (GDB finds the file among the program's sources); a refusal is not a failure. */
    private void insert(IBreakpoint b, RequestMonitor rm) {
        try {
            if (!supportsBreakpoint(b) || !b.isEnabled() || inGdb.containsKey(b)) {
                rm.done();
                return;
            }
            ICLineBreakpoint line = (ICLineBreakpoint) b;
            String hardware = (line.getType() & ICBreakpointType.HARDWARE) != 0 ? "-h " : "";
            String location = MICommand.quote(IPath.fromOSString(line.getSourceHandle()).lastSegment() + ":" + line.getLineNumber());
            String command = b instanceof ICDynamicPrintf ? "-dprintf-insert " + location + " " + ((ICDynamicPrintf) b).getPrintfString()
                    : "-break-insert " + hardware + location;
            control.queueCommand(new MICommand<MIInfo>(control.getContext(), command),
                    new DataRequestMonitor<MIInfo>(executor(), null) {
                        @Override
                        protected void handleCompleted() {
                            Object bkpt = isSuccess() ? getData().getMIOutput().getMIResultRecord().getResults().get("bkpt") : null;
                            if (bkpt instanceof Map && !terminated) {
                                inGdb.put(b, String.valueOf(((Map<?, ?>) bkpt).get("number")));
                            }
                            rm.done();
                        }
                    });
        } catch (CoreException e) {
            rm.done();
        }
    }

    private void delete(IBreakpoint b, RequestMonitor rm) {
        String number = inGdb.remove(b);
        if (number == null) {
            rm.done();
        } else {
            send("-break-delete " + number, new RequestMonitor(executor(), null) {
                @Override
                protected void handleCompleted() {
                    rm.done();
                }
            });
        }
    }

    @Override
    public void breakpointAdded(IBreakpoint breakpoint) {
        if (supportsBreakpoint(breakpoint)) {
            whenHalted(rm -> insert(breakpoint, rm), true);
        }
    }

    @Override
    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
        if (inGdb.containsKey(breakpoint)) {
            whenHalted(rm -> delete(breakpoint, rm), true);
        }
    }

    @Override
    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
        if (supportsBreakpoint(breakpoint)) {
            whenHalted(rm -> delete(breakpoint, new RequestMonitor(executor(), null) {
                @Override
                protected void handleCompleted() {
                    insert(breakpoint, rm);
                }
            }), true);
        }
    }

    @Override
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
        return breakpoint instanceof ICLineBreakpoint && C_MODEL_ID.equals(breakpoint.getModelIdentifier());
    }

    /** Enabled where the session's processes service can restart. */
    @Override
    public void canExecute(IEnabledStateRequest request) {
        IGDBProcesses processes = terminated ? null : tracker.getService(IGDBProcesses.class);
        if (processes == null) {
            request.setEnabled(false);
            request.done();
            return;
        }
        executor().execute(() -> processes.canRestart(container, new DataRequestMonitor<Boolean>(executor(), null) {
            @Override
            protected void handleCompleted() {
                request.setEnabled(isSuccess() && Boolean.TRUE.equals(getData()));
                request.done();
            }
        }));
    }

    /** Halts the target if it runs, then restarts the session with the launch's attributes. */
    @Override
    public boolean execute(IDebugCommandRequest request) {
        IGDBProcesses processes = tracker.getService(IGDBProcesses.class);
        whenHalted(rm -> {
            try {
                processes.restart(container, launch.getLaunchConfiguration().getAttributes(),
                        new DataRequestMonitor<IContainerDMContext>(executor(), rm) {
                            @Override
                            protected void handleCompleted() {
                                request.setStatus(getStatus());
                                request.done();
                                super.handleCompleted();
                            }
                        });
            } catch (CoreException e) {
                request.setStatus(e.getStatus());
                request.done();
                rm.done();
            }
        }, false);
        return false;
    }

    /** Called by the launch when it ends. */
    void terminated() {
        if (terminated) {
            return;
        }
        terminated = true;
        DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
        control.removeEventListener(this);
        tracker.dispose();
        thread.fireTerminateEvent();
        fireTerminateEvent();
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return this;
    }

    @Override
    public ILaunch getLaunch() {
        return launch;
    }

    @Override
    public String getModelIdentifier() {
        return MODEL_ID;
    }

    @Override
    public IProcess getProcess() {
        return process;
    }

    @Override
    public IThread[] getThreads() {
        // Reports at most this one thread, unlike CDT's debug view, which lists each thread GDB
        // reports.
        return terminated ? new IThread[0] : new IThread[] { thread };
    }

    @Override
    public boolean hasThreads() {
        return !terminated;
    }

    @Override
    public String getName() {
        return launch.getLaunchConfiguration().getName() + (process != null ? " [" + process.getLabel() + "]" : "");
    }

    @Override
    public boolean canTerminate() {
        return !terminated;
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    @Override
    public void terminate() throws DebugException {
        launch.terminate();
    }

    @Override
    public boolean canResume() {
        return !terminated && suspended;
    }

    @Override
    public boolean canSuspend() {
        return !terminated && !suspended;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void resume() {
        run("-exec-continue", DebugEvent.CLIENT_REQUEST);
    }

    @Override
    public void suspend() {
        executor().execute(() -> send("-exec-interrupt", new RequestMonitor(executor(), null)));
    }

    @Override
    public boolean canDisconnect() {
        return false;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isDisconnected() {
        return false;
    }

    @Override
    public boolean supportsStorageRetrieval() {
        return false;
    }

    @Override
    public IMemoryBlock getMemoryBlock(long startAddress, long length) {
        // No memory can be read here (storage retrieval is off and the block is null), unlike CDT,
        // which fills the Memory view from GDB.
        return null;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == IRestartHandler.class ? adapter.cast(this) : super.getAdapter(adapter);
    }

    /** The program's one thread. */
    private class GdbThread extends DebugElement implements IThread {
        GdbThread() {
            super(GdbDebugTarget.this);
        }

        @Override
        public String getModelIdentifier() {
            return MODEL_ID;
        }

        /** The frame of the last stop, the same object until the thread runs again. */
        @Override
        public IStackFrame[] getStackFrames() {
            return hasStackFrames() ? frames : new IStackFrame[0];
        }

        @Override
        public boolean hasStackFrames() {
            return suspended && !terminated && frames.length > 0;
        }

        @Override
        public int getPriority() {
            return 0;
        }

        @Override
        public IStackFrame getTopStackFrame() {
            IStackFrame[] frames = getStackFrames();
            return frames.length > 0 ? frames[0] : null;
        }

        @Override
        public String getName() {
            return "Thread #1 " + (terminated ? "(Terminated)"
                    : suspended ? "(Suspended" + (stop.get("reason") != null ? " : " + stop.get("reason") : "") + ")" : "(Running)");
        }

        @Override
        public IBreakpoint[] getBreakpoints() {
            // Always empty, even after a breakpoint-hit stop, although the platform's IThread asks
            // for the breakpoints that made the thread suspend.
            return new IBreakpoint[0];
        }

        @Override
        public boolean canResume() {
            return GdbDebugTarget.this.canResume();
        }

        @Override
        public boolean canSuspend() {
            return GdbDebugTarget.this.canSuspend();
        }

        @Override
        public boolean isSuspended() {
            return suspended;
        }

        @Override
        public void resume() {
            GdbDebugTarget.this.resume();
        }

        @Override
        public void suspend() {
            GdbDebugTarget.this.suspend();
        }

        @Override
        public boolean canStepInto() {
            return canResume();
        }

        @Override
        public boolean canStepOver() {
            return canResume();
        }

        @Override
        public boolean canStepReturn() {
            return canResume();
        }

        @Override
        public boolean isStepping() {
            // Stays false even while a step command runs, although the platform's IThread reports
            // true during a step.
            return false;
        }

        @Override
        public void stepInto() {
            run("-exec-step", DebugEvent.STEP_INTO);
        }

        @Override
        public void stepOver() {
            run("-exec-next", DebugEvent.STEP_OVER);
        }

        @Override
        public void stepReturn() {
            run("-exec-finish", DebugEvent.STEP_RETURN);
        }

        @Override
        public boolean canTerminate() {
            return GdbDebugTarget.this.canTerminate();
        }

        @Override
        public boolean isTerminated() {
            return terminated;
        }

        @Override
        public void terminate() throws DebugException {
            GdbDebugTarget.this.terminate();
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            return adapter == IRestartHandler.class ? adapter.cast(GdbDebugTarget.this) : super.getAdapter(adapter);
        }
    }

    /** The frame GDB reported with the stop: function, source file and line. */
    private static class GdbStackFrame extends DebugElement implements ICStackFrame {
        private final GdbThread thread;
        private final Map<?, ?> frame;

        GdbStackFrame(GdbThread thread, Map<String, Object> stop) {
            super(thread.getDebugTarget());
            this.thread = thread;
            this.frame = (Map<?, ?>) stop.get("frame");
        }

        @Override
        public String getModelIdentifier() {
            return MODEL_ID;
        }

        @Override
        public String getFile() {
            return frame.get("file") instanceof String ? (String) frame.get("file") : null;
        }

        @Override
        public IThread getThread() {
            return thread;
        }

        @Override
        public IVariable[] getVariables() {
            // A frame never has variables here, unlike CDT, which reads the selected frame's
            // variables from GDB.
            return new IVariable[0];
        }

        @Override
        public boolean hasVariables() {
            return false;
        }

        @Override
        public int getLineNumber() {
            try {
                return Integer.parseInt(String.valueOf(frame.get("line")));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        @Override
        public int getCharStart() {
            return -1;
        }

        @Override
        public int getCharEnd() {
            return -1;
        }

        @Override
        public String getName() {
            return frame.get("func") + "() at " + (getFile() != null ? getFile() + ":" + getLineNumber() + " " : "") + frame.get("addr");
        }

        @Override
        public IRegisterGroup[] getRegisterGroups() {
            // A frame has no register groups here, unlike CDT, which shows GDB's registers for the
            // selected frame.
            return new IRegisterGroup[0];
        }

        @Override
        public boolean hasRegisterGroups() {
            return false;
        }

        @Override
        public boolean canStepInto() {
            return thread.canStepInto();
        }

        @Override
        public boolean canStepOver() {
            return thread.canStepOver();
        }

        @Override
        public boolean canStepReturn() {
            return thread.canStepReturn();
        }

        @Override
        public boolean isStepping() {
            return false;
        }

        @Override
        public void stepInto() {
            thread.stepInto();
        }

        @Override
        public void stepOver() {
            thread.stepOver();
        }

        @Override
        public void stepReturn() {
            thread.stepReturn();
        }

        @Override
        public boolean canResume() {
            return thread.canResume();
        }

        @Override
        public boolean canSuspend() {
            return false;
        }

        @Override
        public boolean isSuspended() {
            return thread.isSuspended();
        }

        @Override
        public void resume() {
            thread.resume();
        }

        @Override
        public void suspend() {
        }

        @Override
        public boolean canTerminate() {
            return thread.canTerminate();
        }

        @Override
        public boolean isTerminated() {
            return thread.isTerminated();
        }

        @Override
        public void terminate() throws DebugException {
            thread.terminate();
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            return adapter == IRestartHandler.class ? thread.getAdapter(adapter) : super.getAdapter(adapter);
        }
    }
}
