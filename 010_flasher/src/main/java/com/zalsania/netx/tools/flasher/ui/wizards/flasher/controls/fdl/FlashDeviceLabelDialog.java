/*
 * Shows a resizable dialog for the flash device label (FDL) of the detected device: a status line,
 * a table of the flash areas the label lists, and buttons to detect the label, save it to a file,
 * or write a file's label to the device. Detection and writing are handed to the FdlController.
 * The dialog follows the result through a "detectedDeviceLabel" property-change listener on
 * NetX90ParamsBean, which refreshes the status, the save button and the table. Operation-runner
 * callbacks turn the detect and overwrite buttons off while any wizard operation runs. Both
 * listeners are registered in createDialogArea, and close removes the operation listener and
 * stores the automatic-detection flag.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.fdl;

import com.zalsania.netx.cdt.shared.controls.ButtonWithDropDown;
import com.zalsania.netx.cdt.shared.dialogs.FileSaveDialog;
import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileType;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.cdt.shared.swt.DPIUtil;
import com.zalsania.netx.tools.fdl.FDLPlugin;
import com.zalsania.netx.tools.fdl.model.DeviceLabel;
import com.zalsania.netx.tools.fdl.model.FDLProductData;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IFlashWizardOperationListener;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.IWizardOperationRunner;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher.FdlController;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class FlashDeviceLabelDialog extends Dialog implements IFlashWizardOperationListener
{

	private final NetX90ParamsBean netX90ParamsBean;
	private final DeviceBean deviceBean;
	private final FdlController fldController;
	private final IWizardOperationRunner operationRunner;

	private CLabel fdlStatus;
	private Button detectButton;
	private ButtonWithDropDown saveAsButton;
	private ButtonWithDropDown overwriteButton;
	private FlashLayoutTable flashLayoutTable;

	/**
	 * Optional factory for the layout table's context menu. It is read only while the dialog area
	 * is built, so setCreateTableMenu has to be called before the dialog opens.
	 */
	private Function<TableViewer, Menu> createTableMenu;

	public FlashDeviceLabelDialog(Shell parentShell, DeviceBean deviceBean, NetX90ParamsBean netX90ParamsBean, FdlController fldController,
			IWizardOperationRunner operationRunner)
	{
		super(parentShell);
		// RESIZE is added to the default style. The size and position the user picks are kept
		// through getDialogBoundsSettings.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.deviceBean = deviceBean;
		this.netX90ParamsBean = netX90ParamsBean;
		this.fldController = fldController;
		this.operationRunner = operationRunner;
	}

	public void setCreateTableMenu(Function<TableViewer, Menu> createTableMenu)
	{
		this.createTableMenu = createTableMenu;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Flash Device Label");
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings()
	{
		// Bounds go into the same plugin settings section, keyed by this class name, that also
		// holds the automatic-detection flag.
		return getDialogSettings();
	}

	private static IDialogSettings getDialogSettings()
	{
		return FlashPlugin.getDialogSettings(FlashDeviceLabelDialog.class.getName());
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutFactory.swtDefaults().margins(20, 20).create());

		fdlStatus = new CLabel(container, SWT.NONE);
		fdlStatus.setImage(getFdlStatusImage());
		fdlStatus.setText(getFdlStatusText());
		fdlStatus.setLayoutData(GridDataFactory.fillDefaults().create());

		Composite buttonsContainer = new Composite(container, SWT.NONE);
		buttonsContainer.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		buttonsContainer.setLayoutData(GridDataFactory.fillDefaults().create());

		detectButton = new Button(buttonsContainer, SWT.PUSH);
		detectButton.setText("Detect FDL");
		detectButton.setToolTipText("Detect flash device label from device flash memory");
		detectButton.setLayoutData(GridDataFactory.fillDefaults().hint(DPIUtil.scale(150), -1).create());
		// Starts disabled if an operation is already running. After that, onOperationStarted and
		// onOperationFinished keep it in step.
		detectButton.setEnabled(!operationRunner.isOperationRunning());
		detectButton.addListener(SWT.Selection, e -> {
			// Clearing the label first fires the property change. The status then reads "not
			// detected" and the table falls back to placeholder rows until a new label is set.
			netX90ParamsBean.setDetectedDeviceLabel(null);
			fldController.detectFDL(deviceBean.getDetectedInterface(), deviceBean.getDetectedDevice(),
					new File(deviceBean.getSelectedHelperBinaries().getLocation()));
		});

		saveAsButton = new ButtonWithDropDown(buttonsContainer, SWT.NONE);
		saveAsButton.setText("Save FDL As...");
		saveAsButton.setToolTipText("Save the detected flash device label to a file");
		saveAsButton.setLayoutData(GridDataFactory.fillDefaults().hint(DPIUtil.scale(150), -1).create());
		// Enabled only when a label exists and is not a MissingDeviceLabel, which is the single
		// case in which isFDLNotDetectedOrMissing returns true.
		saveAsButton.setEnabled(isFDLNotDetectedOrMissing());

		Menu saveAsButtonMenu = saveAsButton.getMenu();

		MenuItem saveAsProjectFileItemMenu = new MenuItem(saveAsButtonMenu, SWT.PUSH);
		saveAsProjectFileItemMenu.setText("Browse Project...");
		// Browsing the project needs at least one project in the workspace root.
		saveAsProjectFileItemMenu.setEnabled(isProjectOpen());
		saveAsProjectFileItemMenu.addListener(SWT.Selection, e -> {
			// SAVE selects the save variant of the shared selection dialogs, which also pre-fills
			// a default file name.
			saveFDLAsProjectFile(SWT.SAVE);
		});

		MenuItem saveAsFilesystemFileMenu = new MenuItem(saveAsButtonMenu, SWT.PUSH);
		saveAsFilesystemFileMenu.setText("Browse Filesystem...");
		saveAsFilesystemFileMenu.addListener(SWT.Selection, e -> {
			saveFDLAsFilesystemFile(SWT.SAVE);
		});

		// A click on the main part of the button browses the workspace if any project exists, and
		// otherwise the native file dialog.
		saveAsButton.addListener(SWT.Selection, e -> {
			if (isProjectOpen())
			{
				saveFDLAsProjectFile(SWT.SAVE);
			}
			else
			{
				saveFDLAsFilesystemFile(SWT.SAVE);
			}
		});

		overwriteButton = new ButtonWithDropDown(buttonsContainer, SWT.NONE);
		overwriteButton.setText("Overwrite FDL...");
		overwriteButton.setToolTipText("Overwrite the flash device label on the device flash memory");
		overwriteButton.setLayoutData(GridDataFactory.fillDefaults().hint(DPIUtil.scale(150), -1).create());
		overwriteButton.setEnabled(!operationRunner.isOperationRunning());

		Menu overwriteButtonMenu = overwriteButton.getMenu();

		MenuItem overwriteBrowseProjectMenuItem = new MenuItem(overwriteButtonMenu, SWT.PUSH);
		overwriteBrowseProjectMenuItem.setText("Browse Project...");
		overwriteBrowseProjectMenuItem.setEnabled(isProjectOpen());
		overwriteBrowseProjectMenuItem.addListener(SWT.Selection, e -> {
			// OPEN is used because the chosen file is read and checked before it is written to the
			// device.
			overwriteFDLUsingProjectFile(SWT.OPEN);
		});

		MenuItem overwriteBrowseFileSystemMenuItem = new MenuItem(overwriteButtonMenu, SWT.PUSH);
		overwriteBrowseFileSystemMenuItem.setText("Browse Filesystem...");
		overwriteBrowseFileSystemMenuItem.addListener(SWT.Selection, e -> {
			overwriteFDLUsingFilesystemFile(SWT.OPEN);
		});

		overwriteButton.addListener(SWT.Selection, e -> {
			if (isProjectOpen())
			{
				overwriteFDLUsingProjectFile(SWT.OPEN);
			}
			else
			{
				overwriteFDLUsingFilesystemFile(SWT.OPEN);
			}
		});

		// Empty label that acts as a spacer row in the one-column grid.
		new Label(container, SWT.NONE);

		Label flashLayoutLabel = new Label(container, SWT.NONE);
		flashLayoutLabel.setText("Flash layout table from FDL:");
		flashLayoutLabel.setLayoutData(GridDataFactory.fillDefaults().create());

		// createTableMenu may still be null here, in which case the table gets no context menu.
		flashLayoutTable = new FlashLayoutTable(container, deviceBean, netX90ParamsBean, createTableMenu);
		flashLayoutTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Button automaticFDLDetectionButton = new Button(container, SWT.CHECK);
		automaticFDLDetectionButton.setText("Detect flash device label automatically");
		automaticFDLDetectionButton.setToolTipText(
				"The flasher will automatically start the FDL detection after the device chip type is identified or when the FDL area is overwritten.\n"
						+ "You can disable this option and use the 'Detect FDL' button above to run the FDL detection manually instead.");
		automaticFDLDetectionButton.setLayoutData(GridDataFactory.fillDefaults().create());
		automaticFDLDetectionButton.setSelection(netX90ParamsBean.isAutomaticFDLDetectionEnable());
		// The flag goes straight into the bean. It is written to the dialog settings only when the
		// dialog closes.
		automaticFDLDetectionButton.addListener(SWT.Selection,
				e -> netX90ParamsBean.setAutomaticFDLDetectionEnable(automaticFDLDetectionButton.getSelection()));

		// From now on, every change to the detected label runs onDeviceLabelChanged.
		netX90ParamsBean.addPropertyChangeListener("detectedDeviceLabel", this::onDeviceLabelChanged, flashLayoutTable);
		// Paired with the removal in close, so the runner stops calling into widgets after the
		// dialog is gone.
		operationRunner.addOperationListener(this);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Only an OK button is created, with no Cancel.
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
	}

	@Override
	public boolean close()
	{
		// The flag is saved on every path through close, whichever way the dialog is dismissed.
		saveDialogSettings(netX90ParamsBean);
		operationRunner.removeOperationListener(this);
		return super.close();
	}

	public static void saveDialogSettings(NetX90ParamsBean bean)
	{
		IDialogSettings dialogSettings = getDialogSettings();
		dialogSettings.put("automaticFDLDetectionEnable", bean.isAutomaticFDLDetectionEnable());
	}

	public static void loadDialogSettings(NetX90ParamsBean bean)
	{
		IDialogSettings dialogSettings = getDialogSettings();
		// The stored value is applied only if it was saved earlier. Without one, the bean keeps
		// its own default.
		if (dialogSettings.get("automaticFDLDetectionEnable") != null)
		{
			boolean isAutomaticFDLDetectionEnable = dialogSettings.getBoolean("automaticFDLDetectionEnable");
			bean.setAutomaticFDLDetectionEnable(isAutomaticFDLDetectionEnable);
		}
	}

	private Image getFdlStatusImage()
	{
		// Three states, checked in the same order as in getFdlStatusText: null means not detected
		// yet, a MissingDeviceLabel means the label is absent, and anything else counts as found.
		if (netX90ParamsBean.getDetectedDeviceLabel() == null)
		{
			return FlashPlugin.getImage("icons/fdl_not_detected.png");
		}
		else if (netX90ParamsBean.getDetectedDeviceLabel() instanceof MissingDeviceLabel)
		{
			return FlashPlugin.getImage("icons/fdl_missing.png");
		}
		else
		{
			return FlashPlugin.getImage("icons/fdl_found.png");
		}
	}

	private String getFdlStatusText()
	{
		if (netX90ParamsBean.getDetectedDeviceLabel() == null)
		{
			return "Flash device label not detected yet.";
		}
		else if (netX90ParamsBean.getDetectedDeviceLabel() instanceof MissingDeviceLabel)
		{
			return "Flash device label missing!";
		}
		else
		{
			return "Flash device label detected.";
		}
	}

	/**
	 * Runs on each detectedDeviceLabel change, including the reset to null before a detect or
	 * overwrite. It updates the status, the save button and the table rows together.
	 */
	private void onDeviceLabelChanged(PropertyChangeEvent e)
	{
		fdlStatus.setImage(getFdlStatusImage());
		fdlStatus.setText(getFdlStatusText());
		saveAsButton.setEnabled(isFDLNotDetectedOrMissing());
		flashLayoutTable.setInput(netX90ParamsBean);
	}

	private File openProjectFileSelectionDialog(int style)
	{
		// exactly one of SWT.SAVE and SWT.OPEN must be set
		if (!((style & SWT.SAVE) == 0 ^ (style & SWT.OPEN) == 0))
		{
			// The XOR holds only when one flag is set. SAVE alone gives false ^ true, so it
			// passes; SAVE|OPEN gives false ^ false and is rejected, and so is a style with
			// neither flag.
			throw new IllegalArgumentException("Wrong dialog style");
		}

		// Throws IllegalStateException if the device has no FDL area or that area has no
		// extension. Nothing here catches it.
		FlashArea fdlArea = getFDLFlashArea();

		FileType[] fileTypes = { FileType.withExtension(fdlArea.getFileExtension()) };
		FileTypeFilter filter = FileTypeFilter.newFilter(fileTypes);

		if ((style & SWT.SAVE) != 0)
		{
			FileSaveDialog dialog = new FileSaveDialog(getShell());
			// In save mode, folders without matching files are not filtered out, so a new file can
			// be placed anywhere.
			filter.setFilterEmptyDirectories(false);
			dialog.setFileName("flash_device_label.fdl");
			dialog.addFilter(filter);
			dialog.create();
			dialog.setExpandLevel(2);
			// The chosen workspace resource is turned into a filesystem File through its location.
			// Cancel returns null.
			return (dialog.open() == Dialog.OK) ? dialog.getSelectedFile().getLocation().toFile() : null;
		}
		else
		{
			FileSelectionDialog dialog = new FileSelectionDialog(getShell());
			dialog.addFilter(filter);
			dialog.create();
			dialog.setExpandLevel(2);
			return (dialog.open() == Dialog.OK) ? dialog.getSelectedFile().getLocation().toFile() : null;
		}
	}

	private File openFilesystemFileSelectionDialog(int style)
	{
		// exactly one of SWT.SAVE and SWT.OPEN must be set
		if (!((style & SWT.SAVE) == 0 ^ (style & SWT.OPEN) == 0))
		{
			throw new IllegalArgumentException("Wrong dialog style");
		}

		FlashArea fdlArea = getFDLFlashArea();

		FileDialog dialog = new FileDialog(getShell(), style);
		// Only files with the FDL area's extension are offered; an extension of "fdl" gives
		// "*.fdl".
		dialog.setFilterExtensions(new String[] { "*." + fdlArea.getFileExtension() });

		if ((style & SWT.SAVE) != 0)
		{
			dialog.setFileName("flash_device_label");
		}

		String fdlPath = dialog.open();
		// Returns null when the user cancels, and the callers then do nothing.
		return fdlPath != null ? new File(fdlPath) : null;
	}

	private FlashArea getFDLFlashArea()
	{
		// Looks up the area named "FDL" among the detected device's flash areas.
		FlashArea fdlArea = deviceBean.getDetectedDevice().getFlashArea("FDL");

		if (fdlArea == null)
		{
			throw new IllegalStateException("FDL flash area definition is missing.");
		}

		if (fdlArea.getFileExtension() == null)
		{
			throw new IllegalStateException("FDL flash area extension is missing.");
		}

		return fdlArea;
	}

	private void saveFDLAsProjectFile(int style)
	{
		File fdlFile = openProjectFileSelectionDialog(style);
		if (fdlFile != null)
		{
			saveFDL(fdlFile);
		}
	}

	private void saveFDLAsFilesystemFile(int style)
	{
		File fdlFile = openFilesystemFileSelectionDialog(style);
		if (fdlFile != null)
		{
			saveFDL(fdlFile);
		}
	}

	private void overwriteFDLUsingProjectFile(int style)
	{
		File fdlFile = openProjectFileSelectionDialog(style);
		if (fdlFile != null)
		{
			overwriteFDL(fdlFile);
		}
	}

	private void overwriteFDLUsingFilesystemFile(int style)
	{
		File fdlFile = openFilesystemFileSelectionDialog(style);
		if (fdlFile != null)
		{
			overwriteFDL(fdlFile);
		}
	}

	/**
	 * Builds an image the full size of the FDL area, lets FDLPlugin write the detected label into
	 * it, then copies that image to the chosen file.
	 */
	private void saveFDL(File fdlFile)
	{
		File fdlTempFile = null;

		try
		{
			// The temporary file lives in the plugin's state location. The target file is replaced
			// only after the image has been written completely.
			fdlTempFile = File.createTempFile("flash_device_label_", ".fdl", FlashPlugin.getDefault().getStateLocation().toFile());
			int fdlFlashAreaSize = getFDLFlashArea().getSize().intValue();
			byte[] deviceLabelData = new byte[fdlFlashAreaSize];
			// Every byte starts as 0xFF, so any part the label does not cover keeps that fill in
			// the saved file.
			Arrays.fill(deviceLabelData, (byte) 0xFF);
			FileUtils.writeByteArrayToFile(fdlTempFile, deviceLabelData);
			FDLPlugin.getDefault().writeFDL(fdlTempFile, netX90ParamsBean.getDetectedDeviceLabel());
			// The copy overwrites an existing target file.
			FileUtils.copyFile(fdlTempFile, fdlFile);

			MessageDialog.openInformation(getShell(), "Save FDL",
					String.format("Flash device label was saved successfully:%n%s", fdlFile.getAbsolutePath()));
		}
		catch (IOException e)
		{
			FlashPlugin.showErrorDialogWithDetails(getShell(), "Could not save flash device label to file", e);
		}
		finally
		{
			// Runs after success or failure. A failed delete is only logged and does not reach the
			// user.
			if (fdlTempFile != null)
			{
				if (!fdlTempFile.delete())
				{
					FlashPlugin.log("Could not delete the FDL temporary file.");
				}
			}
		}
	}

	/**
	 * The order matters: validate the file, confirm with the user, clear the shown label, write,
	 * and then detect again if the automatic flag is on. Failing the check or declining the
	 * question leaves the device and the bean untouched.
	 */
	private void overwriteFDL(File fdlFile)
	{
		if (!validateFDL(fdlFile))
		{
			return;
		}

		if (!openOverwriteFDLQuestion(getShell(), fdlFile))
		{
			return;
		}

		// Clears the old label before writing, so the dialog does not go on showing contents that
		// are being replaced.
		netX90ParamsBean.setDetectedDeviceLabel(null);

		fldController.overwriteFDL(deviceBean.getDetectedInterface(), deviceBean.getDetectedDevice(), fdlFile);

		// With automatic detection off, the label stays "not detected" until the user presses
		// Detect FDL.
		if (netX90ParamsBean.isAutomaticFDLDetectionEnable())
		{
			fldController.detectFDL(deviceBean.getDetectedInterface(), deviceBean.getDetectedDevice(),
					new File(deviceBean.getSelectedHelperBinaries().getLocation()));
		}
	}

	/**
	 * Accepts only a file that reads as FDLProductData. Any other DeviceLabel type, or a read
	 * error, shows an error dialog and returns false.
	 */
	private boolean validateFDL(File fdlFile)
	{
		try
		{
			DeviceLabel label = FDLPlugin.getDefault().readFDL(fdlFile);

			if (!(label instanceof FDLProductData))
			{
				FlashPlugin.showErrorDialog(getShell(), "Error", "The selected file is not a valid flash device label for netX 90/4000.");
				return false;
			}

			return true;
		}
		catch (IOException e)
		{
			String message = String.format("Failed to read flash device label from file '%s'.", fdlFile.getAbsolutePath());
			FlashPlugin.showErrorDialogWithDetails(getShell(), message, e);
			return false;
		}
	}

	private boolean isProjectOpen()
	{
		// getProjects returns every project in the workspace root, closed ones included, so a
		// workspace with only closed projects still counts here.
		if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private boolean isFDLNotDetectedOrMissing()
	{
		if (netX90ParamsBean.getDetectedDeviceLabel() == null || netX90ParamsBean.getDetectedDeviceLabel() instanceof MissingDeviceLabel)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private static boolean openOverwriteFDLQuestion(Shell shell, File file)
	{
		return MessageDialog.openQuestion(shell, "Overwrite FDL",
				String.format("Are you sure you want to write:%n%s?%n%nThis will overwrite the flash device label on the device flash memory.",
						file.getAbsolutePath()));
	}

	@Override
	public void onOperationStarted(FlashWizardTask task)
	{
		// The save button is left alone because saving only uses the label already in the bean,
		// not the device.
		detectButton.setEnabled(false);
		overwriteButton.setEnabled(false);
	}

	@Override
	public void onOperationFinished(FlashWizardTask task)
	{
		// Turns both buttons back on once the operation ends, whatever its outcome.
		detectButton.setEnabled(true);
		overwriteButton.setEnabled(true);
	}

}
