/*
 * Builds a launch-configuration tab that edits GDB startup settings: initialization commands,
 * whether and from where to load the image and the symbols with hex offsets, and runtime options
 * such as vector table setup, a temporary breakpoint, extra run commands and resume. Widgets are
 * two-way bound to a StartupTabBean, and the bean's property-change listeners either refresh the
 * launch dialog at once or schedule a deferred update. initializeFrom copies configuration
 * attributes into the bean, and the bindings push them into the widgets. performApply copies the
 * bean back and derives the register init commands from the vector table setting. createControl
 * must run before initializeFrom, because initializeFrom touches widgets that only createControl
 * creates.
 */
package com.zalsania.netx.cdt.debug.ui.launching.tabs;

import com.zalsania.netx.cdt.debug.ui.launching.dialogs.GDBCommandsDialog;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.gdbjtag.ui.GDBJtagImages;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

@SuppressWarnings("deprecation")
public class StartupTab extends AbstractLaunchConfigurationTab {

	/**
	 * Receives the CoreException raised while reading attributes in initializeFrom; nothing else
	 * here logs.
	 */
	private final static Logger logger = Logger.getLogger(StartupTab.class.getName());

	/**
	 * Height of the initialization-commands box in text lines. PixelConverter turns it into pixels
	 * from the parent's font, so the box is about four lines tall.
	 */
	private static final int TEXT_COMMAND_BOX_HEIGHT = 4;
	
	/**
	 * Width in characters of the two hex offset fields, converted to pixels with the parent's font
	 * metrics.
	 */
	private static final int TEXT_HEX_ADDRESS_WIDTH = 22;
	
	/**
	 * Tooltip of the run commands option.
	 */
	public static final String RUN_COMMANDS_TOOLTIP = "Additional commands to be executed by GDB on startup.\r\n"
			+ "Example: set $sp=0xNNN.\r\nTo reach the GDB server the commands should be prefixed with 'monitor'.";

	/**
	 * Single model for every setting on the tab: widgets bind to it, initializeFrom fills it and
	 * performApply reads from it. Its setters raise the property changes that the listeners
	 * registered in createLoadGroup and createRunGroup react to.
	 */
	private final StartupTabBean bean = new StartupTabBean();

	/**
	 * Bean property: initCommands
	 */
	private Text initCommands;
	/**
	 * Bean property: loadExecutable
	 */
	private Button loadImage;
	/**
	 * Bean property: imageFileName
	 */
	private Text imageFileName;
	/**
	 * Workspace and file-system browse buttons for the image path. updateUseFileEnablement enables
	 * them only while image loading and the file radio are both selected.
	 */
	private Button imageFileBrowseWs;
	private Button imageFileBrowse;
	/**
	 * Bean property: imageOffset
	 */
	private Text imageOffset;
	/**
	 * Bean property: loadSymbols
	 */
	private Button loadSymbols;
	/**
	 * Bean property: symbolsFileName
	 */
	private Text symbolsFileName;
	/**
	 * Browse buttons for the symbols path, enabled under the same rule as the image ones but
	 * driven by loadSymbols and useFileForSymbols.
	 */
	private Button symbolsFileBrowseWs;
	private Button symbolsFileBrowse;
	/**
	 * Bean property: symbolsOffset
	 */
	private Text symbolsOffset;
	/**
	 * Bean property: useProjectBinaryForImage
	 */
	private Button useProjectBinaryForImage;
	/**
	 * Bean property: useFileForImage
	 */
	private Button useFileForImage;
	/**
	 * Bean property: useProjectBinaryForSymbols
	 */
	private Button useProjectBinaryForSymbols;
	/**
	 * Bean property: useFileForSymbols
	 */
	private Button useFileForSymbols;
	/**
	 * Each offset label is enabled and disabled together with its offset field by loadImageChanged
	 * or loadSymbolsChanged.
	 */
	private Label imageOffsetLabel;
	private Label symbolsOffsetLabel;
	/**
	 * Show the bare program name from the configuration beside each project-binary radio; only
	 * initializeFrom sets their text.
	 */
	private Label projBinaryLabel1;
	private Label projBinaryLabel2;
	/**
	 * Bean property: vectorTableOffsetAtEnable
	 */
	private Button setVectorTableOffsetAtButton;
	/**
	 * Bean property: vectorTableOffsetAtSymbol
	 */
	private Text setVectorTableOffsetAtText;
	/**
	 * Bean property: breakpointAtEnable
	 */
	private Button setStopAt;
	/**
	 * Bean property: breakpointAtSymbol
	 */
	private Text stopAt;
	/**
	 * Bean property: runCommandsEnable
	 */
	private Button runCommandsEnableButton;
	/**
	 * Opens the run-commands dialog. Its enabled state is bound to the runCommandsEnable bean
	 * property, and it has no bean property of its own.
	 */
	private Button runCommandsButton;
	/**
	 * Bound to resumeEnable; it has no widget listener of its own, so only the bean listener
	 * reacts to it.
	 */
	private Button resume;

	public StartupTab() {
	}

	@Override
	public String getName() {
		return "Startup";
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getStartupTabImage();
	}
	
	@Override
	public String getId() {
		return "com.zalsania.netx.cdt.debug.ui.startuptab";
	}

	@Override
	public void createControl(final Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		// Registered as the tab's control; getShell, used later by the browse and commands
		// dialogs, resolves through this control.
		setControl(comp);
		comp.setLayout(new GridLayout());
		
		createInitGroup(comp);
		createLoadGroup(comp);
		createRunGroup(comp);
		
		// Bindings must come after the three groups, since they observe widget fields that stay
		// null until those methods run.
		initDataBindings();
	}

	public void createInitGroup(final Composite parent) {
		// Converts the TEXT_COMMAND_BOX_HEIGHT line count into a pixel height using the parent's
		// font.
		final PixelConverter pc = new PixelConverter(parent);
		Group group = new Group(parent, SWT.NULL);
		group.setLayout(GridLayoutFactory.swtDefaults().create());
		group.setLayoutData(GridDataFactory.fillDefaults().create());
		group.setText("Initialization Commands");

		// Multi-line wrapping field whose text is bound two-way to the initCommands bean property.
		initCommands = new Text(group, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		initCommands.setToolTipText("Additional or alternate initialisation\n"
				+ "commands. To reach the GDB server, the\n" + "commands should be prefixed with 'monitor'.");
		// Grabs horizontal space only. The height hint keeps the box at about four lines, and the
		// vertical scrollbar handles longer input.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL)
				.hint(-1, pc.convertHeightInCharsToPixels(TEXT_COMMAND_BOX_HEIGHT)).applyTo(initCommands);

		// Schedules a deferred update on each edit instead of calling
		// updateLaunchConfigurationDialog directly, so each keystroke only requests a later
		// refresh.
		initCommands.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent evt) {
				scheduleUpdateJob();
			}
		});
	}

	private void createLoadGroup(final Composite parent) {

		final PixelConverter pc = new PixelConverter(parent);
		Group group = new Group(parent, SWT.NULL);
		// Four columns match the widest row below: a radio, the path field and the two browse
		// buttons.
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		group.setText("Load Image and Symbols");

		// Bound to the loadExecutable bean property, whose listener toggles the image controls and
		// refreshes the dialog.
		loadImage = new Button(group, SWT.CHECK);
		loadImage.setText("Load image");
		loadImage.setLayoutData(GridDataFactory.swtDefaults().span(4, 1).create());

		// The radio, path and offset rows sit in their own four-column composite, indented beneath
		// the check box.
		Composite comp = new Composite(group, SWT.NULL);
		comp.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Shared by all four radios. It refreshes the dialog, then recomputes whether the path
		// fields and browse buttons are usable, since that depends on which radio is now selected.
		SelectionListener radioButtonListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				updateLaunchConfigurationDialog();
				updateUseFileEnablement();
			}
		};

		useProjectBinaryForImage = new Button(comp, SWT.RADIO);
		useProjectBinaryForImage.setText("Use project binary:");
		useProjectBinaryForImage.setToolTipText("Use C/C++ application specified in the Main tab");
		useProjectBinaryForImage.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).indent(10, 0).create());
		useProjectBinaryForImage.addSelectionListener(radioButtonListener);

		// Empty until initializeFrom writes the program name into it; it fills the remaining three
		// columns of the row.
		projBinaryLabel1 = new Label(comp, SWT.NULL);
		projBinaryLabel1.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		useFileForImage = new Button(comp, SWT.RADIO);
		useFileForImage.setText("Use file:");
		useFileForImage.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).indent(10, 0).create());
		useFileForImage.addSelectionListener(radioButtonListener);

		imageFileName = new Text(comp, SWT.BORDER);
		imageFileName.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());

		imageFileBrowseWs = createPushButton(comp, "Workspace...", null);
		// Both browse handlers write into imageFileName. The text change reaches the bean through
		// the binding, and the bean's imageFileName listener then schedules an update.
		imageFileBrowseWs
				.addListener(SWT.Selection, evt -> browseWsButtonSelected("Select image file", imageFileName));
		imageFileBrowse = createPushButton(comp, "File System...", null);
		imageFileBrowse.addListener(SWT.Selection, evt -> browseButtonSelected("Select image file", imageFileName));

		imageOffsetLabel = new Label(comp, SWT.NULL);
		imageOffsetLabel.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).create());
		imageOffsetLabel.setText("Image offset (hex):");

		imageOffset = new Text(comp, SWT.BORDER);
		imageOffset.setLayoutData(GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(pc.convertWidthInCharsToPixels(TEXT_HEX_ADDRESS_WIDTH), SWT.DEFAULT).span(1, 1).create());
		// Accepts a keystroke only if its character is a decimal digit, a control character such
		// as backspace, or a to f in either case. Typing B lowers to b and passes, while x or g is
		// rejected, so a 0x prefix cannot be typed. The check looks at e.character only, not at
		// e.text.
		imageOffset.addVerifyListener((VerifyEvent e) -> {
			e.doit = (Character.isDigit(e.character) || Character.isISOControl(e.character)
					|| ("abcdef".contains(String.valueOf(e.character).toLowerCase())));
		});

		loadSymbols = new Button(group, SWT.CHECK);
		loadSymbols.setText("Load symbols");
		// The 10-pixel top indent separates the symbols section from the image rows above it.
		loadSymbols.setLayoutData(GridDataFactory.swtDefaults().span(4, 1).indent(0, 10).create());

		comp = new Composite(group, SWT.NULL);
		comp.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		useProjectBinaryForSymbols = new Button(comp, SWT.RADIO);
		useProjectBinaryForSymbols.setText("Use project binary:");
		useProjectBinaryForSymbols.setToolTipText("Use C/C++ application specified in the Main tab");
		useProjectBinaryForSymbols
				.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).indent(10, 0).create());
		useProjectBinaryForSymbols.addSelectionListener(radioButtonListener);

		projBinaryLabel2 = new Label(comp, SWT.NULL);
		projBinaryLabel2.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());

		useFileForSymbols = new Button(comp, SWT.RADIO);
		useFileForSymbols.setText("Use file:");
		useFileForSymbols.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).indent(10, 0).create());
		useFileForSymbols.addSelectionListener(radioButtonListener);

		symbolsFileName = new Text(comp, SWT.BORDER);
		symbolsFileName
				.setLayoutData(GridDataFactory.fillDefaults().span(1, 1).align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		symbolsFileBrowseWs = createPushButton(comp, "Workspace...", null);
		symbolsFileBrowseWs.addListener(SWT.Selection,
				e -> browseWsButtonSelected("Select symbols file", symbolsFileName));
		symbolsFileBrowse = createPushButton(comp, "File System...", null);
		symbolsFileBrowse.addListener(SWT.Selection, e -> browseButtonSelected("Select symbols file",
				symbolsFileName));
		
		symbolsOffsetLabel = new Label(comp, SWT.NULL);
		symbolsOffsetLabel.setLayoutData(GridDataFactory.swtDefaults().indent(10, 0).create());
		symbolsOffsetLabel.setText("Symbols offset (hex):");
		
		symbolsOffset = new Text(comp, SWT.BORDER);
		symbolsOffset.setLayoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(pc.convertWidthInCharsToPixels(TEXT_HEX_ADDRESS_WIDTH), SWT.DEFAULT).span(1, 1).create());
		// Same hex-character filter as imageOffset.
		symbolsOffset.addVerifyListener((VerifyEvent e) -> {
			e.doit = (Character.isDigit(e.character) || Character.isISOControl(e.character)
					|| ("abcdef".contains(String.valueOf(e.character).toLowerCase())));
		});

		// This field schedules an update from its own modify listener, in addition to the bean's
		// symbolsOffset listener registered below.
		symbolsOffset.addModifyListener(e -> scheduleUpdateJob());

		// Toggling a load check box changes enablement and refreshes the dialog at once. The
		// file-name and offset properties below only schedule a deferred update.
		bean.addPropertyChangeListener("loadExecutable", e -> {
			loadImageChanged();
			updateLaunchConfigurationDialog();
		});
		bean.addPropertyChangeListener("loadSymbols", e -> {
			loadSymbolsChanged();
			updateLaunchConfigurationDialog();
		});
		bean.addPropertyChangeListener("imageFileName", e -> scheduleUpdateJob());
		bean.addPropertyChangeListener("symbolsFileName", e -> scheduleUpdateJob());
		bean.addPropertyChangeListener("imageOffset", e -> scheduleUpdateJob());
		bean.addPropertyChangeListener("symbolsOffset", e -> scheduleUpdateJob());
	}

	private void createRunGroup(final Composite parent) {
		Group group = new Group(parent, SWT.NULL);
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		// Spans four columns of the parent, whose layout from createControl is a default
		// single-column GridLayout.
		group.setLayoutData(GridDataFactory.fillDefaults().span(4, 1).create());
		group.setText("Runtime Options");

		setVectorTableOffsetAtButton = new Button(group, SWT.CHECK);
		setVectorTableOffsetAtButton.setText("Set vector table offset at:");
		setVectorTableOffsetAtButton.setToolTipText(
				"Set the VTOR (Vector Table Offset Register) to the specified address or symbol (netX 90 only)");
		setVectorTableOffsetAtButton.setLayoutData(GridDataFactory.fillDefaults().create());
		// Enabled only while the check box beside it is selected, through the widget-to-widget
		// binding in initDataBindings.
		setVectorTableOffsetAtText = new Text(group, SWT.BORDER);
		setVectorTableOffsetAtText
				.setLayoutData(GridDataFactory.fillDefaults().hint(DPIUtil.scale(90), SWT.DEFAULT).grab(true, false).create());

		setStopAt = new Button(group, SWT.CHECK);
		setStopAt.setText("Set breakpoint at:");
		setStopAt.setToolTipText("Set a temporary breakpoint at the specified address or symbol\r\n"
				+ "(the generated command is 'tbreak <address_or_symbol>')");
		GridDataFactory.fillDefaults().applyTo(setStopAt);

		stopAt = new Text(group, SWT.BORDER);
		// Its enabled state is bound to breakpointAtEnable in initDataBindings, so it follows the
		// check box through the bean.
		GridDataFactory.fillDefaults().hint(DPIUtil.scale(90), SWT.DEFAULT).applyTo(stopAt);

		runCommandsEnableButton = new Button(group, SWT.CHECK);
		runCommandsEnableButton.setText("Run commands:");
		runCommandsEnableButton.setToolTipText(RUN_COMMANDS_TOOLTIP);
		GridDataFactory.fillDefaults().applyTo(runCommandsEnableButton);

		runCommandsButton = new Button(group, SWT.PUSH);
		runCommandsButton.setText("GDB Commands...");
		runCommandsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Opens the dialog with the bean's current commands. A null value leaves the bean
				// unchanged; any other value is trimmed and stored.
				GDBCommandsDialog dialog = new GDBCommandsDialog(getShell(), "GDB Commands",
						bean.getRunCommands());
				dialog.open();
				if (dialog.getValue() != null) {
					bean.setRunCommands(dialog.getValue().trim());
					// runCommands has no bean listener and no bound widget, so the update has to
					// be scheduled here.
					scheduleUpdateJob();
				}
			}
		});

		resume = new Button(group, SWT.CHECK);
		resume.setText("Resume");
		resume.setToolTipText("Resume execution from the point where the target was halted\r\n"
				+ "(execute gdb 'continue' command)");
		GridDataFactory.fillDefaults().applyTo(resume);

		// Check-box properties refresh the dialog at once, and the symbol text properties schedule
		// a deferred update. runCommands has no listener here.
		bean.addPropertyChangeListener("vectorTableOffsetAtEnable", e -> updateLaunchConfigurationDialog());
		bean.addPropertyChangeListener("vectorTableOffsetAtSymbol", e -> scheduleUpdateJob());
		bean.addPropertyChangeListener("breakpointAtEnable", e -> updateLaunchConfigurationDialog());
		bean.addPropertyChangeListener("breakpointAtSymbol", e -> scheduleUpdateJob());
		bean.addPropertyChangeListener("runCommandsEnable", e -> updateLaunchConfigurationDialog());
		bean.addPropertyChangeListener("resumeEnable", e -> updateLaunchConfigurationDialog());
	}

	/**
	 * Enables the image radios and offset controls from the load check box. The path field and
	 * browse buttons also depend on the radio choice, so that part is left to
	 * updateUseFileEnablement.
	 */
	private void loadImageChanged() {
		boolean enabled = loadImage.getSelection();
		useProjectBinaryForImage.setEnabled(enabled);
		useFileForImage.setEnabled(enabled);
		imageOffset.setEnabled(enabled);
		imageOffsetLabel.setEnabled(enabled);
		updateUseFileEnablement();
	}

	/**
	 * Mirror of loadImageChanged for the symbols section, driven by the loadSymbols check box.
	 */
	private void loadSymbolsChanged() {
		boolean enabled = loadSymbols.getSelection();
		useProjectBinaryForSymbols.setEnabled(enabled);
		useFileForSymbols.setEnabled(enabled);
		symbolsOffset.setEnabled(enabled);
		symbolsOffsetLabel.setEnabled(enabled);
		updateUseFileEnablement();
	}

	/**
	 * A path field and its browse buttons are usable only when loading is on and the file radio is
	 * selected. For example, load image checked with the project-binary radio selected leaves
	 * imageFileName disabled. Both sections are recomputed on every call, whichever one changed.
	 */
	private void updateUseFileEnablement() {
		boolean enabled = loadImage.getSelection() && useFileForImage.getSelection();
		imageFileName.setEnabled(enabled);
		imageFileBrowseWs.setEnabled(enabled);
		imageFileBrowse.setEnabled(enabled);
		enabled = loadSymbols.getSelection() && useFileForSymbols.getSelection();
		symbolsFileName.setEnabled(enabled);
		symbolsFileBrowseWs.setEnabled(enabled);
		symbolsFileBrowse.setEnabled(enabled);
	}

	/**
	 * Opens a native file dialog whose start folder comes from the current text. On Windows,
	 * C:\fw\app.bin gives the filter path C:\fw. Text without a platform separator leaves the
	 * dialog's default folder. Cancelling returns null and leaves the text untouched.
	 */
	private void browseButtonSelected(final String title, final Text text) {
		FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
		dialog.setText(title);
		String str = text.getText().trim();
		int lastSeparatorIndex = str.lastIndexOf(File.separator);
		if (lastSeparatorIndex != -1) {
			dialog.setFilterPath(str.substring(0, lastSeparatorIndex));
		}
		str = dialog.open();
		if (str != null) {
			text.setText(str);
		}
	}

	/**
	 * Lets the user pick a workspace resource and stores it as a workspace_loc variable
	 * expression, which is resolved when the launch runs. Picking /proj/Debug/app.elf yields
	 * ${workspace_loc:/proj/Debug/app.elf} where the OS separator is a slash.
	 */
	private void browseWsButtonSelected(final String title, final Text text) {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
				new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage("Select a workspace resource");
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));

		if (dialog.open() == Window.OK) {
			IResource resource = (IResource) dialog.getFirstResult();
			// Uses the workspace-relative full path rather than a file-system location, so the
			// stored expression stays tied to the workspace.
			String arg = resource.getFullPath().toOSString();
			// get variables manager
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			// generate the workspace path with the var
			String fileLoc = manager.generateVariableExpression("workspace_loc", arg); //$NON-NLS-1$
			// Setting the text fires the modify event that the binding forwards to the bean.
			text.setText(fileLoc);
		}
	}

	@Override
	public void setDefaults(final ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", ""); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", true);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", true);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", ""); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", ""); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", true);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", ""); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", ""); //$NON-NLS-1$
		config.setAttribute("com.zalsania.netx.cdt.debug.core.setVectorTableOffsetAt", true);
		config.setAttribute("com.zalsania.netx.cdt.debug.core.vectorTableOffsetAt", "&__Vectors");
		// Generate default init commands for the init registers attribute.
		StringBuilder initRegistersCommands = new StringBuilder();
		// Produces set $sp = *(int*)&__Vectors and set $pc = *((int*)&__Vectors+1), which read the
		// first and second int entries of the table, then the store into the fixed address. %n
		// inserts the platform line separator, and this is the same text performApply builds when
		// the feature is enabled.
		String setVTORSymbol = "&__Vectors";
		// Generate the commands that set the sp and the pc from the vector
		// table and point the VTOR register to it.
		initRegistersCommands.append(String.format("set $sp = *(int*)%s%n", setVTORSymbol));
		initRegistersCommands.append(String.format("set $pc = *((int*)%s+1)%n", setVTORSymbol));
		initRegistersCommands.append(String.format("set {int}0xE000ED08 = %s%n", setVTORSymbol));
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initRegisters", initRegistersCommands.toString());
		// stopAt is prefilled with main, but the breakpoint stays off until the check box is
		// selected.
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", "main"); //$NON-NLS-1$

		config.setAttribute("com.zalsania.netx.cdt.debug.core.setRunCommandEnable", false);
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", ""); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", true);
	}

	@Override
	public void initializeFrom(final ILaunchConfiguration config) {
		try {
			bean.setInitCommands(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", "")); //$NON-NLS-1$
			bean.setLoadExecutable(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", true));
			bean.setUseProjectBinaryForImage(
					config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage", true));
			bean.setUseFileForImage(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", false));
			bean.setImageFileName(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", "")); //$NON-NLS-1$
			bean.setImageOffset(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", "")); //$NON-NLS-1$
			bean.setLoadSymbols(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", true));
			bean.setUseProjectBinaryForSymbols(
					config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols", true));
			bean.setUseFileForSymbols(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", false));
			bean.setSymbolsFileName(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", "")); //$NON-NLS-1$
			bean.setSymbolsOffset(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", "")); //$NON-NLS-1$
			bean.setVectorTableOffsetAtEnable(
					config.getAttribute("com.zalsania.netx.cdt.debug.core.setVectorTableOffsetAt", true));
			bean.setVectorTableOffsetAtSymbol(config.getAttribute("com.zalsania.netx.cdt.debug.core.vectorTableOffsetAt",
					"&__Vectors"));
			bean.setBreakpointAtEnable(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", false));
			bean.setBreakpointAtSymbol(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", "")); //$NON-NLS-1$
			bean.setRunCommandsEnable(config.getAttribute("com.zalsania.netx.cdt.debug.core.setRunCommandEnable", false));
			bean.setRunCommands(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", ""));
			bean.setResumeEnable(config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", true));

			// Strips any directory part for the label, cutting at a backslash and then at a slash,
			// so mixed paths work: Debug\sub/app.elf becomes sub/app.elf and then app.elf. A null
			// name leaves both labels as they were.
			String programName = CDebugUtils.getProgramName(config);
			if (programName != null) {
				int lastSlash = programName.lastIndexOf('\\');
				if (lastSlash >= 0) {
					programName = programName.substring(lastSlash + 1);
				}
				lastSlash = programName.lastIndexOf('/');
				if (lastSlash >= 0) {
					programName = programName.substring(lastSlash + 1);
				}
				projBinaryLabel1.setText(programName);
				projBinaryLabel2.setText(programName);
			}

			// Run explicitly so that enablement matches the loaded values even when a bean setter
			// raised no change event.
			loadImageChanged();
			loadSymbolsChanged();
			updateUseFileEnablement();
		} catch (CoreException ce) {
			logger.log(Level.SEVERE, "Error reading configuration", ce);
		}
	}

	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy config) {
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initCommands", bean.getInitCommands());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadImage", bean.getLoadExecutable());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForImage",
				bean.getUseProjectBinaryForImage());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForImage", bean.getUseFileForImage());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageFileName", bean.getImageFileName());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.imageOffset", bean.getImageOffset());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.loadSymbols", bean.getLoadSymbols());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useProjBinaryForSymbols",
				bean.getUseProjectBinaryForSymbols());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useFileForSymbols", bean.getUseFileForSymbols());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsFileName", bean.getSymbolsFileName());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.symbolsOffset", bean.getSymbolsOffset());
		config.setAttribute("com.zalsania.netx.cdt.debug.core.setVectorTableOffsetAt",
				bean.getVectorTableOffsetAtEnable());
		config.setAttribute("com.zalsania.netx.cdt.debug.core.vectorTableOffsetAt",
				bean.getVectorTableOffsetAtSymbol());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setStopAt", bean.getBreakpointAtEnable());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.stopAt", bean.getBreakpointAtSymbol());
		config.setAttribute("com.zalsania.netx.cdt.debug.core.setRunCommandEnable", bean.getRunCommandsEnable());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.runCommands", bean.getRunCommands());
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.setResume", bean.getResumeEnable());

		// Generate the init commands that implement the vector table offset
		// setting.
		StringBuilder initRegistersCommands = new StringBuilder();
		// When the option is disabled, initRegisters is written as an empty string, replacing any
		// earlier value. When it is enabled, the symbol text is inserted verbatim into the three
		// commands; with &__Vectors the result equals the one from setDefaults.
		if (bean.getVectorTableOffsetAtEnable()) {
			String setVTORSymbol = bean.getVectorTableOffsetAtSymbol();
			// Generate the commands that set the sp and the pc from the
			// vector table and point the VTOR register to it.
			initRegistersCommands.append(String.format("set $sp = *(int*)%s%n", setVTORSymbol));
			initRegistersCommands.append(String.format("set $pc = *((int*)%s+1)%n", setVTORSymbol));
			initRegistersCommands.append(String.format("set {int}0xE000ED08 = %s%n", setVTORSymbol));
		}
		config.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.initRegisters", initRegistersCommands.toString());
	}

	@SuppressWarnings("unchecked")
	private void initDataBindings() {
		DataBindingContext dbc = new DataBindingContext();
		//
		IObservableValue<String> observeText_initCommandsObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(initCommands);
		IObservableValue<String> initCommandsBeanObserveValue = BeanProperties.<StartupTabBean, String>value("initCommands")
				.observe(bean);
		// In every bindValue call below the widget is the target and the bean the model; that
		// order decides which side the initial update reads from.
		dbc.bindValue(observeText_initCommandsObserveWidget, initCommandsBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_loadSymbolsObserveWidget = WidgetProperties
				.buttonSelection()
				.observe(loadSymbols);
		IObservableValue<Boolean> loadSymbolsBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("loadSymbols")
				.observe(bean);
		dbc.bindValue(observeSelection_loadSymbolsObserveWidget, loadSymbolsBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_useProjectBinaryForSymbolsObserveWidget = WidgetProperties
				.buttonSelection().observe(useProjectBinaryForSymbols);
		IObservableValue<Boolean> useProjectBinaryForSymbolsBeanObserveValue = BeanProperties
				.<StartupTabBean, Boolean>value("useProjectBinaryForSymbols").observe(bean);
		dbc.bindValue(observeSelection_useProjectBinaryForSymbolsObserveWidget, useProjectBinaryForSymbolsBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_useFileForSymbolsObserveWidget = WidgetProperties
				.buttonSelection()
				.observe(useFileForSymbols);
		IObservableValue<Boolean> useFileForSymbolsBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("useFileForSymbols")
				.observe(bean);
		dbc.bindValue(observeSelection_useFileForSymbolsObserveWidget, useFileForSymbolsBeanObserveValue);
		//
		IObservableValue<String> observeText_symbolsFileNameObserveWidget = WidgetProperties
				.text(SWT.Modify)
				.observe(symbolsFileName);
		IObservableValue<String> symbolsFileNameBeanObserveValue = BeanProperties.<StartupTabBean, String>value("symbolsFileName")
				.observe(bean);
		dbc.bindValue(observeText_symbolsFileNameObserveWidget, symbolsFileNameBeanObserveValue);
		//
		IObservableValue<String> observeText_symbolsOffsetObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(symbolsOffset);
		IObservableValue<String> symbolsOffsetBeanObserveValue = BeanProperties.<StartupTabBean, String>value("symbolsOffset")
				.observe(bean);
		dbc.bindValue(observeText_symbolsOffsetObserveWidget, symbolsOffsetBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_loadImageObserveWidget = WidgetProperties
				.buttonSelection()
				.observe(loadImage);
		IObservableValue<Boolean> loadExecutableBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("loadExecutable").observe(bean);
		// The loadImage check box maps to the loadExecutable property, whose name differs from the
		// widget's.
		dbc.bindValue(observeSelection_loadImageObserveWidget, loadExecutableBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_useProjectBinaryForImageObserveWidget = WidgetProperties
				.buttonSelection()
				.observe(useProjectBinaryForImage);
		IObservableValue<Boolean> useProjectBinaryForImageBeanObserveValue = BeanProperties
				.<StartupTabBean, Boolean>value("useProjectBinaryForImage")
				.observe(bean);
		dbc.bindValue(observeSelection_useProjectBinaryForImageObserveWidget, useProjectBinaryForImageBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_useFileForImageObserveWidget = WidgetProperties
				.buttonSelection().observe(useFileForImage);
		IObservableValue<Boolean> useFileForImageBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("useFileForImage")
				.observe(bean);
		dbc.bindValue(observeSelection_useFileForImageObserveWidget, useFileForImageBeanObserveValue);
		//
		IObservableValue<String> observeText_imageFileNameObserveWidget = WidgetProperties.text(SWT.Modify).observe(imageFileName);
		IObservableValue<String> imageFileNameBeanObserveValue = BeanProperties.<StartupTabBean, String>value("imageFileName").observe(bean);
		dbc.bindValue(observeText_imageFileNameObserveWidget, imageFileNameBeanObserveValue);
		//
		IObservableValue<String> observeText_imageOffsetObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(imageOffset);
		IObservableValue<String> imageOffsetBeanObserveValue = BeanProperties.<StartupTabBean, String>value("imageOffset")
				.observe(bean);
		dbc.bindValue(observeText_imageOffsetObserveWidget, imageOffsetBeanObserveValue);
		//
		IObservableValue<String> observeText_setVectorTableOffsetAtTextObserveWidget = WidgetProperties
				.text(SWT.Modify)
				.observe(setVectorTableOffsetAtText);
		IObservableValue<String> vectorTableOffsetAtSymbolBeanObserveValue = BeanProperties.<StartupTabBean, String>value("vectorTableOffsetAtSymbol").observe(bean);
		dbc.bindValue(observeText_setVectorTableOffsetAtTextObserveWidget, vectorTableOffsetAtSymbolBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_setVectorTableOffsetAtButtonObserveWidget = WidgetProperties
				.buttonSelection()
				.observe(setVectorTableOffsetAtButton);
		IObservableValue<Boolean> vectorTableOffsetAtEnableBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("vectorTableOffsetAtEnable").observe(bean);
		dbc.bindValue(observeSelection_setVectorTableOffsetAtButtonObserveWidget, vectorTableOffsetAtEnableBeanObserveValue);
		//
		IObservableValue<Boolean> observeEnableSetVectorTableOffsetAtText = WidgetProperties.enabled().observe(setVectorTableOffsetAtText);
		dbc.bindValue(observeEnableSetVectorTableOffsetAtText, observeSelection_setVectorTableOffsetAtButtonObserveWidget);
		//
		IObservableValue<String> observeText_stopAtObserveWidget = WidgetProperties.text(SWT.Modify).observe(stopAt);
		IObservableValue<String> breakpointAtSymbolBeanObserveValue = BeanProperties.<StartupTabBean, String>value("breakpointAtSymbol").observe(bean);
		dbc.bindValue(observeText_stopAtObserveWidget, breakpointAtSymbolBeanObserveValue);
		//
		IObservableValue<Boolean> observeSelection_setStopAtObserveWidget = WidgetProperties.buttonSelection().observe(setStopAt);
		IObservableValue<Boolean> breakpointAtEnableBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("breakpointAtEnable").observe(bean);
		dbc.bindValue(observeSelection_setStopAtObserveWidget, breakpointAtEnableBeanObserveValue);
		//
		IObservableValue<Boolean> observeEnableStopAt = WidgetProperties.enabled().observe(stopAt);
		// A second observable of breakpointAtEnable drives the stopAt field's enabled state, so
		// the field follows the bean as well as the check box.
		dbc.bindValue(observeEnableStopAt, BeanProperties.<StartupTabBean, Boolean>value("breakpointAtEnable").observe(bean));
		//
		IObservableValue<Boolean> observeSelection_runCommandsEnableButtonObserveWidget = WidgetProperties
				.buttonSelection()
				.observe(runCommandsEnableButton);
		IObservableValue<Boolean> runCommandsEnableBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("runCommandsEnable").observe(bean);
		dbc.bindValue(observeSelection_runCommandsEnableButtonObserveWidget, runCommandsEnableBeanObserveValue);
		//
		IObservableValue<Boolean> observeEnableRunCommandsButton = WidgetProperties.enabled().observe(runCommandsButton);
		// A separate observable of runCommandsEnable drives the commands button's enabled state,
		// so the button is usable only while the check box is set.
		dbc.bindValue(observeEnableRunCommandsButton, BeanProperties.<StartupTabBean, Boolean>value("runCommandsEnable").observe(bean));
		//
		IObservableValue<Boolean> observeSelection_resumeObserveWidget = WidgetProperties.buttonSelection()
				.observe(resume);
		IObservableValue<Boolean> resumeEnableBeanObserveValue = BeanProperties.<StartupTabBean, Boolean>value("resumeEnable")
				.observe(bean);
		// Last binding; the resume check box carries no enablement rules and only round-trips
		// through resumeEnable.
		dbc.bindValue(observeSelection_resumeObserveWidget, resumeEnableBeanObserveValue);
	}
}
