/*
 * Checks the inputs of the WFP wizard page and keeps a per-field IStatus in WfpBean under the keys
 * "inputFilePath", "outputDirPath" and "outputWfpArchiveFilePath". validatePageComplete only reads
 * those stored statuses and the bean's values, so the matching validate methods must run first
 * whenever a field changes. A separate pass checks each flash operation of a write against the
 * detected device's protected flash areas. It attaches temporary markers to the operation and its
 * parents, and hasTargetErrors later finds them on the target. After a whole target has been
 * checked, the registered callbacks run so listeners can refresh.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.wfp;

import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpRoot;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.ui.editors.wfp.WfpHierarchieNavigator;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.wfp.WfpOperation;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.WfpTemporaryMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * This class provides validation methods for the {@link WfpComposite}.
 */
public class WfpCompositeValidator {
	/**
	 * Property name on every temporary marker this validator creates, so removeMarkerFromItem
	 * removes only its own markers and leaves others alone.
	 */
	public static final String PROTECTED_FLASH_AREA_VALIDATION_PROP_NAME = "PROTECTED_FLASH_AREA_VALIDATION_PROP_NAME";
	private final WfpBean wfpBean;
	private final DeviceBean deviceBean;
	/**
	 * Run in registration order after each target-wide protection pass; being an ArrayList, the
	 * same callback can be registered twice and then runs twice.
	 */
	private final List<Runnable> validationCompleteCallbacks = new ArrayList<>();

	public WfpCompositeValidator(final DeviceBean deviceBean, final WfpBean wfpBean) {
		this.deviceBean = deviceBean;
		this.wfpBean = wfpBean;
	}

	/**
	 * Returns true only when no stored status has ERROR severity and every field the current
	 * operation needs is filled in. Warnings never block completion.
	 */
	public boolean validatePageComplete() {
		// Without an evaluated target, a write falls back to a device-wide check. It blocks
		// completion if any flash area of the detected device requires protection at the level
		// passed in.
		if (wfpBean.getOperation() == WfpOperation.WRITE && wfpBean.getWfpEvaluatedTarget() == null) {
			if (hasProtectedFlashAreas(ProtectionLevel.ERROR)) {
				return false;
			}
		}
		// Finds an error only if a severity-2 marker reached the target through setMarkerToItem's
		// walk up the parent chain.
		if (wfpBean.getWfpEvaluatedTarget() != null && hasTargetErrors(wfpBean.getWfpEvaluatedTarget())) {
			return false;
		}
		if (wfpBean.getValidationStatus("inputFilePath").getSeverity() == IStatus.ERROR) {
			return false;
		}
		if (wfpBean.getOperation() == WfpOperation.READ
				&& wfpBean.getValidationStatus("outputDirPath").getSeverity() == IStatus.ERROR) {
			return false;
		}
		if (wfpBean.getOperation() == WfpOperation.READ && wfpBean.getCreateWfpArchiveAfterRead()
				&& wfpBean.getValidationStatus("outputWfpArchiveFilePath").getSeverity() == IStatus.ERROR) {
			return false;
		}
		// An empty input path passes validateInputFilePath with OK, so emptiness is rejected here
		// instead.
		if (wfpBean.getInputFilePath() == null || wfpBean.getInputFilePath().isEmpty()) {
			return false;
		}
		// Input field for the output directory (read operation only)
		if (wfpBean.getOperation() == WfpOperation.READ
				&& (wfpBean.getOutputDirPath() == null || wfpBean.getOutputDirPath().isEmpty())) {
			return false;
		}
		// Input field for the output WFP archive file (read operation only)
		if (wfpBean.getOperation() == WfpOperation.READ && wfpBean.getCreateWfpArchiveAfterRead()
				&& (wfpBean.getOutputWfpArchiveFilePath() == null || wfpBean.getOutputWfpArchiveFilePath().isEmpty())) {
			return false;
		}

		return true;
	}

	/**
	 * Validate the selected output directory.
	 */
	public void validateOutputDir(final WfpTarget loadedFlashTarget) {
		// Resets to OK first, so every return leaves either OK or the newest error or warning. An
		// empty path stays OK and is caught by validatePageComplete.
		wfpBean.setValidationStatus("outputDirPath", Status.OK_STATUS);
		String outputDirPath = wfpBean.getOutputDirPath();
		if (outputDirPath == null || outputDirPath.isEmpty()) {
			return;
		} else if (!Path.EMPTY.isValidPath(outputDirPath)) {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not a valid path", outputDirPath));
			wfpBean.setValidationStatus("outputDirPath", status);
			return;
		}

		// The path has to be an absolute path.
		File outputDirFile = new File(outputDirPath);
		if (!outputDirFile.isAbsolute()) {
			IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher",
					String.format("'%s' is not an absolute path", outputDirFile));
			wfpBean.setValidationStatus("outputDirPath", status);
			return;
		}

		// If the path exists it has to be a directory.
		if (outputDirFile.exists() && !outputDirFile.isDirectory()) {
			IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher",
					String.format("'%s' is not a directory", outputDirFile));
			wfpBean.setValidationStatus("outputDirPath", status);
			return;
		}

		// Only the first workspace project is compared, and Path.compareTo compares the paths as
		// written, so another spelling of the same directory is not caught.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (projects.length > 0) {
			File projectDir = new File(projects[0].getLocation().toOSString());
			File targetDir = outputDirFile;
			if (targetDir.toPath().compareTo(projectDir.toPath()) == 0) {
				IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher",
						String.format("'%s' is the project directory and cannot be selected", outputDirFile.getAbsolutePath()));
				wfpBean.setValidationStatus("outputDirPath", status);
				return;
			}
		}

		// Input file has to be outside of the output directory.
		java.nio.file.Path inputFilePath = new File(wfpBean.getInputFilePath()).toPath();
		// Path.startsWith matches whole name elements. For example, output /work/out with input
		// /work/out/ctrl.xml is rejected, but input /work/outer/ctrl.xml is not.
		if (inputFilePath.startsWith(outputDirFile.toPath())) {
			IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher",
					String.format("'%s' cannot be a parent directory of the input file", outputDirFile.getAbsolutePath()));
			wfpBean.setValidationStatus("outputDirPath", status);
			return;
		}
		// Warnings are only built when a target is loaded; every error above has already returned.
		if (loadedFlashTarget != null) {
			// Warn if the directory is not empty or data files already exist.
			WfpRoot wfpPackage = loadedFlashTarget.getWfpTargets().getWfpPackage();
			String msg = "";
			if (outputDirFile.exists() && outputDirFile.list().length != 0) {
				msg += String.format("'%s' is not an empty directory", outputDirPath);
			}
			String overwritenFiles = "";
			for (WfpFlash flash : loadedFlashTarget.getWfpFlashes()) {
				for (WfpBaseFlashOperation operation : flash.getFlashOperations()) {
					if (operation instanceof WfpData) {
						WfpData data = (WfpData) operation;
						String dataFileStr;
						// With subdirectories allowed, the data file keeps its relative directory;
						// otherwise only its file name is joined to the output directory.
						if (wfpPackage.getAllowSubdirs()) {
							dataFileStr = data.getFile();
						} else {
							dataFileStr = FilenameUtils.getName(data.getFile());
						}
						File dataFile = new File(outputDirPath, dataFileStr);
						java.nio.file.Path normalizedDataFilePath = dataFile.toPath().normalize();
						if (dataFile.exists() && !normalizedDataFilePath.startsWith(outputDirPath)) {
							overwritenFiles += String.format("- %s\n", normalizedDataFilePath.toString());
						}
					}
				}
			}
			// For example, a non-empty directory plus two matching files gives "'dir' is not an
			// empty directory and the following files already exist:" followed by one "- path"
			// line per file. The trim drops the last newline.
			if (!msg.isEmpty() && !overwritenFiles.isEmpty()) {
				msg += " and the following files already exist:\n" + overwritenFiles;
			} else if (msg.isEmpty() && !overwritenFiles.isEmpty()) {
				msg = "The following files already exist:\n" + overwritenFiles;
			}
			if (!msg.isEmpty()) {
				// A WARNING shows the message but does not block validatePageComplete.
				wfpBean.setValidationStatus("outputDirPath", new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher", msg.trim()));
			}
		}
	}

	/**
	 * Validate the selected output WFP archive file
	 */
	public void validateOutputWfpArchive() {
		// OK when no archive is requested or the path is empty; an empty path is rejected in
		// validatePageComplete while the option is on.
		if (wfpBean.getOutputWfpArchiveFilePath() == null || wfpBean.getOutputWfpArchiveFilePath().isEmpty()
				|| !wfpBean.getCreateWfpArchiveAfterRead()) {
			wfpBean.setValidationStatus("outputWfpArchiveFilePath", Status.OK_STATUS);
			return;
		}
		String filePath = wfpBean.getOutputWfpArchiveFilePath();
		if (!Path.EMPTY.isValidPath(filePath)) {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not a valid path", filePath));
			wfpBean.setValidationStatus("outputWfpArchiveFilePath", status);
			return;
		}

		// The path has to be an absolute path.
		File file = new File(filePath);
		if (!file.isAbsolute()) {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not an absolute path", file));
			wfpBean.setValidationStatus("outputWfpArchiveFilePath", status);
			return;
		}

		// The path has to refer to an *.wfp file.
		String ext = FilenameUtils.getExtension(file.getName());
		// The comparison is case-sensitive, so "image.WFP" yields "WFP" and is rejected.
		if (!ext.equals("wfp")) {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not a WFP archive (*.wfp)", file));
			wfpBean.setValidationStatus("outputWfpArchiveFilePath", status);
			return;
		}

		// If the file already exists, output a warning.
		if (file.exists()) {
			IStatus status =
					new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher", String.format("'%s' already exists", wfpBean.getOutputWfpArchiveFilePath()));
			wfpBean.setValidationStatus("outputWfpArchiveFilePath", status);
			return;
		}

		wfpBean.setValidationStatus("outputWfpArchiveFilePath", Status.OK_STATUS);
	}

	/**
	 * Validate the selected input file path.
	 */
	public void validateInputFilePath() {
		// Same as for the archive: empty gives OK here and is rejected by validatePageComplete.
		if (wfpBean.getInputFilePath() == null || wfpBean.getInputFilePath().isEmpty()) {
			wfpBean.setValidationStatus("inputFilePath", Status.OK_STATUS);
			return;
		}

		String filePath = wfpBean.getInputFilePath();
		if (!Path.EMPTY.isValidPath(filePath)) {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not a valid path", filePath));
			wfpBean.setValidationStatus("inputFilePath", status);
			return;
		}

		// The path has to be an absolute path.
		File file = new File(filePath);
		if (!file.isAbsolute()) {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not an absolute path", filePath));
			wfpBean.setValidationStatus("inputFilePath", status);
			return;
		}

		// The path has to refer to a file.
		if (!file.isFile()) {
			IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher",
					String.format("'%s' is not a file or does not exist", file));
			wfpBean.setValidationStatus("inputFilePath", status);
			return;
		}

		// For reading, the path has to refer to a control file (*.xml),
		// otherwise it has to refer to an *.wfp file.
		String ext = FilenameUtils.getExtension(file.getName());
		// READ with .xml gives OK, READ with any other extension (including .wfp) gives an error,
		// other operations with .wfp give OK, and anything else gives the archive error.
		if (wfpBean.getOperation() == WfpOperation.READ || ext.equals("wfp")) {
			if (wfpBean.getOperation() == WfpOperation.READ) {
				if (!ext.equals("xml")) {
					IStatus status = new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher",
							String.format("'%s' is not a WFP control file", file));
					wfpBean.setValidationStatus("inputFilePath", status);
					return;
				}
			}
			wfpBean.setValidationStatus("inputFilePath", Status.OK_STATUS);
			return;
		} else {
			IStatus status =
					new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", String.format("'%s' is not a WFP archive (*.wfp)", file));
			wfpBean.setValidationStatus("inputFilePath", status);
		}
	}

	/**
	 * Asserts a non-null target, rechecks each operation of each flash, then notifies the
	 * callbacks once for the whole pass.
	 */
	public void validateProtectedFlashAreas(final WfpTarget target) {
		Assert.isNotNull(target);
		for (WfpFlash flash : target.getWfpFlashes()) {
			for (final WfpBaseFlashOperation operation : flash.getFlashOperations()) {
				validateProtectedFlashAreas(operation);
			}
		}
		notifyValidationCompleteCallbacks();
	}

	/**
	 * The old marker is removed before any early return, so an operation that no longer touches a
	 * protected area, or is no longer a write, loses its marker.
	 */
	public void validateProtectedFlashAreas(final WfpBaseFlashOperation operation) {
		removeMarkerFromItem(PROTECTED_FLASH_AREA_VALIDATION_PROP_NAME, operation);

		Long startOffset = operation.getStartOffset();
		Long endOffset = operation.getEndOffset();
		final FlashInterface flashInterface = operation.getWfpFlash().getFlashInterface();

		// Without an end offset or a known flash size there is no range to check, so no marker is
		// set.
		if (endOffset == null || flashInterface == null || flashInterface.getFlashSize() == null) {
			return;
		}

		if (wfpBean.getOperation() != WfpOperation.WRITE) {
			return;
		}

		Device device = deviceBean.getDetectedDevice();
		List<FlashArea> protectedFlashAreas = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface);

		// This broad query returns early before the two level-specific queries run.
		if (protectedFlashAreas.isEmpty()) {
			return;
		}

		final List<FlashArea> protectedFlashAreasError =
				device.getProtectedFlashAreas(startOffset, endOffset, flashInterface, ProtectionLevel.ERROR);
		final List<FlashArea> protectedFlashAreasWarning =
				device.getProtectedFlashAreas(startOffset, endOffset, flashInterface, ProtectionLevel.WARNING);

		// Marker severities: 2 = error, 1 = warning
		if (!protectedFlashAreasError.isEmpty()) {
			// An error outranks a warning: an operation overlapping both kinds gets only the
			// severity-2 marker.
			setMarkerToItem(PROTECTED_FLASH_AREA_VALIDATION_PROP_NAME, operation, 2);
		} else if (!protectedFlashAreasWarning.isEmpty()) {
			setMarkerToItem(PROTECTED_FLASH_AREA_VALIDATION_PROP_NAME, operation, 1);
		}
	}

	public void addValidationCompleteCallback(final Runnable callback) {
		validationCompleteCallbacks.add(callback);
	}

	/**
	 * Removes one occurrence of the callback; does nothing if it was never registered.
	 */
	public void removeValidatioNCompleteCallback(final Runnable callback) {
		validationCompleteCallbacks.remove(callback);
	}

	/**
	 * True if any flash area of the detected device requires protection at exactly the given
	 * level; false when no device has been detected.
	 */
	private boolean hasProtectedFlashAreas(final ProtectionLevel level) {
		Device device = deviceBean.getDetectedDevice();

		if (device == null) {
			return false;
		}

		for (FlashArea area : device.getFlashAreas()) {
			if (!area.isProtectionRequired() || area.getProtectionLevel() != level) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs the callbacks on the calling thread; an exception in one stops the rest.
	 */
	private void notifyValidationCompleteCallbacks() {
		for (final Runnable callback : validationCompleteCallbacks) {
			callback.run();
		}
	}

	/**
	 * One marker instance is shared by the item and every parent, which lets removeMarkerFromItem
	 * remove them all by identity.
	 */
	private static void setMarkerToItem(final String propName, final BaseWfpItem item, final int severity) {
		final WfpTemporaryMarker marker = new WfpTemporaryMarker(propName, severity);

		WfpHierarchieNavigator.iterateParents(item, curr -> curr.getMarkers().add(marker));
	}

	/**
	 * Collects the matching marker instances from the item itself, then removes those same objects
	 * along the chain iterateParents visits. If the item has none, its parents are left untouched.
	 */
	private static void removeMarkerFromItem(final String propName, final BaseWfpItem item) {
		final List<WfpMarker> warnings = item.getMarkers().stream()
				.filter(m -> (m instanceof WfpTemporaryMarker && ((WfpTemporaryMarker) m).getPropertyName().equals(propName)))
				.collect(Collectors.toList());

		if (warnings.isEmpty()) {
			return;
		}

		WfpHierarchieNavigator.iterateParents(item, curr -> curr.getMarkers().removeAll(warnings));
	}

	/**
	 * Counts any severity-2 marker on the target, including error markers from other sources.
	 */
	private static boolean hasTargetErrors(final WfpTarget target) {
		return target.getMarkers().stream().anyMatch(m -> m.getSeverity() == 2);
	}
}
