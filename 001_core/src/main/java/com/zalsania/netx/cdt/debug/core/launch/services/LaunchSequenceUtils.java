/*
 * Runs the steps of a GDB JTAG launch sequence as static methods that each take the caller's
 * RequestMonitor. Some steps work on a second GDB command control: starting the message filter,
 * loading symbols and connecting through the filter. Others run on the primary control: image
 * load, register setup, stop-at, resume and user commands. Each step reads launch attributes,
 * builds CLI command text (often through a JTAG device contribution) and queues it. The step
 * completes rm either directly when it is skipped or fails, or from the queued command's monitor.
 * The configured device is resolved by id, then by name, against the registered contributions.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbMessageFilterService;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbBackend;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.ISecondGdbCommandControl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.gdbjtag.core.Activator;
import org.eclipse.cdt.debug.gdbjtag.core.Messages;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContribution;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GDBJtagDeviceContributionFactory;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.GenericDevice;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.IMICommandControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public final class LaunchSequenceUtils {

	/**
	 * Skips with rm's default OK status when the session has no secondary command control or the
	 * remote target is disabled. Otherwise it points the filter at the configured backend address
	 * and port, then connects.
	 */
	public static void stepStartGdbMessageFilter(RequestMonitor rm, Map<String, Object> attributes, GdbLaunch launch) {
		DsfServicesTracker tracker = new DsfServicesTracker(NetXDebugCore.getDefault().getBundle().getBundleContext(), launch.getSession().getId());
		IGdbMessageFilterService messageFilter = tracker.getService(IGdbMessageFilterService.class);
		IMICommandControl commandControl = (IMICommandControl) tracker.getService(ISecondGdbCommandControl.class);
		// The tracker is only needed for the lookups, so it is disposed before any early return.
		tracker.dispose();

		if (commandControl == null) {
			rm.done();
			return;
		}

		// useRemoteTarget counts as enabled when the attribute is absent.
		boolean doRemote = (boolean)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget",
				true);
		if (!doRemote) {
			rm.done();
			return;
		}
		
		// Missing attributes fall back to "unspecified-ip-address" and port 0.
		String ipAddress = (String)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "unspecified-ip-address");
		int portNumber = (int)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0);
		
		messageFilter.setGdbBackendAddr(ipAddress,  portNumber);
		
		// Asynchronous: rm completes in the callback.
		messageFilter.connect(result -> {
			// rm is marked done before the result is checked, so a failed connection is only
			// logged and the launch sequence carries on.
			rm.done();
			if (result == false) {
				NetXDebugCore.getDefault().getLog().log(
						new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", "Failed to launch GDB message filter"));
			}
		});
	}
	
	/**
	 * Resolves a symbols file and offset, asks the GenericDevice for its symbol-load commands and
	 * sends them to the secondary GDB as one CLI command.
	 */
	public static void stepLoadSecondaryGDBSymbols(RequestMonitor rm, Map<String, Object> attributes,
			GdbLaunch launch, DsfExecutor executor) {
		try {
			DsfServicesTracker tracker = new DsfServicesTracker(NetXDebugCore.getDefault().getBundle().getBundleContext(), launch.getSession().getId());
			IGDBBackend gdbBackend = tracker.getService(ISecondGdbBackend.class);
			IMICommandControl commandControl = (IMICommandControl) tracker.getService(ISecondGdbCommandControl.class);
			tracker.dispose();
			
			if (commandControl == null) {
				rm.done();
				return;
			}
			
			// getServer is empty when the configured device does not resolve to a GenericDevice;
			// the step is then skipped with OK status.
			GenericDevice server = getServer(launch.getLaunchConfiguration()).orElse(null);
			if (server == null) {
				rm.done();
				return;
			}

			// Read symbols file
			String symbolsFileName = null;
			// The project binary is used only when the key is present and true; an absent key
			// takes the user-file branch, even though the passed default is true.
			if (attributes.containsKey("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols")
					&& (boolean)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",
						true)) {
				// use project binary name
				IPath programFile = gdbBackend.getProgramPath();
				// A null program path leaves the name null, which fails the step below.
				if (programFile != null)
					symbolsFileName = programFile.toOSString();
			} else {
				// use user specified symbols file
				symbolsFileName = (String)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", "");
				// An empty value counts as unset; otherwise ${...} variables are substituted,
				// which can throw the CoreException handled at the end.
				if (symbolsFileName.length() > 0)
					symbolsFileName = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(symbolsFileName);
				else
					symbolsFileName = null;
			}
			
			// This is the only case where the step itself fails, apart from the substitution
			// error.
			if (symbolsFileName == null) {
				rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1, Messages.getString("GDBJtagDebugger.err_no_img_file"), null)); //$NON-NLS-1$
				rm.done();
				return;
			}
			// escape backslashes in file name
			symbolsFileName = symbolsFileName.replace("\\", "\\\\");

			// Symbols offset
			String symbolsOffset = (String)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset",
					"");
			// The attribute holds the offset without a prefix: "1000" becomes "0x1000", and an
			// empty value stays empty.
			if (symbolsOffset.length() > 0)
				symbolsOffset = "0x" + symbolsOffset;
			
			List<String> commands = new ArrayList<>();
			server.doLoadSymbol(symbolsFileName, symbolsOffset, commands);

			// Again rm is completed before success is checked, so a failed symbol load is logged
			// but does not fail the launch.
			RequestMonitor reqMonitor = new RequestMonitor(executor, null) {
				@Override
				protected void handleCompleted() {
					rm.done();
					if (!isSuccess()) {
						String message = "Failed to enable Live Expressions.\nConnection failed.";
						NetXDebugCore.getDefault().getLog()
								.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", message));
					}
				}
			};
			
			// The device's strings are joined with no separator into a single CLI command.
			commandControl.queueCommand(
					new CLICommand(commandControl.getContext(), commandsToString(commands)),
					new DataRequestMonitor(executor, reqMonitor));
			
		} catch (CoreException e) {
			// A substitution failure fails the step with this status wrapping the cause.
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1, "Cannot load symbol", e));
			rm.done();
		}
		
	}
	
	/**
	 * The secondary GDB is pointed at localhost on the message filter's frontend port, not at the
	 * configured ip address. The message filter service is read here for getGdbFrontendPort.
	 */
	public static void stepConnectToSecondaryGDB(RequestMonitor rm, Map<String, Object> attributes, GdbLaunch launch, DsfExecutor executor) {
		DsfServicesTracker tracker = new DsfServicesTracker(NetXDebugCore.getDefault().getBundle().getBundleContext(), launch.getSession().getId());
		IMICommandControl commandControl = (IMICommandControl) tracker.getService(ISecondGdbCommandControl.class);
		IGdbMessageFilterService messageFilter = tracker.getService(IGdbMessageFilterService.class);
		tracker.dispose();
		
		if (commandControl == null) {
			rm.done();
			return;
		}
		
		boolean doRemote = (boolean)CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget",
				true);
		if (!doRemote) {
			rm.done();
			return;
		}
		
		GenericDevice server = getServer(launch.getLaunchConfiguration()).orElse(null);
		if (server == null) {
			rm.done();
			return;
		}
		
		List<String> commands = new ArrayList<>();
		server.doRemote("localhost", messageFilter.getGdbFrontendPort(), commands);
		
		RequestMonitor reqMonitor = new RequestMonitor(executor, null) {
			@Override
			protected void handleCompleted() {
				// As in symbol loading, the result is only logged and rm always ends with OK
				// status.
				rm.done();
				if (!isSuccess()) {
					String message = "Failed to enable Live Expressions.\nConnection failed.";
					NetXDebugCore.getDefault().getLog()
							.log(new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.core", message));
				}
			}
		};
		
		commandControl.queueCommand(
				new CLICommand(commandControl.getContext(), commandsToString(commands)),
				new DataRequestMonitor(executor, reqMonitor));
	}

	// Load the program image into the target.
	public static void stepLoadImage(DsfExecutor executor, IGDBControl commandControl,
			IGDBBackend gdbBackend, IGDBJtagDevice gdbJtagDevice,
			Map<String, Object> attributes, RequestMonitor rm) {
		// Runs on the primary control. It returns success at once when loadImage is false, and
		// resolves the image file by the same rules as the symbols file.
		try {
			String imageFileName = null;
			
			boolean doLoadImage = (boolean) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.loadImage",
					true);
			if (!doLoadImage) {
				rm.done();
				return;
			}
	
			// As with symbols, the project binary is used only when the key exists and is true.
			if (attributes.containsKey("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage")
					&& (boolean) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage",
						true)) {
				// use project binary name
				IPath programFile = gdbBackend.getProgramPath();
				if (programFile != null)
					imageFileName = programFile.toOSString();
			} else {
				// use user specified image file
				imageFileName = (String) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.imageFileName",
						"");
				if (imageFileName.length() > 0)
					imageFileName = VariablesPlugin.getDefault().getStringVariableManager()
							.performStringSubstitution(imageFileName);
				else
					imageFileName = null;
			}
	
			if (imageFileName == null) {
				rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1,
						Messages.getString("GDBJtagDebugger.err_no_img_file"), null)); //$NON-NLS-1$
				rm.done();
				return;
			}
			// escape backslashes in file name
			imageFileName = imageFileName.replace("\\", "\\\\");
	
			// Image offset
			String imageOffset = (String) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.imageOffset",
					"");
	
			// The offset is applied only to non-.elf files: offset "8000" with app.bin gives
			// "0x8000", but with app.elf it is cleared.
			if (imageOffset.length() > 0) {
				// ignore offset if loading .elf file
				if (imageFileName.endsWith(".elf")) {
					imageOffset = "";
				} else {
					imageOffset = "0x" + (String) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.imageOffset",
							"");
				}
			}
			
			List<String> commands = new ArrayList<>();
			gdbJtagDevice.doLoadImage(imageFileName, imageOffset, commands);

			// queueCommands hands rm to the command's monitor, so here a GDB error fails the step.
			queueCommands(executor, commandControl, commands, rm);
			
		} catch (CoreException e) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1, "Cannot load image", e));
			rm.done();
		}
	}

	// Run the register setup commands
	public static void stepInitRegisters(DsfExecutor executor, IGDBControl commandControl,
			Map<String, Object> attributes, RequestMonitor rm) {
		// Substitution runs before the emptiness check, so text that expands to nothing skips the
		// step.
		try {
			String initRegs = (String)CDebugUtils.getAttribute(
					attributes, "org.eclipse.cdt.debug.gdbjtag.core.initRegisters",
					"");
			
			initRegs = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(initRegs);

			if (initRegs.length() > 0) {
				// Each LF or CRLF line is its own CLI command: "A\r\nB" gives two commands. split
				// drops trailing empty strings but keeps empty lines in between.
				String[] commands = initRegs.split("\\r?\\n");
				// The counting monitor completes rm only after as many completions as there are
				// commands.
				CountingRequestMonitor crm = new CountingRequestMonitor(executor, rm);
				crm.setDoneCount(commands.length);
				
				for (int i = 0; i < commands.length; i++) {
					String command = commands[i];
					commandControl.queueCommand(
							new CLICommand(commandControl.getContext(), commands[i]),
							new DataRequestMonitor<MIInfo>(executor, crm) {
								// Echoes the command text to the GDB console when the command is
								// sent.
								@Override
								public void setSubmitted() {
									printToGdbConsole(command);									
									super.setSubmitted();
								}
								
								@Override
								protected void handleCompleted() {
									// After completion the command's console output or error
									// message is printed, then the counting monitor is notified.
									printToGdbConsole(getData());
									super.handleCompleted();
								}
							});
				}
			} else {
				rm.done();
			}

		} catch (CoreException e) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1,
					"Cannot run init registers commands", e));
			rm.done();
		}
	}
	
	// Stop at the configured location, if enabled.
	public static void stepStopScript(DsfExecutor executor, IGDBControl commandControl, IGDBJtagDevice gdbJtagDevice,
			Map<String, Object> attributes, RequestMonitor rm) {
		// setStopAt defaults to false; an empty stopAt is passed to the device as is. If the
		// device adds no commands, queueCommands completes rm directly.
		boolean runToEntry = (boolean) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.setStopAt",
				false);
		
		if (runToEntry) {
			String stopAt = (String) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.stopAt",
					"");

			List<String> commands = new ArrayList<>();
			gdbJtagDevice.doStopAt(stopAt, commands);
			
			queueCommands(executor, commandControl, commands, rm);
		} else {
			rm.done();
		}
	}
	
	// Resume script: should set the program to running state.
	public static void stepResumeScript(DsfExecutor executor, IGDBControl commandControl, IGDBJtagDevice gdbJtagDevice,
			Map<String, Object> attributes, RequestMonitor rm) {
		// Controlled by setResume, which defaults to false, despite the local's name.
		boolean runToEntry = (Boolean) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.setResume",
				false);
		
		if (runToEntry) {
			List<String> commands = new ArrayList<>();
			gdbJtagDevice.doContinue(commands);
			queueCommands(executor, commandControl, commands, rm);
		} else {
			rm.done();
		}
	}
	
	public static void stepUserDebugCommands(DsfExecutor executor, IGDBControl commandControl, Map<String, Object> attributes,
			RequestMonitor rm) {

		try {
			// Unlike stepInitRegisters, emptiness is checked on the raw text before substitution.
			String userCmd = (String) CDebugUtils.getAttribute(attributes, "org.eclipse.cdt.debug.gdbjtag.core.runCommands",
					"");
			if (userCmd.length() > 0) {			
				userCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(userCmd);
				String[] commands = userCmd.split("\\r?\\n");
				// Completion, console echo and output printing work as in stepInitRegisters.
				CountingRequestMonitor crm = new CountingRequestMonitor(executor, rm);
				crm.setDoneCount(commands.length);
				
				for (int i = 0; i < commands.length; i++) {
					String command = commands[i];
					commandControl.queueCommand(
							new CLICommand(commandControl.getContext(), commands[i]),
							new DataRequestMonitor<MIInfo>(executor, crm) {
								@Override
								public void setSubmitted() {
									printToGdbConsole(command);
									super.setSubmitted();
								}
								
								@Override
								protected void handleCompleted() {
									printToGdbConsole(getData());
									super.handleCompleted();
								}
							});
				}
			} else {
				rm.done();
			}
		} catch (CoreException e) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1,
					"Cannot run user defined run commands", e));
			rm.done();
		}
	}

	/**
	 * The launch stores the device id (debug UI tabs) or the device name (netX launch), which is
	 * mapped to its id and then to a contribution; only a GenericDevice is returned.
	 */
	public static Optional<GenericDevice> getServer(ILaunchConfiguration configuration) {
		// No device id from either attribute means no server.
		String deviceId = getServerId(configuration).orElse(null);
		if (deviceId != null)
			return getServer(deviceId);
		return Optional.empty();
	}
	
	private static Optional<GenericDevice> getServer(String deviceId) {
		GDBJtagDeviceContribution contribution = findById(deviceId);
		IGDBJtagDevice device;
		// A registered contribution whose device is not a GenericDevice still yields empty.
		if (contribution != null && (device = contribution.getDevice()) instanceof GenericDevice)
			return Optional.of((GenericDevice) device);
		return Optional.empty();
	}

	private static Optional<String> getServerId(ILaunchConfiguration configuration) {
		try {
			// The stored id is tried first. If it is not registered (including the "" default),
			// the device name is looked up and that contribution's id is returned.
			String deviceId = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", ""); //$NON-NLS-1$
			if (findById(deviceId) != null)
				return Optional.of(deviceId);
			String serverName = configuration
					.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", ""); //$NON-NLS-1$
			GDBJtagDeviceContribution found = findByName(serverName);
			if (found == null)
				return Optional.empty();

			return Optional.of(found.getDeviceId());

		} catch (CoreException e) {
			// A failure reading the configuration is printed and treated as no device.
			e.printStackTrace();
			return Optional.empty();
		}
	}
	
	private static GDBJtagDeviceContribution findByName(String name) {
	GDBJtagDeviceContribution[] contributions = GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution();
	// Linear scan in factory order; the first name match wins and no match gives null.
	for (GDBJtagDeviceContribution con : contributions) {
		if (con.getDeviceName().equals(name))
			return con;
	}
	return null;
	}
	private static GDBJtagDeviceContribution findById(String id) {
	GDBJtagDeviceContribution[] contributions = GDBJtagDeviceContributionFactory.getInstance().getGDBJtagDeviceContribution();
	// Same scan by id; the first match wins.
	for (GDBJtagDeviceContribution con : contributions) {
		if (con.getDeviceId().equals(id))
			return con;
	}
	return null;
	}
	
	private static String commandsToString(List<String> commands) {
		// Plain concatenation, e.g. ["x", "y"] gives "xy".
		return String.join("", commands);
	}
	
	/**
	 * An empty list completes rm with OK status without contacting GDB. Otherwise all strings go
	 * out as one CLI command, and rm, as parent of the DataRequestMonitor, receives that command's
	 * outcome.
	 */
	public static void queueCommands(DsfExecutor executor, IGDBControl commandControl, List<String> commands, RequestMonitor rm) {
		if (!commands.isEmpty()) {
			commandControl.queueCommand(
					new CLICommand(commandControl.getContext(), composeCommand(commands)),
					new DataRequestMonitor(executor, rm));
		} else {
			rm.done();
		}
	}
	
	private static String composeCommand(Collection<String> commands) {
		// queueCommands, its only caller, never passes an empty collection.
		if (commands.isEmpty())
			return null;
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> it = commands.iterator(); it.hasNext();) {
			sb.append(it.next());
		}
		return sb.toString();
	}
	
	private static void printToGdbConsole(String command) {
		printToGdbConsole(command, IStatus.INFO);
	}

	/**
	 * A null result prints nothing. An error result prints its message at ERROR severity. A done
	 * result prints only its console stream records; other out-of-band records are ignored.
	 */
	private static void printToGdbConsole(MIInfo result) {
		if (result != null) {
			if (result.isError()) {
				printToGdbConsole(result.getErrorMsg(), IStatus.ERROR);
			} else if (result.isDone()) {
				for (MIOOBRecord oobr : result.getMIOutput().getMIOOBRecords()) {
					if (oobr instanceof MIConsoleStreamOutput) {
						String output = ((MIConsoleStreamOutput)oobr).getString();
						printToGdbConsole(output, IStatus.INFO);
					}
				}
			}
		}
	}
		
	private static void printToGdbConsole(String message, int severity) {	
		try {
			// The message is wrapped in a status with code 100 under the gdbjtag plugin id, and
			// DebugPlugin dispatches it to the status handler registered for that status.
			IStatus status = new Status(
					severity, "org.eclipse.cdt.debug.gdbjtag.core",
					100, message, null);
			DebugPlugin.getDefault().getStatusHandler(status).handleStatus(status, null);
		} catch (CoreException e) {
			// A handler failure is logged rather than propagated to the launch step.
			Activator.log(e);
		}
	}

}
