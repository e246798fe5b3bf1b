/*
 * Edits the debugger settings of a launch configuration: the GDB command, whether a GDB server is
 * started locally, probe device, interface, connection and speed, a script file, run or attach
 * mode, live expressions, and the remote host and port. initializeFrom copies stored attributes
 * into the bean. Data bindings keep the bean and the widgets in step in both directions. Listeners
 * on the bean refresh the dialog, switch enabled states and derive dependent values. performApply
 * writes the bean back. Mode and device changes also write straight into the working copy captured
 * by activated and then re-initialize the startup tab. The bean listeners exist only once
 * createControl has run.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.jtagdevice.JLinkDebugDevice;
import com.zalsania.netx.cdt.debug.core.launching.LaunchConfigurationConstants;
import com.zalsania.netx.cdt.debug.ui.DebugUIPlugin;
import com.zalsania.netx.cdt.debug.ui.launching.tabs.JLinkDebuggerTabBean.Mode;
import com.zalsania.netx.cdt.shared.databinding.bean.PropertyListener;
import com.zalsania.netx.cdt.shared.databinding.validation.ValidationStatusDecoration;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.tools.jlink.JLinkPlugin;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetConnection;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetInterface;
import com.zalsania.netx.tools.jlink.enums.JLinkTargetSpeedSetting;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.debug.gdbjtag.ui.GDBJtagImages;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.beans.typed.PojoProperties;
import org.eclipse.core.databinding.conversion.Converter;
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
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Silences Eclipse discouraged-access warnings for references into restricted packages used by
 * this tab.
 */
@SuppressWarnings("restriction")
public class JLinkDebuggerTab extends AbstractLaunchConfigurationTab {
	
	/**
	 * Used only by initializeFrom to log a failed attribute read.
	 */
	private static final Logger logger = Logger.getLogger(JLinkDebuggerTab.class.getName());
	/**
	 * A single shared status that validatePort puts on the port field, so every out-of-range port
	 * shows the same message and decoration.
	 */
	private static final IStatus INVALID_PORT_RANGE_ERROR = new Status(IStatus.ERROR, "com.zalsania.netx.cdt.debug.ui", -2, "Port number must be between 1 and 65535.", null);
	
	/**
	 * Maps a device id to the value that performApply passes after --xpic-int-dram-addr. The
	 * lookup is an exact map get on the stored id, unlike the case-insensitive suffix test in
	 * isXpicCPU.
	 */
	private static final Map<String, String> XPIC_DRAM_ADDRESSES = new HashMap<>();
	static {
		XPIC_DRAM_ADDRESSES.put("netx90_app_xpic", "0xFF880000");
		XPIC_DRAM_ADDRESSES.put("netx90_com_xpic", "0xFF180000");
	}

	/**
	 * Re-initialized from the working copy each time the mode or device listeners change
	 * attributes that the startup tab shows.
	 */
	private final StartupTab startupTab;
	/**
	 * Stays null until activated is called, so both the mode listener and onDeviceChanged check it
	 * before writing.
	 */
	private ILaunchConfigurationWorkingCopy workingCopy;
	
	private Text txtGdbCommand;
	private Button btnStartGdbServer;
	private ComboViewer deviceCombo;
	private ComboViewer targetInterfaceCombo;
	private Combo comboFixedSpeed;
	private Button btnAutoSelection;
	private Button btnFixedSpeed;
	private Button btnAdaptiveClocking;
	private Button btnUsbSerialNo;
	private Button btnUsbAuto;
	private Button btnTcpIp;
	private Text txtUsbSerialNo;
	private Text txtTcpIp;
	private Text txtConfigScript;
	private Button btnRun;
	private Button btnAttach;
	private Button btnEnableLiveExpressions;
	private Text txtTargetAddress;
	private Text txtPortNum;
	
	/**
	 * Holds the state of the tab. Widgets are bound to it, the listeners react to its property
	 * changes, and performApply reads only from it.
	 */
	private final JLinkDebuggerTabBean bean;
	
	/**
	 * Creates only the bean here. Widgets, listeners and bindings do not exist until createControl
	 * runs.
	 */
	public JLinkDebuggerTab(StartupTab startupTab) {
		this.bean = new JLinkDebuggerTabBean();
		this.startupTab = startupTab;
	}

	@Override
	public String getId() {
		return "com.zalsania.netx.cdt.debug.ui.debuggertab.jlink";
	}

	@Override
	public String getName() {
		return "Debugger";
	}
	
	@Override
	public Image getImage() {
		return GDBJtagImages.getDebuggerTabImage();
	}

	@Override
	public void createControl(Composite parent) {
		// The vertical scroll keeps the lower groups reachable when the dialog is shorter than the
		// content.
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		final Composite composite = new Composite(scrolledComposite, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().equalWidth(true).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// Expanding in both directions lets the content fill the viewport. The minimum size set
		// later makes a scrollbar appear only when the viewport is smaller than that size.
		scrolledComposite.setContent(composite);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		
		setControl(scrolledComposite);
		
		// The call order fixes the vertical order of the groups. createRemoteTargetGroup also
		// registers its own bean listeners, which come before the ones added below.
		createGDBSetupGroup(composite);
		createGDBServerGroup(composite);
		createConnectionModeGroup(composite);
		createMiscGroup(composite);
		createRemoteTargetGroup(composite);
		
		// The preferred size is measured only after every group exists. Measuring earlier would
		// give a smaller minimum height and clip the lower groups.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Applies the enabled state for the bean's initial startGdbServer value before any
		// listener is registered. Its call to onDeviceChanged only updates the bean, because
		// workingCopy is still null.
		onStartGdbServerChanged();
		
		// This listener sees every property change. The named listeners that follow react to a
		// single property each.
		bean.addPropertyChangeListener(this::propertyChanged);
		bean.addPropertyChangeListener("startGdbServer", e -> onStartGdbServerChanged());
		bean.addPropertyChangeListener("targetDevice", e -> onDeviceChanged());
		// Keeps the mode-dependent attributes of the working copy in step with the Run and Attach
		// radios.
		bean.addPropertyChangeListener(new PropertyListener<Mode>("mode") {
			@Override
			protected void onChange(Mode value, Mode oldValue) {
				if (workingCopy == null) { // This method can be called outside of the working context
					return;
				}
				// All three boolean attributes are true only in RUN. ATTACH writes false to each
				// of them.
				workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", value == JLinkDebuggerTabBean.Mode.RUN);
				workingCopy.setAttribute("com.zalsania.netx.cdt.debug.core.setVectorTableOffsetAt", value == JLinkDebuggerTabBean.Mode.RUN);
				workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", value == JLinkDebuggerTabBean.Mode.RUN);
				// The xPIC init command depends on the mode, so it is rebuilt here as in onDeviceChanged.
				if (isXpicCPU()) {
					// Example: in RUN the attribute becomes "monitor reset init" plus the platform
					// line separator from %n; in ATTACH it becomes "monitor halt" plus that
					// separator.
					workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", value == JLinkDebuggerTabBean.Mode.RUN ?
						String.format("monitor reset init%n") : String.format("monitor halt%n"));
				}
				// Without this refresh the startup tab would keep showing the values it had before
				// these writes.
				startupTab.initializeFrom(workingCopy);
			}
		});
		
		// Bindings are created last, once widgets and listeners exist. By default each binding
		// first pushes the bean value into its widget.
		initDataBindings();
	}
	
	/**
	 * Enables the probe settings only while the GDB server is started locally. It then calls
	 * onDeviceChanged, which re-derives the GDB command, port and init commands from the device.
	 */
	private void onStartGdbServerChanged() {
		final boolean enabled = bean.getStartGdbServer();
		deviceCombo.getCombo().setEnabled(enabled);
		targetInterfaceCombo.getCombo().setEnabled(enabled);
		comboFixedSpeed.setEnabled(enabled);
		btnAutoSelection.setEnabled(enabled);
		btnFixedSpeed.setEnabled(enabled);
		btnAdaptiveClocking.setEnabled(enabled);
		btnUsbSerialNo.setEnabled(enabled);
		btnUsbAuto.setEnabled(enabled);
		btnTcpIp.setEnabled(enabled);
		txtUsbSerialNo.setEnabled(enabled);
		txtTcpIp.setEnabled(enabled);
		onDeviceChanged();
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// These defaults match the fallbacks in initializeFrom, so a new configuration reads back
		// unchanged. No device id is written, and the flash breakpoint flag is written here only;
		// neither initializeFrom nor performApply reads or writes it.
		config.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "arm-none-eabi-gdb");
		config.setAttribute("com.zalsania.netx.cdt.debug.core.startGdbServer", true);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetInterface", LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_INTERFACE);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnection", LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_CONNECTION);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetSpeedSetting", LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_SPEED_SETTING);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetSpeed", 4000);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.enableFlashBreakpoints", true);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.mode", "RUN");
		config.setAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost");
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333);
		// performApply writes the same four fixed values again, so this tab offers no way to
		// change them.
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", JLinkDebugDevice.class.getName());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true);
		config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "remote");
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) {
		try {
			// Each setter can fire the bean listeners, which may overwrite the GDB command, the
			// port and the address. That is why the order of these reads matters.
			bean.setStartGdbServer(config.getAttribute("com.zalsania.netx.cdt.debug.core.startGdbServer", true));
			// The stored device id is resolved through the plugin. When no id is stored, the
			// lookup receives null.
			bean.setTargetDevice(JLinkPlugin.getDefault().getDevice(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetDevice", (String) null)));
			// Set after the device, whose change replaces the GDB command with the default name.
			bean.setGdbCommand(config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "arm-none-eabi-gdb"));
			// The interface is read with fromString and written with getName, a text form of its
			// own rather than the enum constant name.
			bean.setTargetInterface(JLinkTargetInterface.fromString(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetInterface", LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_INTERFACE)));
			// Enum.valueOf needs the exact constant name. The stored connection has to round-trip
			// with the toString value that performApply writes.
			bean.setTargetConnection(Enum.valueOf(JLinkTargetConnection.class, config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnection", LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_CONNECTION)));
			bean.setTargetConnectionUsbSn(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnectionUsbSn", ""));
			bean.setTargetConnectionTcpIp(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnectionTcpIp", ""));
			bean.setTargetSpeedSetting(Enum.valueOf(JLinkTargetSpeedSetting.class, config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetSpeedSetting", LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_SPEED_SETTING)));
			bean.setTargetSpeed(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetSpeed", 4000));
			bean.setScriptFile(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.scriptFile", ""));
			bean.setMode(Enum.valueOf(Mode.class, config.getAttribute("com.zalsania.netx.cdt.debug.core.mode", "RUN")));
			bean.setEnableLiveExpressions(config.getAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", false));
			// Address and port are read last, so the stored values replace those that the
			// startGdbServer and targetDevice listeners derived above.
			bean.setRemoteTargetAddress(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"));
			bean.setRemoteTargetPort(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333));
		} catch (CoreException e) {
			// A CoreException stops reading at the failing attribute. Setters that already ran
			// keep their new values, and later bean fields keep whatever they held before.
			logger.log(Level.SEVERE, "Error reading configuration", e);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Writes every bean value. The device id must be written before the extra GDB arguments at
		// the end, because they read it back from this config.
		config.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", bean.getGdbCommand());
		config.setAttribute("com.zalsania.netx.cdt.debug.core.startGdbServer", bean.getStartGdbServer());
		// The device is stored by its id. Writing null removes the attribute, so a configuration
		// without a device has no id stored.
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetDevice", bean.getTargetDevice() != null ? bean.getTargetDevice().getId() : null);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetInterface", bean.getTargetInterface() != null ? bean.getTargetInterface().getName() : LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_INTERFACE);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnection", bean.getTargetConnection() != null ? bean.getTargetConnection().toString() : LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_CONNECTION);
		// An empty serial number, TCP/IP address or script path is written as null, which removes
		// the attribute. initializeFrom's "" fallback then restores an empty field on reload.
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnectionUsbSn", !bean.getTargetConnectionUsbSn().isEmpty() ? bean.getTargetConnectionUsbSn() : null);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetConnectionTcpIp", !bean.getTargetConnectionTcpIp().isEmpty() ? bean.getTargetConnectionTcpIp() : null);
		// The speed setting is stored with name(), which the Enum.valueOf call in initializeFrom
		// can read back directly.
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetSpeedSetting", bean.getTargetSpeedSetting() != null ? bean.getTargetSpeedSetting().name() : LaunchConfigurationConstants.DEFAULT_JLINK_TARGET_SPEED_SETTING);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetSpeed", bean.getTargetSpeed());
		config.setAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.scriptFile", !bean.getScriptFile().isEmpty() ? bean.getScriptFile() : null);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.mode", bean.getMode() != null ? bean.getMode().toString() : null);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.enableLiveExpressions", bean.getEnableLiveExpressions());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", bean.getRemoteTargetAddress());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", bean.getRemoteTargetPort());
		// These fixed values are rewritten on every apply, matching setDefaults.
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.doReset", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDeviceId", JLinkDebugDevice.class.getName());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true);
		config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "remote");
		
		try {
			// Example: for device id netx90_com_xpic the arguments become ["--xpic-int-dram-addr",
			// "0xFF180000"]. A device that is not xPIC gets an empty list, which clears arguments
			// left by an earlier xPIC selection.
			config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.gdbExtraArguments", isXpicCPU() ? Arrays.asList("--xpic-int-dram-addr", XPIC_DRAM_ADDRESSES.get(config.getAttribute("com.zalsania.netx.cdt.debug.core.jlinkSetting.targetDevice", ""))) : Collections.emptyList());
		} catch (CoreException e) {
			// If reading the device id fails, the set call above never runs, so the extra
			// arguments keep their previous value.
			NetXDebugCore.log(e);
		}
	}
	
	/**
	 * Checks the state of the tab, not launchConfig. The first failing check sets the error and
	 * returns false. A local server needs only a device; otherwise the remote host and port are
	 * checked.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// We must reset it first, otherwise if a particular check doesn't update the message after it's failing check it would
		// be in an erroneous state.
		setErrorMessage(null);
		setMessage(null);
		
		if (!validateGdbCommand()) {
			return false;
		}
		
		// The remote fields are not checked for a local server, because onStartGDBBackendChanged
		// then forces localhost and 3333.
		if (bean.getStartGdbServer()) {
			return validateDevice();
		} else {
			return validateRemoteTarget();
		}
	}
	
	/**
	 * Free-text properties use scheduleUpdateJob, which defers the dialog refresh so that typing
	 * does not trigger one refresh per keystroke. Discrete selections refresh at once. Any other
	 * property name is ignored.
	 */
	private void propertyChanged(PropertyChangeEvent e) {
		switch (e.getPropertyName()) {
			case "gdbCommand":
			case "scriptFile":
			case "targetConnectionUsbSn":
			case "targetConnectionTcpIp":
			case "targetSpeed":
			case "remoteTargetAddress":
			case "remoteTargetPort":
				scheduleUpdateJob();
				break;
				
			case "targetDevice":
			case "targetInterface":
			case "targetSpeedSetting":
			case "targetConnection":
			case "enableLiveExpressions":
			case "startGdbServer":
			case "mode":
				updateLaunchConfigurationDialog();
				break;
		}
	}
	
	/**
	 * Builds a three-column grid: a label across all columns, then the command text, Browse and
	 * Variables.
	 */
	private void createGDBSetupGroup(Composite parent) {
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(GridLayoutFactory.fillDefaults().create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		final Group gdbSetupGroup = new Group(comp, SWT.NONE);
		gdbSetupGroup.setText("GDB Setup");
		// Three columns hold the command text and its two buttons on one row.
		gdbSetupGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(3).create());
		gdbSetupGroup.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, true).create());
		
		final Label lblGDBCommand = new Label(gdbSetupGroup, SWT.NONE);
		lblGDBCommand.setText("GDB Command:");
		lblGDBCommand.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());
		
		txtGdbCommand = new Text(gdbSetupGroup, SWT.SINGLE | SWT.BORDER);
		txtGdbCommand.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		final Button btnBrowse = new Button(gdbSetupGroup, SWT.NONE);
		btnBrowse.setText("Browse...");
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
				dialog.setText("Select GDB Binary");
				
				// Example: "/opt/gcc/bin/gdb" opens the dialog in "/opt/gcc/bin". A bare name such
				// as arm-none-eabi-gdb has no separator, so no filter path is set.
				String gdbPath = txtGdbCommand.getText().trim();
				int lastSeparatorIndex = gdbPath.lastIndexOf(File.separator);
				if (lastSeparatorIndex != -1) {
					dialog.setFilterPath(gdbPath.substring(0, lastSeparatorIndex));
				}
				// open returns null on cancel, and the current text is then kept.
				gdbPath = dialog.open();
				if (gdbPath != null) {
					// Setting the text fires the Modify binding, so the bean receives the chosen
					// path trimmed.
					txtGdbCommand.setText(gdbPath);
				}
			}
		});
		
		final Button btnVariables = new Button(gdbSetupGroup, SWT.NONE);
		btnVariables.setText("Variables...");
		btnVariables.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
				if (dialog.open() == Window.OK) {
					// Text.insert replaces any selection or inserts at the caret, so the variable
					// expression can go inside an existing command.
					txtGdbCommand.insert(dialog.getVariableExpression());
				}
			}
		});
	}

	private void createGDBServerGroup(Composite parent) {
		final Group gdbServerSetupGroup = new Group(parent, SWT.NONE);
		gdbServerSetupGroup.setText("J-Link GDB Server Setup");
		gdbServerSetupGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
		gdbServerSetupGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// Bound to startGdbServer. Toggling it triggers the enabled-state updates and the
		// localhost and 3333 reset.
		btnStartGdbServer = new Button(gdbServerSetupGroup, SWT.CHECK);
		btnStartGdbServer.setText("Start the J-Link GDB server locally");
		btnStartGdbServer.setLayoutData(GridDataFactory.fillDefaults().create());
		btnStartGdbServer.setToolTipText(
				"Automatically start/stop the selected GDB server locally for each debug session.\n\n" +
				"When this option is checked, netX Studio CDT will automatically start GDB server\n" +
				"at localhost:3333, connect to the selected hardware debugger and initialize the\n" +
				"selected target hardware (specified in the GDB Server group below).\n\n" +
				"Uncheck this option only if you are an advanced user wishing to manually start\n" +
				"the GDB server or another compatible server.");
		
		final Composite targetComposite = new Composite(gdbServerSetupGroup, SWT.NONE);
		targetComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		targetComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		
		final Composite deviceSelectionComposite = new Composite(targetComposite, SWT.NONE);
		deviceSelectionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		deviceSelectionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		
		final Label deviceLabel = createLabel("Device name:", deviceSelectionComposite);
		deviceLabel.setToolTipText("Tells the GDB server which target device the J-Link is connected to");

		// Read-only, so only listed devices can be selected. Items are labelled through their
		// "name" property.
		deviceCombo = new ComboViewer(deviceSelectionComposite, SWT.READ_ONLY);
		deviceCombo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		deviceCombo.setLabelProvider(new PojoPropertyLabelProvider("name"));
		deviceCombo.setContentProvider(ArrayContentProvider.getInstance());
		deviceCombo.setInput(DebugUIPlugin.getDefault().getSupportedJLinkDevices());
		
		final Label interfacesLabel = createLabel("Interface:", deviceSelectionComposite);
		interfacesLabel.setToolTipText("Selects the target interface which is used by J-Link to connect to the device");

		targetInterfaceCombo = new ComboViewer(deviceSelectionComposite, SWT.READ_ONLY);
		targetInterfaceCombo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		targetInterfaceCombo.setLabelProvider(new PojoPropertyLabelProvider("name"));
		targetInterfaceCombo.setContentProvider(ArrayContentProvider.getInstance());
		// Lists every interface constant, labelled by its "name" property.
		targetInterfaceCombo.setInput(JLinkTargetInterface.values());
		
		final Group jlinkConnectionGroup = new Group(targetComposite, SWT.SHADOW_IN);
		jlinkConnectionGroup.setText("Connection to J-Link");
		jlinkConnectionGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		jlinkConnectionGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).create());
		jlinkConnectionGroup.setToolTipText("Specifies the host interface to be used to connect to J-Link");
		
		// The three radios share one parent, so SWT keeps them mutually exclusive.
		// initDataBindings maps them to targetConnection.
		btnUsbAuto = new Button(jlinkConnectionGroup, SWT.RADIO);
		btnUsbAuto.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		btnUsbAuto.setText("USB");
		
		btnUsbSerialNo = new Button(jlinkConnectionGroup, SWT.RADIO);
		btnUsbSerialNo.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		btnUsbSerialNo.setText("USB SN");
		
		txtUsbSerialNo = new Text(jlinkConnectionGroup, SWT.BORDER);
		txtUsbSerialNo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		btnTcpIp = new Button(jlinkConnectionGroup, SWT.RADIO);
		btnTcpIp.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());
		btnTcpIp.setText("TCP/IP");
		
		txtTcpIp = new Text(jlinkConnectionGroup, SWT.BORDER);
		txtTcpIp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		final Group speedGroup = new Group(targetComposite, SWT.RADIO);
		speedGroup.setText("Speed");
		speedGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(5, 5).create());
		speedGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		speedGroup.setToolTipText("Starts GDB server with a given initial speed.\r\n" + "\r\n"
				+ "Available parameters are \"Auto Selection\", \"Adaptive Clocking\" or\r\n"
				+ "a freely selectable integer value in kHz. It is recommended to use\r\n"
				+ "either a fixed speed or, if it is available on the target, adaptive speeds.");
		
		btnAutoSelection = new Button(speedGroup, SWT.RADIO);
		btnAutoSelection.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		btnAutoSelection.setText("Auto Selection");
		
		btnAdaptiveClocking = new Button(speedGroup, SWT.RADIO);
		btnAdaptiveClocking.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		btnAdaptiveClocking.setText("Adaptive Clocking");
		
		btnFixedSpeed = new Button(speedGroup, SWT.RADIO);
		btnFixedSpeed.setText("Fixed");
		
		comboFixedSpeed = new Combo(speedGroup, SWT.DROP_DOWN);
		// The presets fill the drop-down, but the field still accepts typed values that pass the
		// digit filter below.
		comboFixedSpeed.setItems(JLinkPlugin.JLINK_DEVICE_SPEED_PRESETS);
		comboFixedSpeed.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Example: typing "8" passes. Pasting "12a" is rejected as a whole. A deletion
				// arrives with empty text, which matches the pattern and passes.
				e.doit = e.text.matches("[0-9]*");
			}
		});
		
		final Label kHtzlabel = new Label(speedGroup, SWT.NONE);
		kHtzlabel.setText("kHz");
		
		// Row for the script path: label, text field and a project file search button.
		final Composite configScriptComposite = new Composite(gdbServerSetupGroup, SWT.NONE);
		configScriptComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		configScriptComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		
		final Label configScriptLabel = new Label(configScriptComposite, SWT.NONE);
		configScriptLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		configScriptLabel.setText("J-Link script:");
		configScriptLabel.setToolTipText(
				"Specify a custom, project-specific J-Link script file to the GDB server.\n\n" +
				"The specified script file is executed before the GDB server starts\n" +
				"the debugging/identifying communication with the target and allows\n" +
				"customizing of different actions performed by J-Link: InitTarget(),\n" +
				"SetupTarget(), ResetTarget(), etc.");
		
		txtConfigScript = new Text(configScriptComposite, SWT.BORDER);
		txtConfigScript.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		final Button btnSearchProject = new Button(configScriptComposite, SWT.NONE);
		btnSearchProject.setText("Search Project...");
		btnSearchProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final FileSelectionDialog dialog = new FileSelectionDialog(getShell(), "Select Script", "Select Script");
				// The dialog is created before open.
				dialog.create();
				if (dialog.open() == Window.OK) {
					// Stores the path of the selected file relative to its project, with the
					// separators of the host OS.
					txtConfigScript.setText(dialog.getSelectedFile().getProjectRelativePath().toOSString());
				}
			}
		});
	}

	private void createConnectionModeGroup(Composite parent) {
		final Group connectionGroup = new Group(parent, SWT.NONE);
		connectionGroup.setText("Connection Mode");
		connectionGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).create());
		connectionGroup.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, false).create());
		connectionGroup.setToolTipText("Determines if a reset should be performed when GDB server is started");
		
		final Label lblMode = new Label(connectionGroup, SWT.NONE);
		lblMode.setText("Mode:");
		lblMode.setLayoutData(GridDataFactory.swtDefaults().create());
		
		final Composite modeOptions = new Composite(connectionGroup, SWT.NONE);
		modeOptions.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		modeOptions.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		// Run and Attach share a parent, so only one can be selected. They are bound to the mode
		// property.
		btnRun = new Button(modeOptions, SWT.RADIO);
		btnRun.setText("Run");
		btnRun.setToolTipText(
				"When GDB server is started the target will be reset,\n" +
				"initialized and halted at the first instruction\n" +
				"(load and run program from first instruction)");
		
		btnAttach = new Button(modeOptions, SWT.RADIO);
		btnAttach.setText("Attach");
		btnAttach.setToolTipText(
				"When GDB server is started the target will be halted at\n" +
				"the current instruction (attach to a running program)"
		);
	}
	
	private void createMiscGroup(Composite parent) {
		final Group miscGroup = new Group(parent, SWT.NONE);
		miscGroup.setText("Misc");
		miscGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).numColumns(2).create());
		miscGroup.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, false).create());
		
		// Bound to enableLiveExpressions. A change refreshes the dialog at once through
		// propertyChanged.
		btnEnableLiveExpressions = new Button(miscGroup, SWT.CHECK);
		btnEnableLiveExpressions.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		btnEnableLiveExpressions.setText("Enable live expressions");
		btnEnableLiveExpressions.setToolTipText("Enables the functionality inside the Live Expressions view.");
	}
	
	/**
	 * Create the remote target host and port group. This will allow the user to connect to a remote JLINK GDB server instance.
	 * 
	 * @param container the container used to create this group
	 */
	private void createRemoteTargetGroup(Composite container) {
		// Two-column grid holding host and port, each with its label.
		final Group grpRemoteTarget = new Group(container, SWT.NONE);
		grpRemoteTarget.setText("Remote Target");
		grpRemoteTarget.setToolTipText("The remote target host and port to which GDB will connect with the 'target extended-remote' command");
		grpRemoteTarget.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).create());
		grpRemoteTarget.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create());
		
		final Label lblTargetAddress = new Label(grpRemoteTarget, SWT.NONE);
		lblTargetAddress.setText("Host name or IP address:");
		lblTargetAddress.setLayoutData(GridDataFactory.fillDefaults().create());
		
		txtTargetAddress = new Text(grpRemoteTarget, SWT.BORDER);
		txtTargetAddress.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(true, false).create());
		
		// Focus loosing from text box will reset remote target address, if target address is empty.
		txtTargetAddress.addFocusListener(new FocusListener() {
			
			// If the remote target address is empty, fall back to localhost
			@Override
			public void focusLost(FocusEvent e) {
				if (bean.getRemoteTargetAddress().isEmpty()) {
					bean.setRemoteTargetAddress("localhost");
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		
		final Label lPortNum = new Label(grpRemoteTarget, SWT.NONE);
		lPortNum.setText("Port number:");
		lPortNum.setLayoutData(GridDataFactory.fillDefaults().create());
		
		txtPortNum = new Text(grpRemoteTarget, SWT.BORDER);
		// Filters keystrokes before the Modify binding sees them, so only digits reach the port
		// converter.
		txtPortNum.addVerifyListener(this::onPortTextBoxChange);
		txtPortNum.setLayoutData(GridDataFactory.fillDefaults().indent(5, 0).grab(false, false).create());
		
		// Registered while the control is built, ahead of the listeners in createControl. A port
		// change re-runs the range check.
		bean.addPropertyChangeListener("startGdbServer", e -> onStartGDBBackendChanged());
		bean.addPropertyChangeListener("remoteTargetPort", e -> validatePort());
		
		// Apply the initial enabled state
		onStartGDBBackendChanged();
	}
	
	/**
	 * Enables the remote target address and port inputs only when the GDB server is not started locally. When it is
	 * started locally, localhost and port 3333 are used as remote target.
	 */
	private void onStartGDBBackendChanged(){
		txtTargetAddress.setEnabled(!bean.getStartGdbServer());
		txtPortNum.setEnabled(!bean.getStartGdbServer());
		
		if (bean.getStartGdbServer()) {
			// Forces the fixed local endpoint while the fields are disabled, so the bean always
			// shows where the local server listens.
			bean.setRemoteTargetAddress("localhost");
			bean.setRemoteTargetPort(3333);
		}
	}
	
	/**
	 * On port number change, verify port number inputted value.
	 * 
	 * @param e changed value
	 */
	private void onPortTextBoxChange(VerifyEvent e) {
		String input = e.text;
		// Example: "8" passes, "a" is blocked, and "33a3" pasted at once is blocked as a whole.
		// Empty text from a deletion passes.
		if (input != null && !input.isEmpty() && !input.matches("\\d+")) {
			e.doit = false; // Block non-numeric input
		}
	}
	
	/**
	 * Validates entered port value matches valid port range.
	 */
	private void validatePort() {
		// Example: a cleared field converts to 0 and gets the error. 3333 gets OK. 70000 gets the
		// error.
		int port = bean.getRemoteTargetPort();
		if (port < 1 || port > 65535) {
			// Invalid port: 0 or > 65535
			bean.setValidationStatus("remoteTargetPort", INVALID_PORT_RANGE_ERROR);
		} else {
			// Valid port: clear the status
			bean.setValidationStatus("remoteTargetPort", Status.OK_STATUS);
		}
	}
	
	@Override
	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		super.activated(workingCopy);
		// Kept so the mode listener and onDeviceChanged can write into the configuration being
		// edited.
		this.workingCopy = workingCopy;
	}
	
	private void initDataBindings() {
		final DataBindingContext bindingContext = new DataBindingContext();
		
		// One strategy serves both directions. Example: typing " arm-none-eabi-gdb " leaves
		// "arm-none-eabi-gdb" in the bean.
		final UpdateValueStrategy<String, String> trimStringStrategy = new UpdateValueStrategy<String, String>();
		trimStringStrategy.setConverter(new Converter<String, String>(String.class, String.class) {
			@Override
			public String convert(String fromObject) {
				if (fromObject == null) { return null; }
				return fromObject.trim();
			}
		});
		
		bindingContext.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtGdbCommand),
				BeanProperties.<JLinkDebuggerTabBean, String>value("gdbCommand").observe(bean), trimStringStrategy, trimStringStrategy);
		
		bindingContext.bindValue(
				WidgetProperties.buttonSelection().observe(btnStartGdbServer),
				BeanProperties.value("startGdbServer").observe(bean));
		
		bindingContext.bindValue(
				ViewerProperties.singleSelection().observe(deviceCombo),
				BeanProperties.value("targetDevice").observe(bean));
		
		bindingContext.bindValue(
				ViewerProperties.singleSelection().observe(targetInterfaceCombo),
				BeanProperties.value("targetInterface").observe(bean));
		
		// Target Speed
		final SelectObservableValue<JLinkTargetSpeedSetting> targetSpeedSettingObservable = new SelectObservableValue<>(JLinkTargetSpeedSetting.class);
		targetSpeedSettingObservable.addOption(JLinkTargetSpeedSetting.AUTO_SELECTION, WidgetProperties.buttonSelection().observe(btnAutoSelection));
		targetSpeedSettingObservable.addOption(JLinkTargetSpeedSetting.ADAPTIVE_CLOCKING, WidgetProperties.buttonSelection().observe(btnAdaptiveClocking));
		targetSpeedSettingObservable.addOption(JLinkTargetSpeedSetting.FIXED, WidgetProperties.buttonSelection().observe(btnFixedSpeed));
		bindingContext.bindValue(
				targetSpeedSettingObservable,
				BeanProperties.value("targetSpeedSetting").observe(bean));
		
		// Target Connection
		final SelectObservableValue<JLinkTargetConnection> connectionObservable = new SelectObservableValue<>(JLinkTargetConnection.class);
		connectionObservable.addOption(JLinkTargetConnection.USB_AUTO, WidgetProperties.buttonSelection().observe(btnUsbAuto));
		connectionObservable.addOption(JLinkTargetConnection.USB_SN, WidgetProperties.buttonSelection().observe(btnUsbSerialNo));
		connectionObservable.addOption(JLinkTargetConnection.TCP_IP, WidgetProperties.buttonSelection().observe(btnTcpIp));
		bindingContext.bindValue(connectionObservable, BeanProperties.value("targetConnection").observe(bean));
		
		// Only the model-to-widget direction converts. Example: with USB_SN selected the serial
		// field is enabled and the TCP/IP field disabled.
		final UpdateValueStrategy<JLinkTargetConnection, Boolean> usbSnConnectionEnumToBoolean = new UpdateValueStrategy<>();
		usbSnConnectionEnumToBoolean.setConverter(new ConnectionEnumToBooleanConverter(JLinkTargetConnection.USB_SN));
		bindingContext.bindValue(
				WidgetProperties.enabled().observe(txtUsbSerialNo), 
				BeanProperties.<JLinkDebuggerTabBean, JLinkTargetConnection>value("targetConnection").observe(bean),
				null, usbSnConnectionEnumToBoolean);
		
		final UpdateValueStrategy<JLinkTargetConnection, Boolean> tcpIpConnectionEnumToBoolean = new UpdateValueStrategy<>();
		tcpIpConnectionEnumToBoolean.setConverter(new ConnectionEnumToBooleanConverter(JLinkTargetConnection.TCP_IP));
		bindingContext.bindValue(
				WidgetProperties.enabled().observe(txtTcpIp), 
				BeanProperties.<JLinkDebuggerTabBean, JLinkTargetConnection>value("targetConnection").observe(bean),
				null, tcpIpConnectionEnumToBoolean);
		
		// The speed combo is enabled only while FIXED is the selected speed setting.
		final UpdateValueStrategy<JLinkTargetSpeedSetting, Boolean> targetSpeedSettingEnumToBoolean = new UpdateValueStrategy<>();
		targetSpeedSettingEnumToBoolean.setConverter(new TargetSpeedToBooleanConverter());
		bindingContext.bindValue(
				WidgetProperties.enabled().observe(comboFixedSpeed), 
				BeanProperties.<JLinkDebuggerTabBean, JLinkTargetSpeedSetting>value("targetSpeedSetting").observe(bean),
				null, targetSpeedSettingEnumToBoolean);
		
		// The speed is held as an int in the bean and shown as decimal text in the combo.
		final UpdateValueStrategy<Integer, String> targetSpeedModelToTarget = new UpdateValueStrategy<>();
		targetSpeedModelToTarget.setConverter(new IntegerToStringConverter());
		
		final UpdateValueStrategy<String, Integer> targetSpeedTargetToModel = new UpdateValueStrategy<>();
		targetSpeedTargetToModel.setConverter(new StringToIntegerConverter());
		
		bindingContext.bindValue(
				WidgetProperties.text().observe(comboFixedSpeed),
				BeanProperties.<JLinkDebuggerTabBean, Integer>value("targetSpeed").observe(bean),
				targetSpeedTargetToModel, targetSpeedModelToTarget);
		
		bindingContext.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtUsbSerialNo),
				BeanProperties.value("targetConnectionUsbSn").observe(bean));
		
		bindingContext.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtTcpIp),
				BeanProperties.value("targetConnectionTcpIp").observe(bean));
		
		// Shows the bean's validation status for targetDevice as a decoration on the device combo.
		ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("targetDevice"), deviceCombo.getCombo());
		
		bindingContext.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtConfigScript),
				BeanProperties.value("scriptFile").observe(bean));
		
		// Connection mode
		final SelectObservableValue<Mode> modeObservableValue = new SelectObservableValue<>(Mode.class);
		// Maps the Run and Attach radios to the mode constant. Changes reach the mode listener
		// registered in createControl.
		modeObservableValue.addOption(Mode.RUN, WidgetProperties.buttonSelection().observe(btnRun));
		modeObservableValue.addOption(Mode.ATTACH, WidgetProperties.buttonSelection().observe(btnAttach));
		bindingContext.bindValue(modeObservableValue, BeanProperties.value("mode").observe(bean));
		
		bindingContext.bindValue(
				WidgetProperties.buttonSelection().observe(btnEnableLiveExpressions),
				BeanProperties.value("enableLiveExpressions").observe(bean));
		
		//Remote target 
		bindingContext.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtTargetAddress),
				BeanProperties.value("remoteTargetAddress").observe(bean));
		
		// The port is written back into the field as plain decimal text.
		final UpdateValueStrategy<Integer, String> modelToTargetStrategy = new UpdateValueStrategy<>();
		modelToTargetStrategy.setConverter(new Converter<Integer, String>(Integer.class, String.class) {
			@Override
			public String convert(Integer fromObject) {
				return Integer.toString(fromObject);
			}
		});
		
		final UpdateValueStrategy<String, Integer> targetToModelStrategy = new UpdateValueStrategy<>();
		targetToModelStrategy.setConverter(new Converter<String, Integer>(String.class, Integer.class) {
			@Override
			public Integer convert(String fromObject) {
				// An empty field becomes 0 instead of a parse error, so clearing the field shows
				// the range error from validatePort.
				if (fromObject == null || fromObject.isEmpty()) {
					return 0;
				}
				return Integer.parseInt(fromObject);
			}
		});
		
		bindingContext.bindValue(
				WidgetProperties.text(SWT.Modify).observe(txtPortNum), 
				BeanProperties.<JLinkDebuggerTabBean, Integer>value("remoteTargetPort").observe(bean), 
				targetToModelStrategy, modelToTargetStrategy);
		
		ValidationStatusDecoration.create(bean.getValidationStatusObservableValue("remoteTargetPort"), txtPortNum);
	}
	
	/**
	 * Re-derives the device-specific values. Each device change replaces any GDB command or port
	 * the user typed. A device that is not xPIC gets empty init commands, which clears ones left
	 * by an earlier xPIC device.
	 */
	private void onDeviceChanged() {
		bean.setGdbCommand(isXpicCPU() ? "xpic-gdb" : "arm-none-eabi-gdb");
		// An xPIC device uses port 3335; every other device uses 3333.
		bean.setRemoteTargetPort(isXpicCPU() ? 3335 : 3333);
		StringBuilder initCommands = new StringBuilder();
		if (isXpicCPU()) {
			initCommands
				.append(bean.getMode() == JLinkDebuggerTabBean.Mode.RUN ?
					String.format("monitor reset init%n") :
					String.format("monitor halt%n"));
		}
		if (workingCopy == null) { // This method can be called outside of the working context
			return;
		}
		// Written only once a working copy exists. The bean values above are updated even without
		// one.
		workingCopy.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", initCommands.toString());
		startupTab.initializeFrom(workingCopy);
	}

	private boolean isXpicCPU() {
		if (bean.getTargetDevice() == null) { return false; }
		// Example: "NETX90_APP_XPIC" lowercases to a name ending in "xpic" and yields true. A null
		// device yields false.
		return bean.getTargetDevice().getId().toLowerCase().endsWith("xpic");
	}

	private boolean validateGdbCommand() {
		// Checks the raw widget text, not the trimmed bean value.
		if (!txtGdbCommand.getText().isEmpty()) {
			return true;
		}
		
		setErrorMessage("GDB command must be specified.");
		setMessage(null);
		return false;
	}
	
	private boolean validateDevice() {
		// Checked only when the server is started locally. The message names the device combo.
		if (bean.getTargetDevice() != null) {
			return true;
		}
		
		setErrorMessage("Device name cannot be empty");
		setMessage(null);
		return false;
	}
	
	private boolean validateRemoteTarget() {
		// The host is checked before the port, so an empty host hides any port error.
		if (bean.getRemoteTargetAddress().isEmpty()) {
			setErrorMessage("Host name cannot be empty");
			setMessage(null);
			return false;
		}
		
		// Uses the same bounds as validatePort, but reports them through the dialog error message
		// rather than the field decoration.
		if (bean.getRemoteTargetPort() < 1 || bean.getRemoteTargetPort() > 65535) {
			setErrorMessage("Valid port number values range from 1 through 65535");
			setMessage(null);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The label is aligned to the start and centred vertically so it lines up with the combo
	 * beside it.
	 */
	private static Label createLabel(String text, Composite parent) {
		final Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		return label;
	}
	
	/**
	 * Parses the combo text as a decimal int. Example: "4000" becomes 4000.
	 */
	private class StringToIntegerConverter extends Converter<String, Integer> {
		public StringToIntegerConverter() {
			super(String.class, Integer.class);
		}
		
		@Override
		public Integer convert(String fromObject) {
			return Integer.parseInt(fromObject);
		}
	}
	
	private class IntegerToStringConverter extends Converter<Integer, String> {
		public IntegerToStringConverter() {
			super(Integer.class, String.class);
		}
		
		@Override
		public String convert(Integer fromObject) {
			return fromObject.toString();
		}
	}
	
	private class TargetSpeedToBooleanConverter extends Converter<JLinkTargetSpeedSetting, Boolean> {
		public TargetSpeedToBooleanConverter() {
			super(JLinkTargetSpeedSetting.class, Boolean.class);
		}
		
		@Override
		public Boolean convert(JLinkTargetSpeedSetting fromObject) {
			// Returns true only for FIXED. Any other setting, or null, gives false and disables
			// the fixed speed combo.
			if (fromObject == JLinkTargetSpeedSetting.FIXED) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private class ConnectionEnumToBooleanConverter extends Converter<JLinkTargetConnection, Boolean> {
		/**
		 * Each instance handles one text field and enables it only when the connection equals this
		 * value.
		 */
		private final JLinkTargetConnection enableWhen;
		
		public ConnectionEnumToBooleanConverter(JLinkTargetConnection enableWhen) {
			super(JLinkTargetConnection.class, Boolean.class);
			this.enableWhen = enableWhen;
		}
		
		@Override
		public Boolean convert(JLinkTargetConnection fromObject) {
			if (fromObject == enableWhen) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Labels any element by reading the named property through a POJO getter. A null value shows
	 * as an empty label.
	 */
	public class PojoPropertyLabelProvider extends LabelProvider {
		private final String propertyName;
		
		public PojoPropertyLabelProvider(String propertyName) {
			this.propertyName = propertyName;
		}
		
		@Override
		public String getText(Object element) {
			// PojoProperties reads the value through the element's getter without needing bean
			// change support.
			final Object value = PojoProperties.value(propertyName).getValue(element);
			return value != null ? value.toString() : "";
		}
	}
}
