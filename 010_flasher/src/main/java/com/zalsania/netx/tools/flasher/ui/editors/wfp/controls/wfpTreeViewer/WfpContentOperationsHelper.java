package com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.wfpTreeViewer;

import com.zalsania.netx.cdt.shared.dialogs.FileSelectionDialog;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileType;
import com.zalsania.netx.cdt.shared.dialogs.filter.FileTypeFilter;
import com.zalsania.netx.tools.flasher.FlashPlugin;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.DeviceType;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.serialization.WfpFlasherTargets;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpContentController;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpEditorState;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.dialogs.AddTargetDialog;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.controls.dialogs.AddTargetDialogBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the dialogs for adding targets and files, and turns the chosen files into data items under
 * the right flash interface.
 */
public class WfpContentOperationsHelper
{
	private final Shell shell;
	private final WfpContentController controller;
	private final WfpEditorState editorState;

	private WfpFlasherTargets flasherTargets = new WfpFlasherTargets();


	public WfpContentOperationsHelper(Shell shell, WfpContentController controller)
	{
		super();
		this.shell = shell;
		this.controller = controller;
		this.editorState = controller.getEditorState();
	}

	public void openAddTargetDialog()
	{
		// get current configured targets from package
		List<DeviceType> currTargets = controller.getEditorState().getTargets().getWfpTargets()
			.stream()
			.map(WfpTarget::getType)
			.collect(Collectors.toList());

		// collect possible device types
		List<DeviceType> possibleTypes = new ArrayList<>();
		IPreferenceStore prefStore = FlashPlugin.getDefault().getPreferenceStore();
		DeviceType netX90 = null;
		for (DeviceType currDeviceType : this.flasherTargets.getSupportedDeviceTypes()) {
			// add device type if not yet present; the netX4000 device only if enabled in preferences
			if (!currTargets.contains(currDeviceType) && (11 != currDeviceType.getId() || prefStore.getBoolean("NETX4K_SUPPORT_ENABLED"))) {
				// hold the netX90 type for preselecting it
				if (14 == currDeviceType.getId()) {
					netX90 = currDeviceType;
				}
				possibleTypes.add(currDeviceType);
			}
		}

		// current default is netX90
		AddTargetDialogBean bean = new AddTargetDialogBean(possibleTypes.toArray(new DeviceType[possibleTypes.size()]));
		if (netX90 != null) {
			bean.setSelectedType(netX90);
		}

		// open dialog for selection
		AddTargetDialog dlg = new AddTargetDialog(this.shell, bean);
		if (dlg.open() == Window.OK) {
			this.controller.createTarget(this.editorState.getWfpPackage().getTargets(), dlg.getSelectedType());
		}
	}

	public void openBrowseDialog(BaseWfpItem wfpItem)
	{
		FileDialog dialog = new FileDialog(this.shell, SWT.OPEN | SWT.MULTI);
		dialog.setText("Select File");

		// set filter extensions & names list
		List<String> filterList = getFilterExtensions(wfpItem);
		// All extensions go into one filter entry separated by ";", so the dialog shows every
		// allowed type at once.
		dialog.setFilterExtensions(new String[] { getFilterWithMultipleExtensions(filterList) });

		String selectedFile = dialog.open();
		// The dialog returns null on cancel; the file names are relative to getFilterPath.
		if (selectedFile != null) {

			// get the file filter path (where the file has been selected)
			String filterPath = dialog.getFilterPath();
			String[] filenames = dialog.getFileNames();

			// add all files
			for (String filename : filenames) {
				createData(wfpItem, new File(filterPath, filename));
			}
		}
	}

	public void openBrowseProjectDialog(BaseWfpItem wfpItem)
	{
		// setup file dialog
		FileSelectionDialog dialog = new FileSelectionDialog(this.shell, "Select File", "Select File");
		dialog.setAllowMultiple(true);

		// add filter
		List<String> filterList = getFilterExtensions(wfpItem);
		FileType[] filterTypes = getFileTypesByExtensions(filterList);
		dialog.addFilter(FileTypeFilter.newFilter(filterTypes));
		dialog.create();

		// start with project explorer view pre-expanded
		dialog.setExpandLevel(2);

		if (dialog.open() == Window.OK) {

			// add data element for every selected file
			IFile[] selectedFiles = dialog.getSelectedFiles();
			for (IFile file : selectedFiles) {
				createData(wfpItem, file.getLocation().toFile());
			}
		}
	}

	/**
	 * wfpItem must be a WfpFlash or a WfpTarget; anything else fails the cast.
	 */
	private void createData(BaseWfpItem wfpItem, File file)
	{
		WfpFlash wfpFlash = null;
		WfpTarget wfpTarget;

		// convert parent to target and create a new flash entry using the interface corresponding to the file extension
		if (wfpItem instanceof WfpFlash) {
			wfpFlash = (WfpFlash) wfpItem;
			wfpTarget = wfpFlash.getWfpTarget();
		} else {
			wfpTarget = (WfpTarget) wfpItem;
		}

		// get flash interface for the file extension, if not found use the first one
		String extension = FilenameUtils.getExtension(file.getName());
		FlashArea flashArea = wfpTarget.getDevice().getFlashAreaByExtension(extension);
		// A flash interface matching the file extension overrides the selected flash, so a file
		// may land under a different interface than the selection.
		if (flashArea != null) {
			wfpFlash = wfpTarget.getWfpFlashes().stream().filter(f -> f.getFlashInterface().equals(flashArea.getFlashInterface())).findFirst().orElse(null);
		}
		// With no match and no selected flash, the target's first flash is used; this fails if the
		// target has no flashes.
		if (wfpFlash == null) {
			wfpFlash = wfpTarget.getWfpFlashes().get(0);
		}

		// create data
		this.controller.createData(wfpFlash);

		// get created data and set filename
		WfpData wfpData = (WfpData) wfpFlash.getFlashOperations().get(wfpFlash.getFlashOperations().size() - 1);
		wfpData.setFile(file.getAbsolutePath());
	}

	/**
	 * Looks at the class type of baseWfpItem object and returns a list of extensions which can be used for the file filter
	 *
	 * @param wfpItem
	 *            the object which is currently selected and used to determine the filetypes
	 * @return List containing the file extensions for the file dialog
	 */
	private static List<String> getFilterExtensions(BaseWfpItem wfpItem)
	{
		if (wfpItem instanceof WfpFlash) {
			WfpFlash wfpFlash = (WfpFlash) wfpItem;
			WfpTarget wfpTarget = wfpFlash.getWfpTarget();
			Device device = wfpTarget.getDevice();
			List<String> extensions = new ArrayList<>(device.getFileExtensions());
			extensions.add("bin");
			// Chip id 14 also accepts two full file names, which are matched as whole names and
			// not as extensions.
			if (device.getChipType().getId() == 14) {
				extensions.add("fwupdate.zip");
				extensions.add("fwupdate.nxs");
			}
			return extensions;
		} else {
			WfpTarget wfpTarget = (WfpTarget) wfpItem;
			Device device = wfpTarget.getDevice();
			// Returned directly, unlike the copy above, so callers must not modify it.
			return device.getFileExtensions();
		}
	}

	private static String getFilterWithMultipleExtensions(List<String> extensions)
	{
		StringBuilder builder = new StringBuilder();

		for (String extension : extensions) {
			// For example, "bin" becomes "*.bin;" while "fwupdate.zip" is kept as is; the last ";"
			// is removed below.
			if (!extension.contains(".")) { // no "."? Assume it is "bin", "mdf", ...
				builder.append(String.format("*.%s;", extension));
			} else { // if contains "." it can be "nxf", "xpc.uex", "netx.hwc.uex", ...
				builder.append(String.format("%s;", extension));
			}
		}
		String filter = builder.toString();
		// An empty list gives an empty filter rather than failing on the substring.
		if (!filter.isEmpty())
			filter = filter.substring(0, filter.length() - 1);
		return filter;
	}

	private static FileType[] getFileTypesByExtensions(List<String> extensions)
	{
		FileType[] fileTypes = new FileType[extensions.size()];
		for (int i = 0; i < extensions.size(); i++) {
			String extension = extensions.get(i);
			// Same dot rule as getFilterWithMultipleExtensions, so both dialogs accept the same
			// files.
			if (!extension.contains(".")) { // no "."? Assume it is "bin", "mdf", ...
				fileTypes[i] = FileType.withExtension(extension);
			} else { // if contains "." it can be "nxf", "xpc.uex", "netx.hwc.uex", ...
				fileTypes[i] = FileType.withFilename(extension);
			}
		}
		return fileTypes;
	}
}
