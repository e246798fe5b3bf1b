/* Stand-in for CDT (org.eclipse.cdt.debug.gdbjtag.core): only the members the project calls, with plain working behaviour. */
package org.eclipse.cdt.debug.gdbjtag.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContributionFactory;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.FinalLaunchSequence;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Final launch steps for hardware debugging: symbols, connection, reset, init commands, image, init registers,
 * breakpoints, stop, run commands and resume (the order the project's restart sequence repeats).
 */
public class GDBJtagDSFFinalLaunchSequence extends FinalLaunchSequence {
    private static final String P = "org.eclipse.cdt.debug.gdbjtag.core.";
    private IGDBJtagDevice device;

    public GDBJtagDSFFinalLaunchSequence(DsfSession session, Map<String, Object> attributes,
            RequestMonitorWithProgress rm) {
        super(session, attributes, rm);
    }

    @Override
    protected String[] getExecutionOrder(String group) {
        if (GROUP_TOP_LEVEL.equals(group)) {
            List<String> order = new ArrayList<>(List.of(super.getExecutionOrder(group)));
            // the program is on the target: the hardware steps replace those of a local program
            order.set(order.indexOf("GROUP_PROGRAM"), "GROUP_JTAG");
            return order.toArray(new String[0]);
        }
        if ("GROUP_JTAG".equals(group)) {
            // CDT's sequence also has steps that wait after reset, halt the board and set the
            // program counter, which this stub leaves out.
            return new String[] { "stepRetrieveJTAGDevice", "stepLoadSymbols", "stepConnectToTarget",
                    "stepResetBoard", "stepUserInitCommands", "stepLoadImage", "stepInitRegisters",
                    "stepStartTrackingBreakpoints", "stepStopScript", "stepUserDebugCommands", "stepResumeScript" };
        }
        return super.getExecutionOrder(group);
    }

    private Object attr(String key, Object def) {
        Object v = getAttributes().get(P + key);
        return v == null ? def : v;
    }

    private void send(Collection<String> commands, RequestMonitor rm) {
        if (commands.isEmpty()) {
            rm.done();
            return;
        }
        getCommandControl().queueCommand(new CLICommand<MIInfo>(getCommandControl().getContext(), String.join("", commands)),
                new DataRequestMonitor<MIInfo>(getExecutor(), rm));
    }

    @Execute
    public void stepRetrieveJTAGDevice(RequestMonitor rm) {
        String name = (String) attr("jtagDevice", "");
        for (GDBJtagDeviceContribution c : GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution()) {
            if (c.getDeviceName().equals(name) || c.getDeviceId().equals(attr("jtagDeviceId", ""))) {
                device = c.getDevice();
            }
        }
        if (device == null) {
            rm.done(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Cannot get JTAG device " + name));
            return;
        }
        rm.done();
    }

    @Execute
    public void stepLoadSymbols(RequestMonitor rm) {
        List<String> c = new ArrayList<>();
        if ((Boolean) attr("loadSymbols", true)) {
            String file = (Boolean) attr("useProjBinaryForSymbols", true) ? getBackend().getProgramPath().toOSString()
                    : (String) attr("symbolsFileName", "");
            if (!file.isEmpty()) {
                device.doLoadSymbol(file, (String) attr("symbolsOffset", ""), c);
            }
        }
        send(c, rm);
    }

    @Execute
    public void stepConnectToTarget(RequestMonitor rm) {
        List<String> c = new ArrayList<>();
        if ((Boolean) attr("useRemoteTarget", true)) {
            // With no port attribute this falls back to 3333, while CDT's default port constant is
            // 10000.
            device.doRemote((String) attr("ipAddress", "localhost"), (Integer) attr("portNumber", 3333), c);
        }
        send(c, rm);
    }

    @Execute
    public void stepResetBoard(RequestMonitor rm) {
        List<String> c = new ArrayList<>();
        if ((Boolean) attr("doReset", true)) {
            device.doReset(c);
        }
        send(c, rm);
    }

    @Execute
    public void stepUserInitCommands(RequestMonitor rm) {
        sendLines((String) attr("initCommands", ""), rm);
    }

    @Execute
    public void stepLoadImage(RequestMonitor rm) {
        List<String> c = new ArrayList<>();
        if ((Boolean) attr("loadImage", true)) {
            String file = (Boolean) attr("useProjBinaryForImage", true) ? getBackend().getProgramPath().toOSString()
                    : (String) attr("imageFileName", "");
            if (!file.isEmpty()) {
                device.doLoadImage(file, (String) attr("imageOffset", ""), c);
            }
        }
        send(c, rm);
    }

    /** The init-registers commands. */
    @Execute
    public void stepInitRegisters(RequestMonitor rm) {
        sendLines((String) attr("initRegisters", ""), rm);
    }

    /** The run commands. */
    @Execute
    public void stepUserDebugCommands(RequestMonitor rm) {
        sendLines((String) attr("runCommands", ""), rm);
    }

    private void sendLines(String text, RequestMonitor rm) {
        // The whole text goes out as one command with only the outer whitespace stripped; CDT
        // splits it into lines, expands Eclipse string variables and queues one command per line.
        send(text.isBlank() ? List.of() : List.of(text.strip() + "\n"), rm);
    }

    @Execute
    public void stepStopScript(RequestMonitor rm) {
        List<String> c = new ArrayList<>();
        if ((Boolean) attr("setStopAt", false)) {
            device.doStopAt((String) attr("stopAt", "main"), c);
        }
        send(c, rm);
    }

    @Execute
    public void stepResumeScript(RequestMonitor rm) {
        List<String> c = new ArrayList<>();
        if ((Boolean) attr("setResume", false)) {
            device.doContinue(c);
        }
        send(c, rm);
    }
}
