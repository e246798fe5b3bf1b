/* Stand-in for CDT (org.eclipse.cdt.dsf.gdb): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.Map;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ReflectionSequence;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

/** The steps that bring GDB to the program once the services run. */
public class FinalLaunchSequence extends ReflectionSequence {
    private final DsfSession session;
    private final Map<String, Object> attributes;
    private DsfServicesTracker tracker;
    private IGDBControl control;
    private IGDBBackend backend;

    public FinalLaunchSequence(DsfSession session, Map<String, Object> attributes, RequestMonitorWithProgress rm) {
        super(session.getExecutor(), rm, "Launching debugger session", "Aborting debugger session");
        this.session = session;
        this.attributes = attributes;
    }

    public DsfSession getSession() {
        return session;
    }

    protected Map<String, Object> getAttributes() {
        return attributes;
    }

    protected IGDBControl getCommandControl() {
        return control;
    }

    protected IGDBBackend getBackend() {
        return backend;
    }

    @Override
    protected String[] getExecutionOrder(String group) {
        if (GROUP_TOP_LEVEL.equals(group)) {
            // Runs far fewer steps than CDT's launch sequence, which also checks GDB's version and
            // sets up things such as pretty printing and source lookup.
            return new String[] { "stepInitializeFinalLaunchSequence", "stepSetBreakpointPending", "stepSetNonStop",
                    "stepSourceGDBInitFile", "GROUP_PROGRAM" };
        }
        if ("GROUP_PROGRAM".equals(group)) {
            // a local launch: the program runs under GDB on this machine
            return new String[] { "stepSpecifyFileToDebug", "stepStartTrackingBreakpoints", "stepStopAtMain", "stepRunProgram" };
        }
        return null;
    }

    @Execute
    public void stepInitializeFinalLaunchSequence(RequestMonitor rm) {
        tracker = new DsfServicesTracker(GdbPlugin.getBundleContext(), session.getId());
        control = tracker.getService(IGDBControl.class);
        backend = tracker.getService(IGDBBackend.class);
        if (control == null || backend == null) {
            rm.done(new Status(IStatus.ERROR, GdbPlugin.PLUGIN_ID, "Cannot obtain the debugger services"));
            return;
        }
        rm.done();
    }

    @Execute
    public void stepSetBreakpointPending(RequestMonitor rm) {
        queue(new MICommand<>(control.getContext(), "-gdb-set breakpoint pending on"), rm);
    }

    /** All-stop mode with MI commands taken while the target runs, so that Suspend can interrupt it. */
    @Execute
    public void stepSetNonStop(RequestMonitor rm) {
        // Ignores the launch's non-stop setting and always stays in all-stop mode, unlike CDT,
        // whose step turns on non-stop mode when the launch asks for it.
        queue(new MICommand<>(control.getContext(), "-gdb-set mi-async on"), rm);
    }

    /** Sets the workspace's breakpoints in GDB and follows their changes (see GdbDebugTarget). */
    @Execute
    public void stepStartTrackingBreakpoints(RequestMonitor rm) {
        ILaunch launch = (ILaunch) session.getModelAdapter(ILaunch.class);
        // CDT's step hands breakpoint tracking to its breakpoints manager service; here the
        // launch's debug target sets and follows the breakpoints, and the step just ends when that
        // target is not a GdbDebugTarget.
        if (launch != null && launch.getDebugTarget() instanceof GdbDebugTarget) {
            ((GdbDebugTarget) launch.getDebugTarget()).startTrackingBreakpoints(rm);
        } else {
            rm.done();
        }
    }

    @Execute
    public void stepSourceGDBInitFile(RequestMonitor rm) {
        Object init = attributes.get("org.eclipse.cdt.dsf.gdb.GDB_INIT");
        if (init instanceof String && !((String) init).isEmpty() && new java.io.File((String) init).isFile()) {
            queue(new CLICommand<>(control.getContext(), "source " + MICommand.quote((String) init)), rm);
        } else {
            rm.done();
        }
    }

    @Execute
    public void stepSpecifyFileToDebug(RequestMonitor rm) {
        queue(new MICommand<>(control.getContext(), "-file-exec-and-symbols " + MICommand.quote(backend.getProgramPath().toOSString())), rm);
    }

    /** A temporary breakpoint at the stop symbol (main) where the launch asks to stop there. */
    @Execute
    public void stepStopAtMain(RequestMonitor rm) {
        if (CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", true)) {
            String symbol = CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main");
            queue(new MICommand<>(control.getContext(), "-break-insert -t " + MICommand.quote(symbol.isEmpty() ? "main" : symbol)), rm);
        } else {
            rm.done();
        }
    }

    @Execute
    public void stepRunProgram(RequestMonitor rm) {
        queue(new MICommand<>(control.getContext(), "-exec-run"), rm);
    }

    /** Sends a command; the step ends when GDB answers. */
    protected void queue(MICommand<MIInfo> command, RequestMonitor rm) {
        control.queueCommand(command, new DataRequestMonitor<MIInfo>(getExecutor(), rm));
    }
}
