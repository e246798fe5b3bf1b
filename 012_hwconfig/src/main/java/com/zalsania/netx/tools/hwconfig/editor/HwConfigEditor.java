/*
 * Implements an Eclipse editor for a hardware configuration file that shows a pin assignment view.
 * Opening the editor first compares the tool version recorded in the file with the installed
 * tool's version. On a match, it builds a Pinning from the tool's peripherals, loads the editor
 * state through the persister, and later wires the BGA grid, the pin options tree and their
 * handlers around one controller. On a mismatch or a load failure, no state is kept, an empty
 * placeholder is shown, and the prompt or error runs once the part opens; the editor then closes
 * itself. Saving goes through the file tracker, while this class exposes save and reload methods
 * that work on the persister and the shared state.
 */
package com.zalsania.netx.tools.hwconfig.editor;

import com.zalsania.netx.cdt.shared.editors.filetracker.FileTrackerFactory;
import com.zalsania.netx.cdt.shared.editors.filetracker.IFileTracker;
import com.zalsania.netx.cdt.shared.editors.filetracker.ITrackingEditor;
import com.zalsania.netx.cdt.shared.resource.ResourceUtil;
import com.zalsania.netx.cdt.shared.utils.ui.ProjectExplorerUtil;
import com.zalsania.netx.cdt.shared.utils.ui.UIHelper;
import com.zalsania.netx.tools.hwconfig.HwConfigPlugin;
import com.zalsania.netx.tools.hwconfig.builder.UpdateHwConfigOperation;
import com.zalsania.netx.tools.hwconfig.editor.menu.BGAGridMenuHandler;
import com.zalsania.netx.tools.hwconfig.editor.menu.PinOptionsTreeMenuHandler;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.BGACellTooltip;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.BGAGrid;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.OptionsDragAndDropHandler;
import com.zalsania.netx.tools.hwconfig.editor.pinAssignment.OptionsSelectionListener;
import com.zalsania.netx.tools.hwconfig.editor.pinOptionsTree.PinOptionsTree;
import com.zalsania.netx.tools.hwconfig.model.peripherals.Peripherals;
import com.zalsania.netx.tools.hwconfig.model.peripherals.PeripheralsMapper;
import com.zalsania.netx.tools.hwconfig.model.pinning.Pinning;
import com.zalsania.netx.tools.hwconfig.tool.ChipType;
import com.zalsania.netx.tools.hwconfig.tool.HwConfigToolException;
import com.zalsania.netx.tools.hwconfig.tool.IHwConfigTool;
import com.zalsania.netx.tools.hwconfig.tool.TargetBoard;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor part whose behaviour depends on whether editorState was loaded in init; a null state
 * selects the placeholder UI and the deferred error or update paths.
 */
public class HwConfigEditor extends EditorPart implements ITrackingEditor {

	private static final Logger logger = Logger.getLogger(HwConfigEditor.class.getName());

	/**
	 * Shown when loading fails; a persister failure has its own message appended as the reason.
	 */
	private static final String LOAD_ERROR_MESSAGE = "The configuration is invalid or was created with an unsupported version of"
			+ " the Hardware Configuration Editor and cannot be loaded. Please create a new configuration from\n"
			+ "'File > New > netX 90 Hardware Configuration'";

	/**
	 * A single instance is kept so it can be detached from one state and attached to another; any
	 * change in the three observed collections sets the dirty flag to true.
	 */
	private final IChangeListener listener = e -> setDirty(true);

	/**
	 * Stays null unless the file version matched and loading succeeded.
	 */
	private HwConfigEditorState editorState;
	/**
	 * The controller and the persister are both built from the same Pinning instance in
	 * loadHwConfig.
	 */
	private HwConfigEditorController controller;
	private HwConfigEditorPersister persister;

	/**
	 * Created in init and supplies the File every load, save and path lookup uses.
	 */
	private IFileTracker fileTracker;
	private boolean dirty;

	private FormToolkit formToolkit;
	private BGAGrid bgaGrid;
	private Composite emptyComposite;
	/**
	 * Set only on the failure or update paths, where work waits until the part is opened.
	 */
	private PartListener partListener;

	/**
	 * Footer widgets; the link and the path label are positioned by hand in updateFooterContents,
	 * not by the grid layout.
	 */
	private Composite footer;
	private Composite overlaysPathContainer;
	private CLabel overlaysPath;
	private Link overlaysLink;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Site and input are set before the tracker is created from this editor, and loading runs
		// after the tracker starts, because loading reads the tracked file.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		fileTracker = FileTrackerFactory.createFileTracker(this);
		fileTracker.start();
		// Runs before createPartControl, so the outcome decides which UI is built.
		loadHwConfig();
	}

	@Override
	public void dispose() {
		// Each field is null-checked because init can fail early and partListener exists only on
		// the error or update paths.
		if (partListener != null) {
			partListener.dispose();
		}
		if (fileTracker != null) {
			fileTracker.stop();
		}
		if (formToolkit != null) {
			formToolkit.dispose();
		}
		super.dispose();
	}

	private void loadHwConfig() throws PartInitException {
		try {
			// A null version read from the file fails equals below and is handled as an outdated
			// configuration.
			String hwcToolVersion = HwConfigPlugin.getDefault().getHwConfigToolVersion(fileTracker.getTrackedFile());
			String toolVersion = HwConfigPlugin.getDefault().getHwConfigTool().getVersion();
			if (toolVersion.equals(hwcToolVersion)) {
				Pinning pinning = loadPinning();
				controller = new HwConfigEditorController(pinning);
				persister = new HwConfigEditorPersister(pinning);
				editorState = loadEditorState();
				// Listeners are attached only after loading, so reading the file does not mark the
				// editor dirty.
				editorState.assignedPinOptions().addChangeListener(listener);
				editorState.assignedMmioOptions().addChangeListener(listener);
				editorState.optionProperties().addChangeListener(listener);
			} else { // hardware configuration needs to be updated
				// The tool's update runs on the tracked file first; a HwConfigToolException from
				// it falls into the generic catch and shows the load error instead of the update
				// prompt.
				doFakeUpdateHwConfig(fileTracker.getTrackedFile());
				handleHwConfigUpdate();
			}
		} catch (HwConfigEditorPersisterException e) {
			logger.log(Level.INFO, "Failed to load hardware configuration", e);
			String message = LOAD_ERROR_MESSAGE + "\n\nReason:\n" + e.getMessage();
			handleLoadHwConfigFailed(message);
		} catch (PartInitException e) {
			throw e;
		} catch (Exception e) {
			logger.log(Level.INFO, "Failed to load hardware configuration", e);
			handleLoadHwConfigFailed(LOAD_ERROR_MESSAGE);
		}
	}

	private Pinning loadPinning() throws PartInitException {
		try {
			// Chip type and board come from the tracked file, and the tool's peripherals for them,
			// plus the overlay directory, are mapped into a fresh Pinning.
			ChipType chipType = HwConfigPlugin.getDefault().getHwConfigChipType(fileTracker.getTrackedFile());
			TargetBoard board = HwConfigPlugin.getDefault().getHwConfigTargetBoard(fileTracker.getTrackedFile());
			IHwConfigTool tool = HwConfigPlugin.getDefault().getHwConfigTool();
			Peripherals peripherals = tool.getPeripherals(chipType, board, getOverlayFilesDirectory());
			return new PeripheralsMapper(peripherals).mapTo(new Pinning());
		} catch (HwConfigToolException e) {
			throw new PartInitException("Failed to load pinning", e);
		} catch (RuntimeException e) {
			HwConfigPlugin.showErrorDialog(getSite().getShell(), "Failed to load pinning", e);
			throw new PartInitException("Failed to load pinning", e);
		}
	}

	private HwConfigEditorState loadEditorState() throws Exception {
		return persister.load(fileTracker.getTrackedFile());
	}

	private void doFakeUpdateHwConfig(File input) throws HwConfigToolException {
		HwConfigPlugin.getDefault().getHwConfigTool().updateHwConfig(input);
	}

	private void handleHwConfigUpdate() {
		// On the update path no state has been loaded, so the update waits for
		// PartListener.partOpened, when the editor is open.
		if (editorState == null) {
			partListener = new PartListener(this) {
				@Override
				protected void partOpened() {
					updateHwConfigAndReopenEditor();
				}
			};
		} else {
			updateHwConfigAndReopenEditor();
		}
	}

	/**
	 * Returns the chosen target file, or null when the user declines, cancels the save dialog, or
	 * a failure happens before a target is chosen.
	 */
	private File updateHwConfig() {
		File updatedHwcTemp = null;
		File updatedHwc = null;
		try {
			if (promptUpdateHwConfig()) {
				// The tool writes the updated configuration into this temporary file, which is
				// copied to the chosen location and deleted in the finally block on every path.
				updatedHwcTemp = File.createTempFile("hwconfig_updated_", ".xml");
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getSite().getShell());
				// Runs forked and cancelable inside a progress dialog; a failure in the operation
				// arrives wrapped in InvocationTargetException.
				progressDialog.run(true, true, new UpdateHwConfigOperation(fileTracker.getTrackedFile(), updatedHwcTemp));
				updatedHwc = showSaveAsDialog();
				if (updatedHwc != null) {
					FileUtils.copyFile(updatedHwcTemp, updatedHwc);
					// if the original config was inside the workspace,
					// we refresh and select the updated file
					if (isInternalFile()) {
						IFile file = ResourceUtil.getFile(updatedHwc);
						// Markers of this type are removed only when the updated content overwrote
						// the file that is being tracked; paths are compared with File.equals.
						if (fileTracker.getTrackedFile().equals(updatedHwc)) {
							file.deleteMarkers("com.zalsania.netx.tools.hwconfig.build.warning", false, IResource.DEPTH_ONE);
						}
						// The copy was made with plain file IO, so the workspace is refreshed
						// before the file is revealed in the project explorer.
						file.refreshLocal(IResource.DEPTH_ONE, null);
						ProjectExplorerUtil.selectAndReveal(file);
					}
				}
			}
		} catch (InvocationTargetException ex) {
			// The wrapped cause is logged, while the dialog receives the wrapper.
			logger.log(Level.SEVERE, "Failed to update hardware configuration", ex.getCause());
			HwConfigPlugin.showErrorDialog(getSite().getShell(), "An error occurred while updating the configuration.", ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Failed to update hardware configuration", ex);
			HwConfigPlugin.showErrorDialog(getSite().getShell(), "An error occurred while updating the configuration.", ex);
		} finally {
			if (updatedHwcTemp != null) {
				updatedHwcTemp.delete();
			}
		}
		return updatedHwc;
	}

	private boolean promptUpdateHwConfig() {
		String title = "Hardware Configuration Update";
		String message = "The configuration could not be loaded because it was created with an earlier version of the"
				+ " Hardware Configuration Editor and needs to be updated.\n\r"
				+ "Would you like to update it?";
		MessageDialog dialog = new MessageDialog(getSite().getShell(), title, null, message,
				MessageDialog.QUESTION, new String[] { "Yes", "No" }, 0);
		// Only button index 0 ("Yes") confirms; closing the dialog returns a different value and
		// counts as No.
		if (dialog.open() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * If the original configuration file is inside the workspace:
	 * Show SaveAsDialog to choose a new filename for the updated configuration.
	 * Otherwise:
	 * Show save FileDialog to choose a new filename for the updated configuration.
	 *
	 * @return A file handle if the user selected a file, <code>null</code> if the user cancelled the dialog.
	 */
	private File showSaveAsDialog() {
		if (isInternalFile()) { // File is an IFile
			SaveAsDialog saveAsDialog = new SaveAsDialog(getSite().getShell());
			// The cast matches the FileEditorInput check in isInternalFile.
			saveAsDialog.setOriginalFile(((FileEditorInput) getEditorInput()).getFile());
			saveAsDialog.create();
			saveAsDialog.setTitle("Hardware Config");
			saveAsDialog.setMessage("Choose a location for the updated hardware config file");
			if (saveAsDialog.open() == Window.OK) {
				// The workspace-relative path picked in the dialog is turned into a file system
				// File so FileUtils can copy to it.
				return ResourcesPlugin.getWorkspace().getRoot().getFile(saveAsDialog.getResult()).getLocation().toFile();
			}
		} else { // File is no IFile
			FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
			dialog.setText("Choose location for the updated hardware config file");
			dialog.setFileName(getEditorInput().getName());
			dialog.setFilterExtensions(new String[]{"*.xml"});
			// The dialog starts in the directory of the tracked file and suggests the current
			// input name.
			dialog.setFilterPath(fileTracker.getTrackedFile().getParent());
			String path = dialog.open();
			if (path != null) {
				return new File(path);
			}
		}
		return null;
	}

	private void handleLoadHwConfigFailed(final String message) {
		// Follows the same deferral as handleHwConfigUpdate: with no state loaded, the error
		// dialog waits until the part opens.
		if (editorState == null) {
			partListener = new PartListener(this) {
				@Override
				protected void partOpened() {
					showLoadFailedErrorAndCloseEditor("Load Failed", message);
				}
			};
		} else {
			showLoadFailedErrorAndCloseEditor("Load Failed", message);
		}
	}

	private void updateHwConfigAndReopenEditor() {
		// Runs later on the UI thread; the editor always closes without saving, and a new editor
		// opens only when an updated file was written somewhere.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			File updatedHwc = updateHwConfig();
			closeEditor();
			if (updatedHwc != null) {
				openEditor(updatedHwc);
			}
		});
	}

	private void showLoadFailedErrorAndCloseEditor(String title, String message) {
		// Deferred to the UI thread so the dialog and the close happen after the current call
		// returns.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			MessageDialog.openError(getSite().getShell(), title, message);
			closeEditor();
		});
	}

	private boolean isInternalFile() {
		// A FileEditorInput means a workspace file; any other input is treated as a file outside
		// the workspace.
		return getEditorInput() instanceof FileEditorInput;
	}

	private void closeEditor() {
		// Closing with save set to false skips the save prompt.
		getSite().getWorkbenchWindow().getActivePage().closeEditor(HwConfigEditor.this, false);
	}

	private void openEditor(File file) {
		try {
			// Opened by URI with this editor's id, so files outside the workspace work too.
			IDE.openEditor(UIHelper.getActiveWorkbenchPage(), file.toURI(), "com.zalsania.netx.tools.hwconfig.HwConfigEditor", true);
		} catch (PartInitException ex) {
			logger.log(Level.INFO, "Failed to open editor", ex);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// setFocus relies on emptyComposite being non-null exactly when no state exists.
		if (editorState == null) {
			// no configuration loaded: only a placeholder composite
			emptyComposite = new Composite(parent, SWT.NONE);
			return;
		}

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.zalsania.netx.tools.hwconfig.help");
		formToolkit = new FormToolkit(parent.getDisplay());
		formToolkit.setBackground(Colors.FORM_BACKGROUND.getColor());

		Form form = formToolkit.createForm(parent);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(form.getBody());
		ChipType chipType = ChipType.getById(editorState.getChipType());
		// An unknown chip id gives null, and the title is then just "Pin Assignment".
		String chipTypeLabel = chipType != null ? String.format(" (%s)", chipType.getName()) : "";
		form.setText("Pin Assignment" + chipTypeLabel);
		form.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/pin_assignment_24x24.gif"));
		form.setBackground(Colors.FORM_BACKGROUND.getColor());
		form.getToolBarManager().add(createHelpAction(parent));
		form.getToolBarManager().update(true);

		SashForm twoPaneContainer = new SashForm(form.getBody(), SWT.HORIZONTAL);
		formToolkit.adapt(twoPaneContainer);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(twoPaneContainer);

		bgaGrid = new BGAGrid(twoPaneContainer, controller);
		// The controller holds references to both views, so each view is registered right after it
		// is created.
		controller.setBGAGrid(bgaGrid);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(bgaGrid);

		PinOptionsTree pinOptionsTree = new PinOptionsTree(twoPaneContainer, controller);
		controller.setPinOptionsTree(pinOptionsTree);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(pinOptionsTree);

		// The grid takes 85 parts and the options tree 15 parts of the horizontal space.
		twoPaneContainer.setWeights(new int[] {85, 15});

		footer = new Composite(form.getBody(), SWT.NONE);
		footer.addListener(SWT.Resize, e -> updateFooterContents(e));
		formToolkit.adapt(footer);
		// Four columns for the icon, the label, the link and the path container, in creation
		// order.
		GridLayoutFactory.fillDefaults().numColumns(4).margins(5, 5).spacing(5, 0).equalWidth(false).applyTo(footer);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(footer);

		Label overlaysIcon = new Label(footer, SWT.NONE);
		overlaysIcon.setImage(ResourceManager.getPluginImage("com.zalsania.netx.tools.hwconfig", "icons/overlays_location.png"));

		Label overlaysPathLabel = new Label(footer, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(overlaysPathLabel);
		overlaysPathLabel.setText("Overlay files location:");

		overlaysLink = new Link(footer, SWT.NONE);
		// Excluded from the grid layout; updateFooterContents sizes it and places it right after
		// the path text.
		GridDataFactory.fillDefaults().exclude(true).applyTo(overlaysLink);
		overlaysLink.setText("(<a>Change...</a>)");
		overlaysLink.addListener(SWT.Selection, e -> openOverlaysLocationPreference(e));

		overlaysPathContainer = new Composite(footer, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).margins(0, 0).applyTo(overlaysPathContainer);
		// The container fills the remaining width; its size is the space the path and the link
		// share.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(SWT.DEFAULT, 18).applyTo(overlaysPathContainer);

		overlaysPath = new CLabel(overlaysPathContainer, SWT.NONE);
		// Also excluded, so its width can be clipped by hand when the path is too long.
		GridDataFactory.fillDefaults().exclude(true).applyTo(overlaysPath);
		String overlaysPathText = String.format("\"%s\"", getOverlayFilesDirectory());
		overlaysPath.setText(overlaysPathText);
		overlaysPath.setLeftMargin(0);

		// The drag-and-drop handler and both menu handlers get the read-only flag, so edits can be
		// blocked when the state is read-only.
		new OptionsDragAndDropHandler(pinOptionsTree, bgaGrid, controller, editorState.isReadonlyMode());
		new OptionsSelectionListener(pinOptionsTree, bgaGrid, controller);
		new PinOptionsTreeMenuHandler(pinOptionsTree, controller, editorState.isReadonlyMode());
		new BGAGridMenuHandler(bgaGrid, controller, editorState.isReadonlyMode());
		new BGACellTooltip(bgaGrid);

		// The state is handed over only after all views and handlers are wired, then the tree
		// opens two levels deep.
		controller.setEditorState(editorState);
		pinOptionsTree.getTreeViewer().expandToLevel(2);
	}

	@Override
	public void setFocus() {
		Composite focusComposite = emptyComposite != null ? emptyComposite : bgaGrid;
		focusComposite.setFocus();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// The progress monitor is not passed on; the tracker performs the save.
		fileTracker.handleSave();
	}

	@Override
	public void doSaveAs() {
		fileTracker.handleSaveAs();
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean value) {
		dirty = value;
		// Fires PROP_DIRTY so the workbench refreshes the dirty marker and save actions.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Override
	public IStatus reloadEditorState(final File file) {
		String hwcToolVersion;
		String toolVersion;
		try {
			hwcToolVersion = HwConfigPlugin.getDefault().getHwConfigToolVersion(fileTracker.getTrackedFile());
			toolVersion = HwConfigPlugin.getDefault().getHwConfigTool().getVersion();
		} catch (HwConfigToolException e) {
			return new Status(IStatus.ERROR, "com.zalsania.netx.tools.hwconfig", e.getMessage(), e);
		}
		if (!toolVersion.equals(hwcToolVersion)) {
			return new Status(IStatus.ERROR, "com.zalsania.netx.tools.hwconfig", "Hardware config version was changed. Editor reloading is not possible.");
		}
		Assert.isNotNull(editorState);
		// Listeners are detached before the state is replaced so the old state no longer marks the
		// editor dirty. If loading fails below, the listeners are attached to the old state again,
		// which is still the one held.
		editorState.assignedPinOptions().removeChangeListener(listener);
		editorState.assignedMmioOptions().removeChangeListener(listener);
		editorState.optionProperties().removeChangeListener(listener);
		try {
			editorState = loadEditorState();
		} catch (Exception e) {
			editorState.assignedPinOptions().addChangeListener(listener);
			editorState.assignedMmioOptions().addChangeListener(listener);
			editorState.optionProperties().addChangeListener(listener);
			return new Status(IStatus.ERROR, "com.zalsania.netx.tools.hwconfig", e.getMessage(), e);
		}
		editorState.assignedPinOptions().addChangeListener(listener);
		editorState.assignedMmioOptions().addChangeListener(listener);
		editorState.optionProperties().addChangeListener(listener);
		// The controller gets the new state; the dirty flag is left unchanged here.
		controller.setEditorState(editorState);
		return Status.OK_STATUS;
	}

	@Override
	public IStatus saveEditorState(File file) {
		try {
			// Any persister failure becomes an ERROR status carrying the exception message, so
			// nothing is thrown to the caller.
			persister.save(file, editorState);
			return Status.OK_STATUS;
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, "com.zalsania.netx.tools.hwconfig", ex.getMessage(), ex);
		}
	}

	@Override
	public IStatus saveAsEditorState(File input, File output) {
		// Only the output file is written; the input file is not used.
		return saveEditorState(output);
	}

	@Override
	public void updateInputWithNotify(final IEditorInput input) {
		setInputWithNotify(input);
	}

	@Override
	public void updatePartName(final String partName) {
		setPartName(partName);
		firePropertyChange(PROP_TITLE);
	}

	public static Action createHelpAction(final Composite parent) {

		// Static so it can be used from other places; a null parent makes run do nothing.
		return new Action("Help") {
			@Override
			public ImageDescriptor getImageDescriptor() {
				return ImageDescriptor.createFromImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_LCL_LINKTO_HELP));
			}

			@Override
			public void run() {
				if (parent == null) {
					return;
				}
				PlatformUI.getWorkbench().getHelpSystem().displayDynamicHelp();
			}
		};
	}

	private File getOverlayFilesDirectory() {
		// The project is looked up from the tracked file and may be null, for example for a file
		// outside the workspace.
		IProject project = ResourceUtil.getProject(fileTracker.getTrackedFile());
		return HwConfigPlugin.getDefault().getOverlayFilesDirectory(project);
	}

	private void openOverlaysLocationPreference(Event event) {
		Shell shell = getSite().getShell();
		IProject project = ResourceUtil.getProject(fileTracker.getTrackedFile());
		// With no project, the workspace preference page opens; otherwise, the project's property
		// page opens.
		if (project == null) {
			PreferencesUtil.createPreferenceDialogOn(shell, "com.zalsania.netx.tools.hwconfig.page.HwConfigPreferencePage", null, null).open();
		} else {
			PreferencesUtil.createPropertyDialogOn(shell, project, "com.zalsania.netx.tools.hwconfig.page.HwConfigPropetyPage", null, null).open();
		}
	}

	/**
	 * Sizes the path label to its text, clipped to the container width minus the link, and places
	 * the link just after it. Example with a container 400 wide, link text 70 and margins m: the
	 * maximum path width is 330 - m, so a 500-wide path becomes 330 wide and the link starts at
	 * offset 330, while a 200-wide path becomes 200 + m wide.
	 */
	private void updateFooterContents(Event event) {
		GC gcOverlaysLink = new GC(overlaysLink);
		// The markup tags are stripped, so only the visible "(Change...)" text is measured.
		String overlaysLinkStrippedText = overlaysLink.getText().replaceAll("\\<.*?\\>", "");
		Point overlaysLinkTextSize = gcOverlaysLink.textExtent(overlaysLinkStrippedText);
		gcOverlaysLink.dispose();

		GC gcOverlaysPath = new GC(overlaysPath);
		int overlaysPathTextWidth = gcOverlaysPath.textExtent(overlaysPath.getText()).x;
		gcOverlaysPath.dispose();

		// The layout runs first so the container size reflects the new footer width.
		footer.layout();
		Point overlaysPathMaxSize = overlaysPathContainer.getSize();
		int overlaysPathHSpacing = overlaysPath.getLeftMargin() + overlaysPath.getRightMargin();
		overlaysPathMaxSize.x -= overlaysLinkTextSize.x + overlaysPathHSpacing;

		Point overlaysPathSize = new Point(0, overlaysPathMaxSize.y);
		overlaysPathSize.x = Math.min(overlaysPathTextWidth, overlaysPathMaxSize.x);
		overlaysPathSize.x += overlaysPathHSpacing;

		overlaysPath.setSize(overlaysPathSize);

		// The container and the link are both children of the footer, so the container location is
		// in the link's coordinate space, and the path width is added to it.
		Point overlaysLinkLocation = overlaysPathContainer.getLocation();
		overlaysLinkLocation.x += overlaysPath.getSize().x;
		overlaysLinkLocation.y += 1;

		overlaysLink.setSize(overlaysLinkTextSize.x, overlaysPathSize.y);
		overlaysLink.setLocation(overlaysLinkLocation);
	}
}
