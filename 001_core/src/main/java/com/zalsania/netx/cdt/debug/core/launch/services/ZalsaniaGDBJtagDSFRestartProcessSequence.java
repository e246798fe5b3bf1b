/*
 * Restart sequence for a running JTAG debug session. It is driven by reflection, so the top-level
 * group names the step methods in the order they run. The first step looks up the backend, command
 * control and process services for the container's session, and the JTAG device for the launch
 * configuration. The later steps reset the board, reload the image, set registers, run the stop
 * script and the user commands, then resume. They hand the cached services and the attributes map
 * to LaunchSequenceUtils. A missing service ends the sequence with an error in the first step,
 * before any command is sent.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.debug.gdbjtag.core.Activator;
import org.eclipse.cdt.debug.gdbjtag.core.jtagdevice.IGDBJtagDevice;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ReflectionSequence;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.IGDBProcesses;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

/**
 * GDB process sequence to restart debugging. The board is reset before the image is loaded again.
 */
@SuppressWarnings("restriction")
public class ZalsaniaGDBJtagDSFRestartProcessSequence extends ReflectionSequence {
	/**
	 * These service fields are filled by stepInitializeBaseSequence, and every later step relies
	 * on that step having run first.
	 */
	private IGDBControl fCommandControl;
	private IGDBProcesses fProcService;
	private IGDBBackend fGDBBackend;
	private IGDBJtagDevice fGdbJtagDevice;
	private DsfServicesTracker fTracker; 

	private IRunControl.IContainerDMContext fContainerDmc;
	/**
	 * Never null: a null map passed to the constructor is replaced by an empty one.
	 */
	private final Map<String, Object> fAttributes;

	public ZalsaniaGDBJtagDSFRestartProcessSequence(DsfExecutor executor,
							IRunControl.IContainerDMContext containerDmc,
							Map<String, Object> attributes, 
							boolean restart,
							DataRequestMonitor<IRunControl.IContainerDMContext> rm) {
		super(executor, rm);

		assert executor != null;
		assert containerDmc != null;

		if (attributes == null)
			attributes = new HashMap<String, Object>();

		fContainerDmc = containerDmc;
		fAttributes = attributes;
	}

	protected Map<String, Object> getAttributes() { return fAttributes; }

	@Override
	protected String[] getExecutionOrder(String group) {
		// The run order comes from this array, not from the order of the methods. For example,
		// stepUserDebugCommands runs before stepResumeOrStepScript although it is declared after
		// it.
		if ( "GROUP_TOP_LEVEL".equals(group) ) {
		
			// Restart an already running debugger session
			return new String[] {
					"stepInitializeBaseSequence",
					"stepResetBoard",
					"stepLoadImage",
					"stepInitRegisters",
					"stepStopScript",
					"stepUserDebugCommands",
					"stepResumeOrStepScript"
			};
		}
		
		// Any group name other than the top-level one yields null.
		return null;
	}

	@Execute
	public void stepInitializeBaseSequence(RequestMonitor rm) {
		// The tracker uses the gdbjtag core bundle's context and is bound to the session of the
		// container context being restarted.
		fTracker = new DsfServicesTracker(Activator.getDefault().getBundle().getBundleContext(), fContainerDmc.getSessionId());

		fGDBBackend = fTracker.getService(IGDBBackend.class); 
		// Each lookup stops the step with an error status as soon as one service is missing, so
		// later steps never get a null service.
		if (fGDBBackend == null) {
			rm.done(new Status(Status.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1, "Cannot obtain GDBBackend service", null)); //$NON-NLS-1$
			return;
		}

		fCommandControl = fTracker.getService(IGDBControl.class);
		if (fCommandControl == null) {
			rm.done(new Status(Status.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1, "Cannot obtain control service", null)); //$NON-NLS-1$
			return;
		}

		fProcService = fTracker.getService(IGDBProcesses.class);
		if (fProcService == null) {
			rm.done(new Status(Status.ERROR, "org.eclipse.cdt.debug.gdbjtag.core", -1, "Cannot obtain process service", null)); //$NON-NLS-1$
			return;
		}
		
		GdbLaunch fLaunch = (GdbLaunch)fCommandControl.getSession().getModelAdapter(ILaunch.class);
		
		// The device is the server that LaunchSequenceUtils.getServer finds for the launch
		// configuration, cast to IGDBJtagDevice. An empty result stores null.
		fGdbJtagDevice = (IGDBJtagDevice) LaunchSequenceUtils.getServer(fLaunch.getLaunchConfiguration()).orElse(null);
		
		rm.done();
	}

	@Execute
	public void stepResetBoard(RequestMonitor rm) {
		List<String> commands = new ArrayList<>();

		// The device fills the list with its reset commands. The list and this step's monitor then
		// go to queueCommands.
		fGdbJtagDevice.doReset(commands);

		LaunchSequenceUtils.queueCommands(getExecutor(), fCommandControl, commands, rm);
	}

	@Execute
	public void stepLoadImage(RequestMonitor rm) {
		LaunchSequenceUtils.stepLoadImage(getExecutor(), fCommandControl, fGDBBackend, fGdbJtagDevice, fAttributes, rm);
	}

	@Execute
	public void stepInitRegisters(RequestMonitor rm) {
		LaunchSequenceUtils.stepInitRegisters(getExecutor(), fCommandControl, getAttributes(), rm);
	}

	@Execute
	public void stepStopScript(RequestMonitor rm) {
		LaunchSequenceUtils.stepStopScript(getExecutor(), fCommandControl, fGdbJtagDevice, getAttributes(), rm);
	}

	@Execute
	public void stepResumeOrStepScript(RequestMonitor rm) {
		LaunchSequenceUtils.stepResumeScript(getExecutor(), fCommandControl, fGdbJtagDevice, getAttributes(), rm);
	}

	@Execute
	public void stepUserDebugCommands(RequestMonitor rm) {
		LaunchSequenceUtils.stepUserDebugCommands(getExecutor(), fCommandControl, getAttributes(), rm);
	}
}
