/*
 * Edits the OpenOCD and GDB connection settings of a debug launch configuration, using one bean as
 * the single point between the widgets and the configuration attributes. initializeFrom copies
 * attributes into the bean, and JFace data bindings keep each widget and its bean property in step
 * in both directions. performApply writes the bean back, together with fixed remote-target flags.
 * Bean property listeners registered in createControl enable or disable controls, derive the GDB
 * command, port and GDB init commands from the chosen target CPU, and ask the launch dialog to
 * re-validate. Some mode- and CPU-dependent attributes are written straight into the working copy
 * captured in activated, after which the startup tab is re-initialized from that copy.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.jtagdevice.NetXDebugDevice;
import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;
import com.zalsania.netx.cdt.debug.ui.launching.dialogs.FlasherDeviceIdentificationDialog;
import com.zalsania.netx.cdt.debug.ui.launching.tabs.OpenOCDDebuggerTabBean.Mode;
import com.zalsania.netx.cdt.shared.databinding.bean.PropertyListener;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.cdt.shared.utils.ui.PojoPropertyLabelProvider;
import com.zalsania.netx.tools.openocd.OpenOcdPlugin;
import com.zalsania.netx.tools.openocd.model.DebugAdapter;
import com.zalsania.netx.tools.openocd.model.TargetBoard;
import com.zalsania.netx.tools.openocd.model.TargetCPU;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.debug.gdbjtag.ui.GDBJtagImages;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.Converter;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The widget fields only display state. Every value the tab reads or writes goes through the bean,
 * so code that changes a setting should set the bean property and let the binding update the
 * widget.
 */
public class OpenOCDDebuggerTab extends AbstractLaunchConfigurationTab {
	private static final Logger logger = Logger.getLogger(OpenOCDDebuggerTab.class.getName());
	/**
	 * Error status that validatePort stores as the bean's validation status for remoteTargetPort.
	 * The decoration created at the end of initDataBindings shows it beside the port field.
	 */
	private static final IStatus INVALID_PORT_RANGE_ERROR = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.ui", -2, "Port number must be between 1 and 65535.", null); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Maps a target CPU id to the address that performApply passes to GDB after the
	 * --xpic-int-dram-addr flag. The key is the exact CPU id string as stored in the
	 * configuration.
	 */
	private static final Map<String, String> XPIC_DRAM_ADDRESSES = new HashMap<>();

	static {
		XPIC_DRAM_ADDRESSES.put("netx90_app_xpic", "0xFF880000"); //$NON-NLS-1$ //$NON-NLS-2$
		XPIC_DRAM_ADDRESSES.put("netx90_com_xpic", "0xFF180000"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Holds every setting shown on the tab. Its property change events drive both the data
	 * bindings and the listeners registered in createControl and createRemoteTargetGroup.
	 */
	private final OpenOCDDebuggerTabBean bean = new OpenOCDDebuggerTabBean();
	/**
	 * Re-initialized from the working copy after this tab writes mode or init-command attributes
	 * into it directly, so that its controls reflect those attributes at once.
	 */
	private final StartupTab startupTab;
	/**
	 * Null until activated is first called. The mode listener and updateInitCommands skip their
	 * direct attribute writes while it is null.
	 */
	private ILaunchConfigurationWorkingCopy workingCopy;

	private Text txtGdbCommand;
	private Button btnStartGdbServer;
	private ComboViewer comboViewerCPUs;
	private ComboViewer comboViewerBoards;
	private ComboViewer comboViewerDebuggers;
	private Spinner spinnerJtagSpeed;
	private Text txtDeviceUsbPath;
	private Button btnIdentifyNetX;
	private Text txtConfigScript;
	private Button btnSearchProject;
	private Button btnRun;
	private Button btnAttach;
	private Button btnEnableLiveExpressions;
	private Text txtTargetAddress;
	private Text txtPortNum;

	/**
	 * The startup tab is kept so this tab can refresh it after writing attributes it also shows.
	 */
	public OpenOCDDebuggerTab(StartupTab startupTab) {
		this.startupTab = startupTab;
	}

	@Override
	public String getId() {
		return "com.zalsania.netx.cdt.debug.ui.debuggertab.openocd";
	}

	@Override
	public String getName() {
		return "Debugger";
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getDebuggerTabImage();
	}

	/**
	 * Builds a scrollable page of five groups, syncs control enablement with the bean, registers
	 * the bean listeners, then binds widgets to bean properties. Every widget exists before any
	 * listener that touches it is attached.
	 */
	@Override
	public void createControl(Composite parent) {
		// Only vertical scrolling is requested; with expand-horizontal set below, the content
		// always takes the full width.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// The content composite must be set before the expand flags and the minimum size mean
		// anything to the scrolled composite.
		scrolledComposite.setContent(composite);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		
		setControl(scrolledComposite);
		
		// Each create method stores the widgets it builds in fields, which the listeners and
		// validators below depend on.
		createGDBSetupGroup(composite);
		createGDBServerGroup(composite);
		createConnectionModeGroup(composite);
		createMiscGroup(composite);
		createRemoteTargetGroup(composite);
		// The minimum size is computed only after all groups exist. A smaller minimum would stop
		// the vertical scrollbar from appearing when the dialog is shorter than the content.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Applies the bean's initial startGdbServer value to the OpenOCD controls before any
		// listener exists. Through onTargetCPUChanged it also seeds the GDB command and port from
		// the current CPU, which is none at this point, so the non-_xpic defaults apply.
		onStartGdbServerChanged();
		
		// The general listener only routes property names to a dialog update; the named listeners
		// below react to specific properties.
		bean.addPropertyChangeListener(this::propertyChanged);
		// Switching between a locally started server and an external one enables or disables the
		// OpenOCD controls and re-derives the CPU-dependent values.
		bean.addPropertyChangeListener("startGdbServer", e -> onStartGdbServerChanged()); //$NON-NLS-1$
		// A new CPU resets the GDB command and port and rebuilds the init commands.
		bean.addPropertyChangeListener("targetCPU", e -> onTargetCPUChanged()); //$NON-NLS-1$
		// Run mode turns on image loading, setting the vector table offset and resuming; Attach
		// turns all three off. These attributes are written straight into the working copy instead
		// of waiting for performApply.
		bean.addPropertyChangeListener(new PropertyListener<Mode>("mode") { //$NON-NLS-1$
			@Override
			protected void onChange(Mode mode, Mode oldValue) {
				// Before the tab is activated there is no working copy to write into, so a mode
				// change at that point is kept only in the bean.
				if (workingCopy == null) return;
				
				workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", mode == Mode.RUN); //$NON-NLS-1$
				workingCopy.setAttribute("com.zalsania.netx.cdt.debug.core.setVectorTableOffsetAt", mode == Mode.RUN); //$NON-NLS-1$
				workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", mode == Mode.RUN); //$NON-NLS-1$
				// Only the xPIC init commands depend on the mode.
				if (isXpicCPU()) {
					updateInitCommands();
				}
			
				// The startup tab shows the attributes just written, so it is re-read from the
				// same working copy.
				startupTab.initializeFrom(workingCopy);
			}
		});
		
		// Binding runs last. Each binding first copies the current bean value into its widget, so
		// the widgets show the bean state the listeners above have already adjusted.
		initDataBindings();
	}

	/**
	 * A three-column grid: the label spans the first row, and the text field, Browse and Variables
	 * sit on the second row.
	 */
	private void createGDBSetupGroup(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Group gdbSetupGroup = new Group(comp, SWT.NONE);
		gdbSetupGroup.setText("GDB Setup");
		gdbSetupGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(3).create());
		gdbSetupGroup.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, true).create());

		Label lblGDBCommand = new Label(gdbSetupGroup, SWT.NONE);
		lblGDBCommand.setText("GDB Command:");
		lblGDBCommand.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());

		txtGdbCommand = new Text(gdbSetupGroup, SWT.SINGLE | SWT.BORDER);
		txtGdbCommand.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Button btnBrowse = new Button(gdbSetupGroup, SWT.NONE);
		btnBrowse.setText("Browse...");
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen path replaces the text; the text-to-bean binding then trims it into
				// the bean.
				FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
				dialog.setText("Select GDB Binary");
				// The dialog opens in the directory part of the current command. For example
				// "/opt/tools/bin/gdb" gives the filter path "/opt/tools/bin"; a bare name such as
				// "arm-none-eabi-gdb" has no separator, so the dialog keeps its default folder.
				String currentPath = txtGdbCommand.getText().trim();
				int lastSeparatorIndex = currentPath.lastIndexOf(File.separator);
				if (lastSeparatorIndex != -1) {
					dialog.setFilterPath(currentPath.substring(0, lastSeparatorIndex));
				}
				// open returns null when the user cancels, and in that case the text is left
				// unchanged.
				currentPath = dialog.open();
				if (currentPath != null)
					txtGdbCommand.setText(currentPath);
			}
		});

		Button btnVariables = new Button(gdbSetupGroup, SWT.NONE);
		btnVariables.setText("Variables...");
		btnVariables.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chosen variable expression is inserted at the caret instead of replacing the
				// text, so it can be combined with a literal path.
				StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
				int userResponse = dialog.open();
				if (userResponse == Window.OK) {
					txtGdbCommand.insert(dialog.getVariableExpression());
				}
			}
		});
	}

	/**
	 * Lays out the controls used only when OpenOCD is started locally: CPU, board and debugger
	 * combos that cascade, the JTAG speed, a project config script and the adapter's USB location.
	 * onStartGdbServerChanged enables or disables all of them as a set.
	 */
	private void createGDBServerGroup(Composite parent) {
		Group gdbServerSetupGroup = new Group(parent, SWT.NONE);
		gdbServerSetupGroup.setText("OpenOCD Setup");
		gdbServerSetupGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
		gdbServerSetupGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Bound to the bean's startGdbServer property, which decides which validation path isValid
		// takes.
		btnStartGdbServer = new Button(gdbServerSetupGroup, SWT.CHECK);
		btnStartGdbServer.setText("Start OpenOCD locally");
		btnStartGdbServer.setLayoutData(GridDataFactory.swtDefaults().create());
		btnStartGdbServer.setToolTipText("Automatically start/stop the selected GDB server locally for each debug session.\n\nWhen this option is checked, netX Studio CDT will automatically start GDB server\nat localhost:3333, connect to the selected hardware debugger and initialize the\nselected target hardware (specified in the GDB Server group below).\n\nUncheck this option only if you are an advanced user wishing to manually start\nthe GDB server or another compatible server.");

		Composite openOCDDeviceSettingsComposite = new Composite(gdbServerSetupGroup, SWT.NONE);
		openOCDDeviceSettingsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		openOCDDeviceSettingsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		Label lblTargetCPU = new Label(openOCDDeviceSettingsComposite, SWT.NONE);
		lblTargetCPU.setText("Target CPU:");
		lblTargetCPU.setToolTipText("Specifies which target cpu board script will be used when starting OpenOCD.\n\nThe board script contains the necessary commands to initialize the target\nhardware before debugging. The OpenOCD configuration scripts are located\nin the BuildTools\\openocd\\config folder.");
		lblTargetCPU.setLayoutData(GridDataFactory.swtDefaults().hint(DPIUtil.scale(75), SWT.DEFAULT).create());
		// Read-only, so only listed CPUs can be chosen. Each entry is labelled by its "name"
		// property.
		comboViewerCPUs = new ComboViewer(openOCDDeviceSettingsComposite, SWT.READ_ONLY);
		comboViewerCPUs.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		comboViewerCPUs.setLabelProvider(new PojoPropertyLabelProvider("name")); //$NON-NLS-1$
		comboViewerCPUs.setContentProvider(ArrayContentProvider.getInstance());
		// The CPU list is fixed at creation time; the board and debugger lists are refilled by the
		// selection listeners below.
		comboViewerCPUs.setInput(DebugUIPlugin.getDefault().getSupportedOpenOCDCPUs());

		Label lblTargetBoard = new Label(openOCDDeviceSettingsComposite, SWT.NONE);
		lblTargetBoard.setText("Target board:");
		lblTargetBoard.setToolTipText("Specifies which target board script will be used when starting OpenOCD.\n\nThe board script contains the necessary commands to initialize the target\nhardware before debugging. The OpenOCD configuration scripts are located\nin the BuildTools\\openocd\\config folder.");
		lblTargetBoard.setLayoutData(GridDataFactory.swtDefaults().hint(DPIUtil.scale(75), SWT.DEFAULT).create());
		comboViewerBoards = new ComboViewer(openOCDDeviceSettingsComposite, SWT.READ_ONLY);
		comboViewerBoards.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		comboViewerBoards.setLabelProvider(new PojoPropertyLabelProvider("name")); //$NON-NLS-1$
		comboViewerBoards.setContentProvider(ArrayContentProvider.getInstance());
		
		// Selecting a CPU refills the board list with the boards for that CPU and selects the
		// first one. That selection in turn fires the board listener, so one CPU change cascades
		// down to the debugger combo.
		comboViewerCPUs.addSelectionChangedListener(e -> {
			Object element = ((IStructuredSelection) e.getSelection()).getFirstElement();
			// A cleared selection, or any element that is not a CPU, leaves the board list as it
			// is.
			if (!(element instanceof TargetCPU)) return;
			
			TargetCPU targetCPU = (TargetCPU) element;
			List<TargetBoard> supportedTargetBoards = DebugUIPlugin.getDefault().getSupportedTargetBoardsByTargetCPU(targetCPU);
			comboViewerBoards.setInput(supportedTargetBoards);
			// Expects at least one board for every CPU. Selecting the first board pushes it into
			// the bean through the binding.
			comboViewerBoards.setSelection(new StructuredSelection(supportedTargetBoards.get(0)));
		});
		
		Label lblDebugger = new Label(openOCDDeviceSettingsComposite, SWT.NONE);
		lblDebugger.setText("Debugger:");
		lblDebugger.setToolTipText("Specifies which interface script will be used to connect to the target hardware.\n\nThe interface script contains the necessary commands to connect to a specific\ndebug adapter. The list of debug adapters is filtered based on the selected target\nboard. Select the Target board first, and the Debugger drop-down will be updated\nwith the list of supported debuggers for that board.");
		lblDebugger.setLayoutData(GridDataFactory.swtDefaults().hint(DPIUtil.scale(75), SWT.DEFAULT).create());
		comboViewerDebuggers = new ComboViewer(openOCDDeviceSettingsComposite, SWT.READ_ONLY);
		comboViewerDebuggers.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		comboViewerDebuggers.setLabelProvider(new PojoPropertyLabelProvider("name")); //$NON-NLS-1$
		comboViewerDebuggers.setContentProvider(ArrayContentProvider.getInstance());

		// Selecting a board refills the debugger list with the adapters supported by that board
		// and selects the first one.
		comboViewerBoards.addSelectionChangedListener(e -> {
			Object element = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (!(element instanceof TargetBoard)) return;
			
			TargetBoard targetBoard = (TargetBoard) element;
			List<DebugAdapter> supportedDebugAdapters = DebugUIPlugin.getDefault().getSupportedDebugAdaptersByTargetBoard(targetBoard);
			
			// A board with no adapter list, null or empty, falls back to the full list of
			// supported debuggers, so the combo is never left empty for a chosen board.
			if (supportedDebugAdapters == null || supportedDebugAdapters.isEmpty()) {
				supportedDebugAdapters = DebugUIPlugin.getDefault().getSupportedDebuggers();
			}
			
			comboViewerDebuggers.setInput(supportedDebugAdapters);
			comboViewerDebuggers.setSelection(new StructuredSelection(supportedDebugAdapters.get(0)));
		});

		Label lblJtagSpeed = new Label(openOCDDeviceSettingsComposite, SWT.NONE);
		lblJtagSpeed.setText("JTAG speed:");
		lblJtagSpeed.setToolTipText("The JTAG clock speed which is specified with the 'adapter speed' command");

		Composite spinnerWithLabel = new Composite(openOCDDeviceSettingsComposite, SWT.NONE);
		spinnerWithLabel.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		spinnerWithLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		// The spinner value is a speed in kHz, bound to the bean's jtagSpeed, which defaults to
		// 1000.
		spinnerJtagSpeed = new Spinner(spinnerWithLabel, SWT.BORDER);
		spinnerJtagSpeed.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Speeds run from 100 to 10000 kHz, and each arrow step moves by 1000, so 1000 becomes
		// 2000 on one up step.
		spinnerJtagSpeed.setMinimum(100);
		spinnerJtagSpeed.setMaximum(10000);
		spinnerJtagSpeed.setIncrement(1000);

		Label lblFrequency = new Label(spinnerWithLabel, SWT.NONE);
		lblFrequency.setText("kHz");
		
		Composite configScriptComposite = new Composite(openOCDDeviceSettingsComposite, SWT.NONE);
		configScriptComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());
		configScriptComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		
		Label lblConfigScript = new Label(configScriptComposite, SWT.NONE);
		lblConfigScript.setLayoutData(GridDataFactory.swtDefaults().hint(DPIUtil.scale(75), SWT.DEFAULT).create());
		lblConfigScript.setText("Config script:");
		lblConfigScript.setToolTipText("Specify a custom, project-specific configuration script for OpenOCD.\n\nThe specified config script will be included after the default board\nconfiguration and can override any settings defined in the board script:\nreset configuration, work area configuration, target event handlers, etc.\n\nThe default board config script also defines a 'target_init' procedure\nwhich will be called to initialize the target after the target is reset.\nThis procedure can be implemented in the custom config script to perform\nadditional initialization steps by OpenOCD.");
		
		txtConfigScript = new Text(configScriptComposite, SWT.BORDER);
		txtConfigScript.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		btnSearchProject = new Button(configScriptComposite, SWT.NONE);
		btnSearchProject.setText("Search Project...");
		btnSearchProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is created before it is opened so that it exists when open shows it.
				FileSelectionDialog dialog = new FileSelectionDialog(getShell(), "Select Script", "Select Script");
				dialog.create();
				
				if (dialog.open() == Window.OK) {
					// Stores the path relative to its project in the platform's separator form,
					// for example "scripts/board.cfg", not an absolute path.
					txtConfigScript.setText(dialog.getSelectedFile().getProjectRelativePath().toOSString());
				}
			}
		});
		
		Composite openOcdConnectionGroup = new Composite(openOCDDeviceSettingsComposite, SWT.NONE);
		openOcdConnectionGroup.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).create());
		openOcdConnectionGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		
		Label lblUsbManual = new Label(openOcdConnectionGroup, SWT.NONE);
		lblUsbManual.setLayoutData(GridDataFactory.swtDefaults().hint(DPIUtil.scale(75), SWT.DEFAULT).create());
		lblUsbManual.setText("USB Location:");
		lblUsbManual.setToolTipText("Sets the OpenOCD setting 'adapter usb location [<bus>-<port>[.<port>]...]'\nThe path roots at bus and walks down the physical ports, with each port option specifying a deeper level in the bus topology,\nthe last port denoting where the target adapter is actually plugged.\n\nNote: [<bus>:<port>[,<port>]...] is also a valid format.");
		
		txtDeviceUsbPath = new Text(openOcdConnectionGroup, SWT.BORDER);
		txtDeviceUsbPath.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		txtDeviceUsbPath.setToolTipText("Sets the OpenOCD setting 'adapter usb location [<bus>-<port>[.<port>]...]'\nThe path roots at bus and walks down the physical ports, with each port option specifying a deeper level in the bus topology,\nthe last port denoting where the target adapter is actually plugged.\n\nNote: [<bus>:<port>[,<port>]...] is also a valid format.");
		
		btnIdentifyNetX = new Button(openOcdConnectionGroup, SWT.NONE);
		btnIdentifyNetX.setLayoutData(GridDataFactory.fillDefaults().create());
		btnIdentifyNetX.setText("Scan Devices...");
		btnIdentifyNetX.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The scan dialog lets the user pick a device. Only a confirmed choice replaces
				// the USB location.
				FlasherDeviceIdentificationDialog dlg = new FlasherDeviceIdentificationDialog(getShell());
				if (dlg.open() == IDialogConstants.OK_ID) {
					// Sets the bean rather than the text field; the binding then copies the path
					// into txtDeviceUsbPath.
					bean.setDeviceUsbPath(dlg.getSelectedUsbPath());
				}
			}
		});
	}

	/**
	 * The two radio buttons are tied to the bean's mode through a SelectObservableValue in
	 * initDataBindings; neither button has a listener of its own.
	 */
	private void createConnectionModeGroup(Composite parent) {
		Group connectionGroup = new Group(parent, SWT.NONE);
		connectionGroup.setText("Connection Mode");
		connectionGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).create());
		connectionGroup.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, false).create());
		connectionGroup.setToolTipText("Determines if a reset should be performed when GDB server is started");

		// Mode option
		Label lblMode = new Label(connectionGroup, SWT.NONE);
		lblMode.setText("Mode:");
		lblMode.setLayoutData(GridDataFactory.swtDefaults().create());

		Composite modeOptions = new Composite(connectionGroup, SWT.NONE);
		modeOptions.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		modeOptions.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Selecting Run maps to Mode.RUN in the binding, and the mode listener then writes the
		// load, vector-table and resume attributes as true.
		btnRun = new Button(modeOptions, SWT.RADIO);
		btnRun.setText("Run");
		btnRun.setToolTipText("When GDB server is started the target will be reset,\ninitialized and halted at the first instruction\n(load and run program from first instruction)");

		btnAttach = new Button(modeOptions, SWT.RADIO);
		btnAttach.setText("Attach");
		btnAttach.setToolTipText("When GDB server is started the target will be halted at\nthe current instruction (attach to a running program)");
	}

	/**
	 * A single check box bound to the bean's enableLiveExpressions, which performApply writes as a
	 * boolean attribute.
	 */
	private void createMiscGroup(Composite parent) {
		Group miscGroup = new Group(parent, SWT.NONE);
		miscGroup.setText("Misc");
		miscGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).create());
		miscGroup.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, false).create());

		btnEnableLiveExpressions = new Button(miscGroup, SWT.CHECK);
		btnEnableLiveExpressions.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnEnableLiveExpressions.setText("Enable live expressions");
		btnEnableLiveExpressions.setToolTipText("Enables the functionality inside the Live Expressions view.");
	}

	/**
	 * Host and port that GDB connects to. They can be edited only when OpenOCD is not started
	 * locally, because otherwise onStartGDBBackendChanged forces them to localhost and 3333.
	 */
	private void createRemoteTargetGroup(Composite parent) {
		Group grpRemoteTarget = new Group(parent, SWT.NONE);
		grpRemoteTarget.setText("Remote Target");
		grpRemoteTarget.setToolTipText("The remote target host and port to which GDB will connect with the 'target extended-remote' command");
		grpRemoteTarget.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).create());
		grpRemoteTarget.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create());

		Label lblTargetAddress = new Label(grpRemoteTarget, SWT.NONE);
		lblTargetAddress.setText("Host name or IP address:");
		lblTargetAddress.setLayoutData(GridDataFactory.fillDefaults().create());
		txtTargetAddress = new Text(grpRemoteTarget, SWT.BORDER);
		txtTargetAddress.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).create());
		// When the field loses focus while empty, the host falls back to "localhost", so an
		// emptied field does not stay empty once the user leaves it.
		txtTargetAddress.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Only an exactly empty string is replaced; whitespace is left as typed.
				if (bean.getRemoteTargetAddress().isEmpty()) {
					bean.setRemoteTargetAddress("localhost"); //$NON-NLS-1$
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		Label lPortNum = new Label(grpRemoteTarget, SWT.NONE);
		lPortNum.setText("Port number:");
		lPortNum.setLayoutData(GridDataFactory.fillDefaults().create());
		txtPortNum = new Text(grpRemoteTarget, SWT.BORDER);
		// The verify listener rejects non-digit input before it reaches the text, so the port
		// converter only ever sees digits or an empty string.
		txtPortNum.addVerifyListener(this::onPortTextBoxChange);
		txtPortNum.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(false, false).create());

		// Registered here because it needs txtTargetAddress and txtPortNum, which were created
		// just above.
		bean.addPropertyChangeListener("startGdbServer", e -> onStartGDBBackendChanged()); //$NON-NLS-1$
		// Each port change recomputes the validation status that the decoration on the port field
		// displays.
		bean.addPropertyChangeListener("remoteTargetPort", e -> validatePort()); //$NON-NLS-1$

		// Sets the initial enablement and, when the bean says the server starts locally, the fixed
		// localhost:3333 pair.
		onStartGDBBackendChanged();
	}

	/**
	 * Writes the defaults for a new configuration: the ARM GDB command, a locally started server
	 * at 1000 kHz, Run mode, live expressions off and localhost:3333. It also writes the fixed
	 * remote-target flags.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "arm-none-eabi-gdb"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.startGdbServer", true); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.jtagSpeed", 1000); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.deviceUsbPath", (String) null); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.mode", Mode.RUN.name()); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", false); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.mode", Mode.RUN.name()); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", false); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333); //$NON-NLS-1$
		
		// internal flags
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", false); //$NON-NLS-1$
		// The four flags from here down are never shown in the tab. performApply writes the same
		// values again, so they hold for any configuration this tab applies.
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", NetXDebugDevice.class.getName()); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "remote"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Keeps the working copy so that listeners can write attributes into it directly, between
	 * calls to performApply.
	 */
	@Override
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		super.activated(workingCopy);
		this.workingCopy = workingCopy;
	}
	
	/**
	 * Loads the bean from the configuration, and each bean setter then drives its binding and
	 * listeners. A CoreException stops reading at the failing attribute; bean fields after it keep
	 * their previous values, and the error is only logged.
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// Read first because its listener re-derives the GDB command and port; values read
			// afterwards therefore win.
			bean.setStartGdbServer(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.startGdbServer", true)); //$NON-NLS-1$
			// Stored ids are resolved to model objects through the OpenOCD plugin. A missing id is
			// passed on as null.
			bean.setTargetCPU(OpenOcdPlugin.getDefault().getTargetCPU(
					configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.targetCPU", (String)null))); //$NON-NLS-1$
			// Read after targetCPU because the CPU listener overwrites gdbCommand with a CPU
			// default; reading it here restores the stored command.
			bean.setGdbCommand(configuration.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", //$NON-NLS-1$
					"arm-none-eabi-gdb")); //$NON-NLS-1$
			bean.setTargetBoard(OpenOcdPlugin.getDefault().getTargetBoard(
					configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.targetBoard", (String)null))); //$NON-NLS-1$
			bean.setDebugAdapter(OpenOcdPlugin.getDefault().getDebugAdapter(
					configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.debugAdapter", (String)null))); //$NON-NLS-1$
			// Board and debugger are read after the CPU because selecting the CPU cascades to the
			// first board and the first debugger; the stored choices then replace those picks.
			bean.setJtagSpeed(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.jtagSpeed", 1000)); //$NON-NLS-1$
			bean.setDeviceUsbPath(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.deviceUsbPath", (String)null)); //$NON-NLS-1$
			bean.setConfigScript(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.configScript", "")); //$NON-NLS-1$ //$NON-NLS-2$
			// The stored string must be a Mode constant name, as written by setDefaults. Setting
			// it after the CPU lets the mode listener rebuild the init commands for the chosen
			// CPU.
			bean.setMode(Mode.valueOf(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.mode", Mode.RUN.name()))); //$NON-NLS-1$
			bean.setEnableLiveExpressions(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", false)); //$NON-NLS-1$
			bean.setRemoteTargetAddress(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost")); //$NON-NLS-1$ //$NON-NLS-2$
			// Read last so that the stored port replaces the 3333 or 3335 chosen by the CPU and
			// startGdbServer listeners.
			bean.setRemoteTargetPort(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333)); //$NON-NLS-1$
		} catch (CoreException e) {
			// Logging is all that happens; the tab stays open with a partially loaded bean.
			logger.log(Level.SEVERE, "Error reading configuration", e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes every bean property back under the same keys that initializeFrom reads. Model objects
	 * are stored by id, and unset ones are stored as null.
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", bean.getGdbCommand()); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.startGdbServer", bean.getStartGdbServer()); //$NON-NLS-1$
		// A null CPU, board or adapter is stored as null, so initializeFrom later resolves it back
		// to no selection.
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.targetCPU", bean.getTargetCPU() != null ? bean.getTargetCPU().getId() : null); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.targetBoard", bean.getTargetBoard() != null ? bean.getTargetBoard().getId() : null); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.debugAdapter", bean.getDebugAdapter() != null ? bean.getDebugAdapter().getId() : null); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.jtagSpeed", bean.getJtagSpeed()); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.deviceUsbPath", bean.getDeviceUsbPath()); //$NON-NLS-1$
		// An empty script path is stored as null, which reads back as "" through the default in
		// initializeFrom.
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.configScript", !bean.getConfigScript().isEmpty() ? bean.getConfigScript() : null); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.mode", bean.getMode() != null ? bean.getMode().toString() : null); //$NON-NLS-1$
		configuration.setAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", bean.getEnableLiveExpressions()); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", bean.getRemoteTargetAddress()); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", bean.getRemoteTargetPort()); //$NON-NLS-1$
	
		// internal flags
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", false); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", NetXDebugDevice.class.getName()); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "remote"); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		try {
			// The CPU id is read back from the attribute written a few lines above, so the lookup
			// key is the bean's CPU id. For an _xpic CPU whose id is a map key, the extra
			// arguments are the flag followed by that key's address; other CPUs get an empty list.
			configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbExtraArguments", isXpicCPU() ? Arrays.asList("--xpic-int-dram-addr", XPIC_DRAM_ADDRESSES.get(configuration.getAttribute("com.zalsania.netx.cdt.debug.core.openOcdSetting.targetCPU", ""))) : Collections.emptyList()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} catch (CoreException e) {
			NetXDebugCore.log(e);
		}
	}

	/**
	 * Binds each widget to the bean property of the same meaning. Each bindValue first copies the
	 * bean value into the widget; later edits flow both ways through the context.
	 */
	private void initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Trims in both directions, so " gdb " typed into the field reaches the bean as "gdb".
		// Null passes through unchanged.
		UpdateValueStrategy<String, String> trimStringStrategy = new UpdateValueStrategy<String, String>();
		trimStringStrategy.setConverter(new Converter<String, String>(String.class, String.class) {
			public String convert(String fromObject) {
				if (fromObject == null) return null;
				return fromObject.trim();
			}
		});

		IObservableValue<String> observeTextTxtGdbCommandObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtGdbCommand);
		IObservableValue<String> gdbCommandObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, String>value("gdbCommand").observe(bean); //$NON-NLS-1$
		// The trim strategy is used for both directions, so a value set on the bean is also
		// trimmed before it is shown.
		bindingContext.bindValue(observeTextTxtGdbCommandObserveWidget, gdbCommandObserveValue, trimStringStrategy,
				trimStringStrategy);
		IObservableValue<Boolean> observeSelectionBtnStartGdbServerObserveWidget = WidgetProperties.buttonSelection()
				.observe(btnStartGdbServer);
		
		IObservableValue<Boolean> startGdbServerObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, Boolean>value("startGdbServer").observe(bean); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnStartGdbServerObserveWidget, startGdbServerObserveValue);
		IObservableValue<Object> observeSingleSelectionComboViewerCPUs = ViewerProperties.singleSelection().observe(comboViewerCPUs);
		IObservableValue<TargetCPU> targetCPUObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, TargetCPU>value("targetCPU").observe(bean); //$NON-NLS-1$
		// The combo selection and the bean's targetCPU mirror each other, so setting the bean
		// selects the combo entry and starts the board cascade.
		bindingContext.bindValue(observeSingleSelectionComboViewerCPUs, targetCPUObserveValue);

		IObservableValue<Object> observeSingleSelectionComboViewerBoards = ViewerProperties.singleSelection().observe(comboViewerBoards);
		IObservableValue<TargetBoard> targetBoardObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, TargetBoard>value("targetBoard").observe(bean); //$NON-NLS-1$
		bindingContext.bindValue(observeSingleSelectionComboViewerBoards, targetBoardObserveValue);
		IObservableValue<Object> observeSingleSelectionComboViewerDebuggers = ViewerProperties.singleSelection().observe(comboViewerDebuggers);
		IObservableValue<DebugAdapter> debugAdapterObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, DebugAdapter>value("debugAdapter").observe(bean); //$NON-NLS-1$
		// The debugger selection is bound the same way, so the first adapter chosen by the board
		// listener also lands in the bean.
		bindingContext.bindValue(observeSingleSelectionComboViewerDebuggers, debugAdapterObserveValue);
		IObservableValue<Integer> observeSelectionSpinnerJtagSpeedObserveWidget = WidgetProperties.spinnerSelection()
				.observe(spinnerJtagSpeed);
		IObservableValue<Integer> jtagSpeedObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, Integer>value("jtagSpeed").observe(bean); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionSpinnerJtagSpeedObserveWidget, jtagSpeedObserveValue);
		IObservableValue<String> observeTextTxtConfigScriptObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtConfigScript);
		IObservableValue<String> configScriptObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, String>value("configScript").observe(bean); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtConfigScriptObserveWidget, configScriptObserveValue);
		IObservableValue<String> observeTextTxtDeviceUsbPathObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDeviceUsbPath);
		IObservableValue<String> deviceUsbPathObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, String>value("deviceUsbPath").observe(bean); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDeviceUsbPathObserveWidget, deviceUsbPathObserveValue);

        // Turns the two radio buttons into a single Mode value: the selected button's option
        // becomes the value, and setting a mode selects the matching button.
        SelectObservableValue<Mode> modeObservableValue = new SelectObservableValue<>(Mode.class);
        modeObservableValue.addOption(Mode.RUN, WidgetProperties.buttonSelection().observe(btnRun));
        modeObservableValue.addOption(Mode.ATTACH, WidgetProperties.buttonSelection().observe(btnAttach));
        IObservableValue<Mode> modeBeanObservableValue = BeanProperties.<OpenOCDDebuggerTabBean, Mode>value("mode").observe(bean); //$NON-NLS-1$
        bindingContext.bindValue(modeObservableValue, modeBeanObservableValue);
        IObservableValue<Boolean> observeSelectionBtnEnableLiveExpressionsObserveWidget = WidgetProperties.buttonSelection().observe(btnEnableLiveExpressions);
        IObservableValue<Boolean> enableLiveExpressionsObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, Boolean>value("enableLiveExpressions").observe(bean); //$NON-NLS-1$
        bindingContext.bindValue(observeSelectionBtnEnableLiveExpressionsObserveWidget, enableLiveExpressionsObserveValue);
        IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTargetAddress);
        IObservableValue<String> remoteTargetAddressObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, String>value("remoteTargetAddress").observe(bean); //$NON-NLS-1$
        bindingContext.bindValue(observeTextTextObserveWidget, remoteTargetAddressObserveValue);
        // Shows the integer port as decimal text, for example 3333 as "3333".
        UpdateValueStrategy<Integer, String> modelToTargetStrategy = new UpdateValueStrategy<>();
        modelToTargetStrategy.setConverter(new Converter<Integer, String>(Integer.class, String.class) {
			@Override
			public String convert(Integer fromObject) {
				return Integer.toString(fromObject);
			}
		});
        // Parses the port field back into an integer. Only digits or an empty string can reach it
        // because of the verify listener.
        UpdateValueStrategy<String, Integer> targetToModelStrategy = new UpdateValueStrategy<>();
        targetToModelStrategy.setConverter(new Converter<String, Integer>(String.class, Integer.class) {
			@Override
			public Integer convert(String fromObject) {
				// An empty field becomes port 0, which validatePort and validateRemoteTarget both
				// reject as out of range.
				if (fromObject == null || fromObject.isEmpty()) {
					return 0;
				}
				return Integer.parseInt(fromObject);
			}
		});
		IObservableValue<String> observeTextTxtPortNumObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPortNum);
		IObservableValue<Integer> remoteTargetPortObserveValue = BeanProperties.<OpenOCDDebuggerTabBean, Integer>value("remoteTargetPort").observe(bean); //$NON-NLS-1$
		// The port binding uses the two converters above so that text edits and bean changes map
		// between String and Integer.
		bindingContext.bindValue(observeTextTxtPortNumObserveWidget, remoteTargetPortObserveValue, 
						targetToModelStrategy,
						modelToTargetStrategy);
		// The decoration follows the bean's validation status for remoteTargetPort, which
		// validatePort sets on each port change.
		ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("remoteTargetPort"), txtPortNum); //$NON-NLS-1$
	}
	
	// Only digits may be typed into the port field
	private void onPortTextBoxChange(VerifyEvent e) {
		// e.text is only the inserted text, so deletions arrive as an empty string and are
		// allowed.
		String input = e.text;
		// The whole inserted text must be digits. A paste of "12a" is rejected entirely, while
		// "123" passes.
		if (input == null || input.isEmpty() || input.matches("\\d+")) { //$NON-NLS-1$
			return;
		}
		
		// Cancels the edit, so the field keeps its previous text.
		e.doit = false;
	}
	/**
	 * The host and port can be edited only for an externally started server. A locally started
	 * server is always reached at localhost:3333.
	 */
	private void onStartGDBBackendChanged() { 
		txtTargetAddress.setEnabled(!bean.getStartGdbServer());
		txtPortNum.setEnabled(!bean.getStartGdbServer());
		
		// Overwrites any typed host or port, so toggling the check box on discards a custom
		// target.
		if (bean.getStartGdbServer()) {
			bean.setRemoteTargetAddress("localhost"); //$NON-NLS-1$
			bean.setRemoteTargetPort(3333);
		}
	}	
	
	/**
	 * Routes bean changes to the launch dialog so it re-validates and refreshes its buttons.
	 * Property names not listed are ignored.
	 */
	private void propertyChanged(PropertyChangeEvent e) {
		switch (e.getPropertyName()) {
		// Text-field properties go through scheduleUpdateJob, which defers the dialog update so
		// that fast typing does not re-validate on every keystroke.
		case "gdbCommand":
		case "deviceUsbPath":
		case "configScript":
		case "remoteTargetAddress":
		case "remoteTargetPort":
			scheduleUpdateJob();
			break;
		// Selection-type properties change once per click, so the dialog is updated at once.
		case "startGdbServer":
		case "targetCPU":
		case "targetBoard":
		case "debugAdapter":
		case "jtagSpeed":
		case "mode":
		case "enableLiveExpressions":
			updateLaunchConfigurationDialog();
			break;
		}
	}
	
	/**
	 * Enables the OpenOCD controls only while the server is started locally. It then re-derives
	 * the CPU-dependent settings, because the port may have just been forced to 3333.
	 */
	private void onStartGdbServerChanged() {
		boolean enabled = bean.getStartGdbServer();
		comboViewerCPUs.getCombo().setEnabled(enabled);
		comboViewerBoards.getCombo().setEnabled(enabled);
		comboViewerDebuggers.getCombo().setEnabled(enabled);
		spinnerJtagSpeed.setEnabled(enabled);
		txtConfigScript.setEnabled(enabled);
		btnSearchProject.setEnabled(enabled);
		txtDeviceUsbPath.setEnabled(enabled);
		btnIdentifyNetX.setEnabled(enabled);
		
		// Re-applies the CPU defaults, which overwrite the GDB command and the port.
		onTargetCPUChanged();
	}
	
	/**
	 * Any CPU change replaces a user-entered GDB command and port with the CPU defaults, so custom
	 * values must be entered after the CPU is chosen.
	 */
	private void onTargetCPUChanged() {
		// _xpic CPUs use xpic-gdb; every other CPU, or no CPU, uses arm-none-eabi-gdb.
		bean.setGdbCommand(isXpicCPU() ? "xpic-gdb" : "arm-none-eabi-gdb");
		// _xpic CPUs use port 3335 and all others 3333. For a locally started server these are the
		// ports GDB connects to.
		bean.setRemoteTargetPort(isXpicCPU() ? 3335 : 3333);
		updateInitCommands();
	}

	/**
	 * Builds the GDB init commands from the CPU and the mode, with one command per line ending in
	 * the platform line separator. For an _xpic CPU in Run mode the text is "monitor reset init"
	 * then "set remote hardware-breakpoint-limit 2"; in Attach the first line is "monitor halt".
	 */
	private void updateInitCommands() {
		StringBuilder initCommands = new StringBuilder();
		
		if (isXpicCPU()) {
			// The mode listener also rebuilds these init commands, so switching Run/Attach
			// afterwards updates the xPIC reset/halt line.
			initCommands.append(bean.getMode() == Mode.RUN ? String.format("monitor reset init%n") : String.format("monitor halt%n"));
			// _xpic CPUs get a hardware breakpoint limit of 2.
			initCommands.append(String.format("set remote hardware-breakpoint-limit 2%n"));
		} else {
			// Other CPUs get a limit of 6 and no reset or halt command, so the mode does not
			// change their init commands.
			initCommands.append(String.format("set remote hardware-breakpoint-limit 6%n"));
		}
		// The bean changes in onTargetCPUChanged still apply before the tab is activated. Only
		// the working-copy write is skipped.
		if (workingCopy == null) {
			return;
		}
		// Written straight into the working copy, since this attribute has no bean property and
		// performApply does not write it.
		workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", initCommands.toString()); //$NON-NLS-1$
		// The startup tab shows the init commands, so it is refreshed from the same working copy.
		startupTab.initializeFrom(workingCopy);
	}
	
	/**
	 * Decides the _xpic defaults used for the GDB command, the port, the init commands and the
	 * extra GDB arguments. The test ignores case, so "CPU_XPIC" matches the suffix "_xpic".
	 */
	private boolean isXpicCPU() {
		if (bean.getTargetCPU() == null) {
			return false;
		}
		
		// No CPU counts as not _xpic, so an empty selection gets the ARM defaults.
		return bean.getTargetCPU().getId().toLowerCase().endsWith("_xpic");
	}
	
	/**
	 * Clears old messages, then reports the first failing check. A locally started server needs a
	 * board; otherwise the remote host and port must be valid.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clearing first means a configuration that has become valid no longer shows the previous
		// error.
		setErrorMessage(null);
		setMessage(null);
		
		if (!validateGdbCommand()) {
			return false;
		}

		// Only one of the two groups is checked, so an invalid port is ignored while the server is
		// started locally.
		if (bean.getStartGdbServer()) {
			return validateTargetBoard();
		} else {
			return validateRemoteTarget();
		}
	}
	
	/**
	 * Checks the widget text rather than the bean, so untrimmed text counts; a field holding only
	 * spaces passes.
	 */
	private boolean validateGdbCommand() {
		if (!txtGdbCommand.getText().isEmpty()) {
			return true;
		}

		setErrorMessage("GDB command must be specified.");
		setMessage(null);
		return false;
	}
	/**
	 * Only the board is tested. Through the cascading combos a board is normally chosen only after
	 * a CPU.
	 */
	private boolean validateTargetBoard() {
		if (bean.getTargetBoard() != null) {
			return true;
		} else {
			setErrorMessage("Target CPU, Target board and Debugger cannot be empty");
			setMessage(null);
			return false;
		}
	}
	
	/**
	 * Host first, then port. The range check is inclusive, so 1 and 65535 pass while 0 and 65536
	 * fail.
	 */
	private boolean validateRemoteTarget() {
		if (bean.getRemoteTargetAddress().isEmpty()) {
			setErrorMessage("Host name cannot be empty");
			setMessage(null);
			return false;
		} else if (!(bean.getRemoteTargetPort() >= 1 && bean.getRemoteTargetPort() <= 65535)) {
			// This dialog message comes from isValid; validatePort separately sets the decoration
			// beside the field.
			setErrorMessage("Valid port number values range from 1 through 65535");
			setMessage(null);
			return false;
		}
		
		return true;
	}

	/**
	 * Runs on every remoteTargetPort change and stores an OK or error status that the field
	 * decoration shows, whatever the server mode.
	 */
	private void validatePort() {
		int port = bean.getRemoteTargetPort(); 
		
		// Same inclusive bounds as validateRemoteTarget. An empty field parsed as 0 therefore
		// shows the range error.
		if (port < 1 || port > 65535) {
			bean.setValidationStatus("remoteTargetPort", INVALID_PORT_RANGE_ERROR); //$NON-NLS-1$
		} else {
			bean.setValidationStatus("remoteTargetPort", Status.OK_STATUS); //$NON-NLS-1$
		}
	}
}
