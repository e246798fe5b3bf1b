package com.zalsania.netx.cdt.debug.ui.views;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MITargetStreamOutput;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the cores reported by the debugger's targets command. The list is refreshed on every
 * suspend and cleared on every resume. Only launches whose configuration type passes
 * isOpenOCDDebugger are served.
 */
public class CoresView extends ViewPart implements IDebugEventSetListener {
	
	/* The command to retrieve all configured target cores */
	private static final String TARGETS_COMMAND = "monitor targets";
	
	/* The expected header of the output of the command above before the list of cores */
	private static final String TABLE_HEADER  = "TargetName         Type       Endian TapName            State ";
	
	/* The regular expression to parse the targets command */
	private static final Pattern TARGETS_PATTERN = 
		Pattern.compile("^\\s*(\\d+)(\\*?)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)");
	
	private TableViewer coresTableViewer;
	private Label lblInfo;
	
	/*
	 * The launch configuration is required to check whether the OpenOCD debugger is used.
	 * The DSF session is required to listen for events such as RESUME signals during running the
	 * program and so on.
	 */
	private ILaunchConfiguration launchConfiguration;
	private IGDBControl commandControl;
	private DsfSession dsfSession;

	/**
	 * Holds the kind of the last debug event seen, or -1 before any event. writeCommand reads it
	 * to skip querying while the target runs.
	 */
	private int targetState = -1;
	
	/**
	 * Registers for debug events before scanning the existing processes. A process created after
	 * the view opens is then still picked up through the CREATE event.
	 */
	public CoresView() {
		DebugPlugin.getDefault().addDebugEventListener(this);
		
		for (IProcess process : DebugPlugin.getDefault().getLaunchManager().getProcesses()) {
			if (process instanceof RuntimeProcess) {
				init((RuntimeProcess) process);
			}
		}
		
		// If a matching launch is already running, query at once so the table is not empty until
		// the next suspend.
		if(isCommandControlSet()) {
			writeCommand();
		}
	}
	
	@Override
	public void createPartControl(final Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		
		coresTableViewer = new TableViewer(composite, 68112);
		coresTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		createColumns();
		
		Table table = coresTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults()
			.grab(true, true)
			.create());
		
		lblInfo = new Label(composite, SWT.NONE);
		lblInfo.setText("This view only supports the OpenOCD debugger backend");
		lblInfo.setLayoutData(GridDataFactory.fillDefaults()
			.grab(true, true)
			.align(SWT.CENTER, SWT.CENTER)
			.exclude(true)
			.create());
		
		/* Initially the info label is invisible */
		lblInfo.setVisible(false);
	}
	
	@Override
	public void dispose() {
		/* Always remove the listeners to prevent memory leaks */
		DebugPlugin.getDefault().removeDebugEventListener(this);
		// The session is only set for OpenOCD launches, so it can still be null here.
		if(dsfSession != null) {
			dsfSession.removeServiceEventListener(this);
		}
		
		launchConfiguration = null;
		commandControl = null;
		
		super.dispose();
	}

	@Override
	public void setFocus() {
		if(coresTableViewer != null) {
			coresTableViewer.getTable().setFocus();
		}
	}
	
	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (DebugEvent event : events) {
			
			/* 
			 * Memorize the debug state so the targets command is not written while the target
			 * is running.
			 */
			targetState = event.getKind();
			
			// Only the first matching process is taken. Once the command control is set, later
			// CREATE events are ignored until TERMINATE clears it.
			if(event.getKind() == DebugEvent.CREATE) {
				Object source = event.getSource();
				if(source instanceof RuntimeProcess) {
					if(!isCommandControlSet()) {
						init((RuntimeProcess) source);
					}
				}
			} else if(event.getKind() == DebugEvent.RESUME) {
				setInput(new DebugCore[0]);
			} else if(event.getKind() == DebugEvent.TERMINATE) {
				// While a session is live, only termination of a process of its own launch ends it.
				Object source = event.getSource();
				ILaunch launch = source instanceof IProcess ? ((IProcess) source).getLaunch() : null;
				if(isCommandControlSet() && !(launch instanceof GdbLaunch
						&& ((GdbLaunch) launch).getSession() == dsfSession)) {
					continue;
				}
				if(dsfSession != null) {
					dsfSession.removeServiceEventListener(this);
				}
				launchConfiguration = null;
				commandControl = null;
				// The table is shown again after termination so the next launch starts from the
				// default layout.
				setInput(new DebugCore[0]);
				setCoresTableVisible(true);
			}
		}
	}

	/**
	 * Called by the DSF session for launches registered in init. Each suspend refreshes the core
	 * list.
	 */
	@DsfServiceEventHandler
	public void eventDispatched(IRunControl.ISuspendedDMEvent e) {
		targetState = DebugEvent.SUSPEND;
		if(isCommandControlSet()) {
			writeCommand();
		}
	}
	
	@DsfServiceEventHandler
	public void eventDispatched(IRunControl.IResumedDMEvent e) {
		targetState = DebugEvent.RESUME;
		setInput(new DebugCore[0]);
	}
	
	/**
	 * Debug and DSF events arrive off the UI thread, so the viewer is updated through asyncExec.
	 * The viewer is skipped when it is not yet created or already disposed.
	 */
	private void setInput(final DebugCore[] cores) {
		Display.getDefault().asyncExec(() -> {
			if(coresTableViewer != null && !coresTableViewer.getControl().isDisposed()) {
				coresTableViewer.setInput(cores);
			}
		});
	}

	/**
	 * Sets the visibility of the cores table to the given value and sets the info label to the
	 * inverted visibility value accordingly.
	 * 
	 * @param visible The table is shown or not
	 */
	private void setCoresTableVisible(boolean visible) {
		// Each control's exclude flag is set to the opposite of its visibility, so the hidden
		// control takes no space in the grid. The parent is laid out again afterwards to apply the
		// change.
		Display.getDefault().asyncExec(() -> {
			((GridData) coresTableViewer.getTable().getLayoutData()).exclude = !visible;
			coresTableViewer.getTable().setVisible(visible);
			
			((GridData) lblInfo.getLayoutData()).exclude = visible;
			lblInfo.setVisible(!visible);
			lblInfo.getParent().layout();
		});
	}
	
	/**
	 * Creates and sets the columns of the cores table.
	 */
	private void createColumns() {
		// create the state column and fill it
		TableViewerColumn stateColumn = new TableViewerColumn(coresTableViewer, SWT.BORDER);
		stateColumn.getColumn().setResizable(false);
		stateColumn.getColumn().setText("State");
		// The width is 20 average characters of the table font. With an average width of 7 pixels,
		// that is 140.
		stateColumn.getColumn().setWidth(computeControlWidthHint(coresTableViewer.getTable(), 20));
		stateColumn.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				if(element instanceof DebugCore) {
					return ((DebugCore) element).getState().getName();
				}
				return super.getText(element);
			}
			
			@Override
			public Image getImage(Object element) {
				if(element instanceof DebugCore) {
					// OTHER carries whatever state text was parsed, so it maps to a fixed icon
					// instead of a name-based file.
					if(((DebugCore) element).getState() == DebugState.OTHER) {
						return DebugUIPlugin.getImage("icons/core_other.png");
					}
					// For example, HALTED loads "icons/core_halted.png".
					return DebugUIPlugin.getImage(String.format("icons/core_%s.png", 
						((DebugCore) element).getState().getName()));
				}
				return super.getImage(element);
			}
		});

		// create the core name column and fill it
		TableViewerColumn coreColumn = new TableViewerColumn(coresTableViewer, SWT.BORDER);
		coreColumn.getColumn().setResizable(false);
		coreColumn.getColumn().setText("Core");
		coreColumn.getColumn().setWidth(computeControlWidthHint(coresTableViewer.getTable(), 50));
		coreColumn.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				if(element instanceof DebugCore) {
					return ((DebugCore) element).getName();
				}
				return super.getText(element);
			}	
		});
	}
	
	/**
	 * Initializes the view by setting the launch configuration, the DSF session and the GDB
	 * command control if the commands have already been initialized.
	 * 
	 * @param process The process initializing
	 */
	private void init(RuntimeProcess process) {
		ILaunch launch = process.getLaunch();
		
		// Only the ARM and xPIC GDB process labels lead on. For other labels the view state is
		// left unchanged.
		if(launch instanceof GdbLaunch) {
			/*
			 * Only GDB processes of the ARM and xPIC toolchains are handled
			 */
			if(process.getLabel().contains("arm-none-eabi-gdb") || process.getLabel().contains("xpic-gdb")) {
				launchConfiguration = ((GdbLaunch) launch).getLaunchConfiguration();
				/* show/hide the table and info label accordingly after getting launch configuration */
				if(!isOpenOCDDebugger()) {
					// The info label replaces the table. Returning here leaves the session and
					// command control unset, so no targets command is ever sent.
					setCoresTableVisible(false);
					return;
				}
				
				setCoresTableVisible(true);
				dsfSession = ((GdbLaunch) launch).getSession();
				// A null filter receives all events of the session. This object is removed as a
				// listener again in dispose and on TERMINATE.
				dsfSession.addServiceEventListener(this, null);
				/* retrieve the command control and dispose the DsfServicesTracker afterwards */
				DsfServicesTracker tracker = new DsfServicesTracker(
					NetXDebugCore.getDefault().getBundle().getBundleContext(), dsfSession.getId());
				commandControl = tracker.getService(IGDBControl.class);
				// The service reference obtained from the tracker is kept after the tracker is
				// disposed.
				tracker.dispose();
			}
		}
	}
	
	/**
	 * Checks whether the selected debugger type is the OpenOCD debugger type.
	 * 
	 * @return true If the selected debugger type is OpenOCD
	 */
	private boolean isOpenOCDDebugger() {
		try {
			return launchConfiguration.getType().getIdentifier().equals(
				"com.zalsania.netx.cdt.debug.core.openOCDLaunchDelegate");
		} catch (CoreException e) {
			// On failure the lookup is logged and the launch is treated as not OpenOCD.
			DebugUIPlugin.getDefault().getLog().log(new Status(
				IStatus.ERROR, "com.zalsania.netx.cdt.debug.ui", "Could not get the launch configuration type."));
		}
		return false;
	}
	
	/**
	 * Writes the command to retrieve all cores and calls the method to parse the output of this 
	 * command.
	 */
	private void writeCommand(){
		/* Do not send the targets command if the debug state is resume/running */
		if(targetState == DebugEvent.RESUME) {
			return;
		}
		// The command is queued on the session executor. Its result is handled on that executor,
		// and setInput moves the update to the UI thread.
		commandControl.queueCommand(
			new CLICommand<MIInfo>(commandControl.getContext(), TARGETS_COMMAND), 
			new DataRequestMonitor<MIInfo>(dsfSession.getExecutor(), null){
				@Override
				public void setSubmitted(){
					// Echoes the command to the GDB console when it is actually submitted.
					printToGdbConsole(TARGETS_COMMAND);
					super.setSubmitted();
				}
				
				@Override
				protected void handleCompleted(){
					String output = parseOutput(getData());
					if(output != null && output.contains(TABLE_HEADER)) { // success
						// Parsing starts at the last header found, so earlier repeated output in
						// the same stream is ignored. If no header is found, the table keeps its
						// current contents.
						final String data = output.substring(output.lastIndexOf(TABLE_HEADER));
						final Set<DebugCore> debugCores = parseDebugCores(data);
						setInput(debugCores.toArray(new DebugCore[debugCores.size()]));
					}
					super.handleCompleted();
				}
		});
	}
	
	/**
	 * Checks whether the given command controller is set or not.
	 * 
	 * @return commandControl != null The command controller is set if this comparison evaluates true
	 */
	private boolean isCommandControlSet() {
		if(commandControl != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Specific format pattern parsing.
	 * Example message:
	 *   TargetName         Type       Endian TapName            State 
	 *  --------------------------------------------------------------
	 *   0* name.cpu riscv little   riscv.cpu          unknown
	 * 
	 * @param data  The data string from the CLI command output to parse
	 */
	private static Set<DebugCore> parseDebugCores(String data){
		Set<DebugCore> debugCores = new HashSet<>();
		// Lines are split on line feeds, each optionally preceded by a carriage return.
		for(final String line: data.split("\r?\n+")){
			
			String debugCoreLine = line;
			/* Trim the log prefix if it exists */
			if(debugCoreLine.contains(":")){
				// Everything up to the last colon is dropped. Any text left after a colon inside
				// the row itself must still match the pattern.
				debugCoreLine = debugCoreLine.substring(
					debugCoreLine.lastIndexOf(":") + 1);
			}
			
			// The pattern captures, in order: index, optional '*' marking the current target,
			// name, type, endian, tap name and state. Only name and state are used. The full line
			// must match, so header and separator lines are skipped.
			Matcher coresMatcher = TARGETS_PATTERN.matcher(debugCoreLine);
			if(coresMatcher.matches()) {
				DebugCore debugCore = new DebugCore(coresMatcher.group(3), 
					DebugState.getDebugState(coresMatcher.group(7)));
				// A HashSet removes duplicate cores only as far as DebugCore defines equality, and
				// the table order is not kept.
				debugCores.add(debugCore);
			}
		}
		return debugCores;
	}
	
	/**
	 * Processes the output of the OpenOCD command line interface and appends the debug info stream
	 * data to a string builder. If the result contains an error, the error message will be sent
	 * to the GDB console.
	 * 
	 * @param result The GDB command result containing the output info of a command
	 * @return builder.toString() The stream output info string builder 
	 */
	private static String parseOutput(MIInfo result) {
		if (result == null)
			return null;
		
		// Error results are reported to the console and give null, so the caller leaves the table
		// unchanged.
		if (result.isError()) { // If the result is an error, print the message to the GDB console
			printToGdbConsole(result.getErrorMsg(), IStatus.ERROR);
			return null;
		}

		if (result.isDone()) { // If the result was successful
			StringBuilder builder = new StringBuilder();
			// Only target stream records are collected. These carry the output of the monitor
			// command, while console and log records are skipped.
			for (MIOOBRecord oobr : result.getMIOutput().getMIOOBRecords()) {
				if (oobr instanceof MITargetStreamOutput) 
					builder.append(((MITargetStreamOutput) oobr).getString());
			}
			return builder.toString();
		}
		return null;
	}

	private static void printToGdbConsole(String command) {
		printToGdbConsole(command, IStatus.INFO);
	}
	
	private static void printToGdbConsole(String message, int severity) {
		try {
			// The plug-in id and code 100 together select the status handler used for console
			// output, the same one the launch sequence writes to.
			IStatus status = new Status(severity, "org.eclipse.cdt.debug.gdbjtag.core", 100, message, null);
			DebugPlugin.getDefault().getStatusHandler(status).handleStatus(status, null);
		} catch (CoreException e) {
			DebugUIPlugin.getDefault().getLog().log(new Status(
				IStatus.ERROR, "com.zalsania.netx.cdt.debug.ui", "Could not resolve the DSF GDB console output status."));
		}
	}
	
	/**
	 * Computes the width of the given number of average characters in the font of the control.
	 */
	private static int computeControlWidthHint(Control control, int textLimit) {
		GC gc = new GC(control);
		int avgCharWidth = (int) gc.getFontMetrics().getAverageCharacterWidth();
		int widthHint = avgCharWidth * textLimit;
		// The GC holds a native resource and must be disposed after the measurement.
		gc.dispose();
		return widthHint;
	}
}
