/*
 * Validates the flash operations of a WFP target. For each operation it computes five statuses
 * (data file path, start offset, end offset, size and destination flash interface) and stores them
 * on the operation under a property key. Warnings and errors also become temporary markers. The
 * target overload walks every flash's operations and then runs the registered callbacks; the
 * single-operation overload never notifies. Offsets and sizes are checked against a 32-bit limit
 * and against the flash size of the operation's interface. Data operations with a file are also
 * compared with the device's flash area for that file's extension.
 */
package com.zalsania.netx.tools.flasher.ui.editors.wfp;

import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.model.wfp.BaseWfpItem;
import com.zalsania.netx.tools.flasher.model.wfp.WfpBaseFlashOperation;
import com.zalsania.netx.tools.flasher.model.wfp.WfpData;
import com.zalsania.netx.tools.flasher.model.wfp.WfpFlash;
import com.zalsania.netx.tools.flasher.model.wfp.WfpTarget;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.WfpTemporaryMarker;
import com.zalsania.netx.tools.flasher.wfpbuilder.markers.builder.WfpMarker;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WfpBaseFlashOperationValidator {

	/**
	 * Largest unsigned 32-bit value. Sizes may equal it, while offsets must stay at or below
	 * 0xFFFFFFFE.
	 */
	private static final Long MAX_NUMERIC_VALUE = 0xFFFFFFFFL;

	/**
	 * Run in registration order. A callback added twice runs twice, and ArrayList.remove drops
	 * only its first occurrence.
	 */
	private final List<Runnable> validationCompleteCallbacks = new ArrayList<>();

	public void addValidationCompleteCallback(Runnable callback) {
		validationCompleteCallbacks.add(callback);
	}

	public void removeValidatioNCompleteCallback(Runnable callback) {
		validationCompleteCallbacks.remove(callback);
	}

	/**
	 * Assert throws when target is null. Callbacks fire once, after every operation of every flash
	 * has been validated.
	 */
	public void validateWfpBaseFlashOperation(WfpTarget target) {
		Assert.isNotNull(target);

		for (WfpFlash flash : target.getWfpFlashes()) {
			for (WfpBaseFlashOperation operation : flash.getFlashOperations()) {
				validateWfpBaseFlashOperation(operation);
			}
		}

		notifyValidationCompleteCallbacks();
	}

	/**
	 * Old temporary markers for each key are removed before new ones are set, so revalidating does
	 * not stack duplicates. INFO and OK statuses are stored but add no marker. validateDataFile
	 * returns only OK or ERROR, so the file key never gets a warning marker.
	 */
	public void validateWfpBaseFlashOperation(WfpBaseFlashOperation operation) {
		removeMarker("file", operation);
		removeMarker("startOffset", operation);
		removeMarker("endOffset", operation);
		removeMarker("size", operation);
		removeMarker("wfpFlash", operation);

		operation.clearValidationStatuses();

		IStatus dataFileStatus = validateDataFile(operation);
		IStatus startOffsetStatus = validateStartOffset(operation);
		IStatus endOffsetStatus = validateEndOffset(operation);
		IStatus sizeStatus = validateSize(operation);
		IStatus flashInterfaceStatus = validateFlashInterface(operation);

		operation.setValidationStatus("file", dataFileStatus);
		operation.setValidationStatus("startOffset", startOffsetStatus);
		operation.setValidationStatus("endOffset", endOffsetStatus);
		operation.setValidationStatus("size", sizeStatus);
		operation.setValidationStatus("wfpFlash", flashInterfaceStatus);

		// marker severities: 1 = warning, 2 = error
		if (dataFileStatus.getSeverity() == IStatus.ERROR) {
			setMarker("file", operation, 2);
		}

		if (startOffsetStatus.getSeverity() == IStatus.WARNING) {
			setMarker("startOffset", operation, 1);
		} else if (startOffsetStatus.getSeverity() == IStatus.ERROR) {
			setMarker("startOffset", operation, 2);
		}

		if (endOffsetStatus.getSeverity() == IStatus.WARNING) {
			setMarker("endOffset", operation, 1);
		} else if (endOffsetStatus.getSeverity() == IStatus.ERROR) {
			setMarker("endOffset", operation, 2);
		}

		if (sizeStatus.getSeverity() == IStatus.WARNING) {
			setMarker("size", operation, 1);
		} else if (sizeStatus.getSeverity() == IStatus.ERROR) {
			setMarker("size", operation, 2);
		}

		if (flashInterfaceStatus.getSeverity() == IStatus.WARNING) {
			setMarker("wfpFlash", operation, 1);
		} else if (flashInterfaceStatus.getSeverity() == IStatus.ERROR) {
			setMarker("wfpFlash", operation, 2);
		}
	}

	private void notifyValidationCompleteCallbacks() {
		validationCompleteCallbacks.forEach(Runnable::run);
	}

	/**
	 * Operations that are not WfpData always pass. Paths.get is called only to see whether the
	 * default file system can parse the string; the resulting Path is discarded.
	 */
	private static IStatus validateDataFile(WfpBaseFlashOperation operation) {
		if (!(operation instanceof WfpData)) {
			return ok();
		}

		WfpData data = (WfpData) operation;
		String filePath = data.getFile();

		if (filePath == null || filePath.trim().isEmpty()) {
			return error("File path is required. Please specify a file path.");
		}

		try {
			Paths.get(filePath);
		} catch (InvalidPathException e) {
			return error(String.format("'%s' is not a valid path", filePath));
		}

		return ok();
	}

	/**
	 * The start offset is unboxed in comparisons, so it must be non-null, and getWfpFlash must be
	 * non-null too. Checks run in order and the first failure wins: the 32-bit limit, then the
	 * flash size, then the end offset, then the recommended offset. Offsets must be strictly below
	 * the flash size, so with a size of 0x100000 an offset of 0x100000 is an error.
	 */
	private static IStatus validateStartOffset(WfpBaseFlashOperation operation) {
		Long startOffset = operation.getStartOffset();
		Long endOffset = operation.getEndOffset();
		Long maxOffset = MAX_NUMERIC_VALUE - 1;

		Long flashSize = null;
		FlashInterface flashInterface = operation.getWfpFlash().getFlashInterface();
		if (flashInterface != null) {
			flashSize = flashInterface.getFlashSize();
		}

		if (startOffset > maxOffset) {
			return error(String.format("Start offset exceeds max value (%s)", getFormattedString(maxOffset)));
		}

		if (flashSize != null && startOffset >= flashSize) {
			return error(String.format("Start offset exceeds flash size (%s)", getFormattedString(flashSize)));
		}

		if (endOffset != null && startOffset > endOffset) {
			return error("Start offset exceeds end offset");
		}

		if (!(operation instanceof WfpData)) {
			return ok();
		}

		WfpData data = (WfpData) operation;
		if (data.getFile() == null) {
			return ok();
		}

		Device device = data.getWfpFlash().getWfpTarget().getDevice();
		String fileExtension = FilenameUtils.getExtension(data.getFile());
		FlashArea flashArea = device.getFlashAreaByExtension(fileExtension);

		if (flashArea == null || flashArea.getOffset() == null) {
			return ok();
		}

		// A result of -1 means the area's address cannot be expressed inside the chosen interface,
		// so the area's raw offset becomes the expected value.
		Long offset = getTargetOffsetForFlashInterface(flashArea, data.getWfpFlash().getFlashInterface());
		if (offset < 0) {
			offset = flashArea.getOffset();
		}

		// equals compares Long values; == would compare references and fail for most offsets.
		if (!startOffset.equals(offset)) {
			return warning(String.format("Expected start offset for *.%s files is %s", fileExtension, getFormattedString(offset)));
		}

		return info(String.format("This is the recommended start offset for *.%s files", fileExtension));
	}

	/**
	 * The end offset is optional, and null passes. When it is set it follows the same strict
	 * limits as the start offset.
	 */
	private static IStatus validateEndOffset(WfpBaseFlashOperation operation) {
		Long endOffset = operation.getEndOffset();
		Long maxOffset = MAX_NUMERIC_VALUE - 1;

		Long flashSize = null;
		FlashInterface flashInterface = operation.getWfpFlash().getFlashInterface();
		if (flashInterface != null) {
			flashSize = flashInterface.getFlashSize();
		}

		if (endOffset == null) {
			return ok();
		}

		if (endOffset > maxOffset) {
			return error(String.format("End offset exceeds max value (%s)", getFormattedString(maxOffset)));
		}

		if (flashSize != null && endOffset >= flashSize) {
			return error(String.format("End offset exceeds flash size (%s)", getFormattedString(flashSize)));
		}

		return ok();
	}

	/**
	 * Unlike offsets, a size may equal the flash size and may reach 0xFFFFFFFF, because both
	 * comparisons are strict. The warning applies only when the area is not "MFW", its interface
	 * equals the operation's, and its size is known. For example, a size of 131072 against an area
	 * of 65536 reads "(128 KB) exceeds the flash area size (64 KB)".
	 */
	private static IStatus validateSize(WfpBaseFlashOperation operation) {
		Long size = operation.getSize();
		Long maxSize = MAX_NUMERIC_VALUE;

		Long flashSize = null;
		FlashInterface flashInterface = operation.getWfpFlash().getFlashInterface();
		if (flashInterface != null) {
			flashSize = flashInterface.getFlashSize();
		}

		if (size > maxSize) {
			return error(String.format("Size exceeds max value (%s)", getFormattedString(maxSize)));
		}

		if (flashSize != null && size > flashSize) {
			return error(String.format("Size exceeds flash size (%s)", getFormattedString(flashSize)));
		}

		if (!(operation instanceof WfpData)) {
			return ok();
		}

		WfpData data = (WfpData) operation;

		if (data.getFile() == null) {
			return ok();
		}

		Device device = data.getWfpFlash().getWfpTarget().getDevice();
		String fileExtension = FilenameUtils.getExtension(data.getFile());

		FlashArea flashArea = device.getFlashAreaByExtension(fileExtension);

		if (flashArea != null &&
			!"MFW".equals(flashArea.getId()) &&
			flashArea.getFlashInterface() != null &&
			flashArea.getFlashInterface().equals(flashInterface) &&
			flashArea.getSize() != null &&
			size > flashArea.getSize()) {

			return warning(String.format("'%s' (%s) exceeds the flash area size (%s)",
					FilenameUtils.getName(data.getFile()),
					FileUtils.byteCountToDisplaySize(size),
					FileUtils.byteCountToDisplaySize(flashArea.getSize())));
		}

		return ok();
	}

	/**
	 * Returns OK when there is no interface, no file, no matching area or no area interface.
	 * Otherwise it returns a warning or an info status.
	 */
	private static IStatus validateFlashInterface(WfpBaseFlashOperation operation) {
		if (!(operation instanceof WfpData)) {
			return ok();
		}

		FlashInterface flashInterface = operation.getWfpFlash().getFlashInterface();
		if (flashInterface == null) {
			return ok();
		}

		WfpData data = (WfpData) operation;

		if (data.getFile() == null) {
			return ok();
		}

		Device device = data.getWfpFlash().getWfpTarget().getDevice();
		String fileExtension = FilenameUtils.getExtension(data.getFile());
		FlashArea flashArea = device.getFlashAreaByExtension(fileExtension);

		if (flashArea == null || flashArea.getFlashInterface() == null) {
			return ok();
		}

		if (!isDataInArea(data, flashArea)) {
			return warning(String.format("Expected destination flash for *.%s files is '%s'", fileExtension, flashArea.getFlashInterface()));
		}

		return info(String.format("This is the recommended destination flash for *.%s files", fileExtension));
	}

	/**
	 * Converts the area's absolute address into an offset relative to targetInterface. The area's
	 * interface memory address and the area offset are unboxed, so both must be non-null. Example:
	 * area interface at 0x10000000 with area offset 0x8000 gives 0x10008000. A target at
	 * 0x10000000 with size 0x400000 yields 0x8000, while a target at 0x20000000 yields -1.
	 */
	private static long getTargetOffsetForFlashInterface(FlashArea flashArea, FlashInterface targetInterface) {
		if (targetInterface == null || targetInterface.getFlashSize() == null || targetInterface.getMemoryAddress() == null) {
			return -1;
		}

		long destinationMemoryAddr = flashArea.getFlashInterface().getMemoryAddress() + flashArea.getOffset();

		long targetStartAddress = targetInterface.getMemoryAddress();
		long targetOffset = destinationMemoryAddr - targetStartAddress;

		// This sum equals destinationMemoryAddr again. The check accepts addresses in the
		// half-open range from the start up to start plus flash size.
		long targetMemoryAddress = targetStartAddress + targetOffset;
		long result = targetOffset;

		if (targetMemoryAddress < targetStartAddress || targetMemoryAddress >= targetStartAddress + targetInterface.getFlashSize()) {
			result = -1;
		}

		return result;
	}

	/**
	 * Succeeds when the data's interface is the area's own interface, or when inRangeOf accepts
	 * the area's absolute address. The caller has already ensured the data interface is non-null.
	 */
	private static boolean isDataInArea(WfpData data, FlashArea flashArea) {
		FlashInterface flashInterface = flashArea.getFlashInterface();
		long targetMemoryAddress = flashInterface.getMemoryAddress() + flashArea.getOffset();

		FlashInterface dataFlashInterface = data.getWfpFlash().getFlashInterface();

		if (!dataFlashInterface.equals(flashInterface) && !dataFlashInterface.inRangeOf(targetMemoryAddress)) {
			return false;
		}

		return true;
	}

	/**
	 * Uppercase hex with a 0x prefix; 4294967294 becomes "0xFFFFFFFE".
	 */
	private static String getFormattedString(Long num) {
		return String.format("0x%X", num);
	}

	/**
	 * Every non-OK status carries the same plugin identifier.
	 */
	private static IStatus error(String message) {
		return new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", message);
	}

	private static IStatus warning(String message) {
		return new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher", message);
	}

	private static IStatus info(String message) {
		return new Status(IStatus.INFO, "com.zalsania.netx.tools.flasher", message);
	}

	/**
	 * The shared OK_STATUS has severity OK, so validateWfpBaseFlashOperation sets no marker for
	 * it.
	 */
	private static IStatus ok() {
		return Status.OK_STATUS;
	}

	/**
	 * A single marker instance is added to every item the navigator visits, so removeMarker can
	 * later drop that same object from each of them.
	 */
	private static void setMarker(String propName, BaseWfpItem item, int severity) {
		WfpTemporaryMarker marker = new WfpTemporaryMarker(propName, severity);
		WfpHierarchieNavigator.iterateParents(item,
			curr -> curr.getMarkers().add(marker));
	}

	/**
	 * Matching markers are found only on the item itself, by type and property name. The stream is
	 * collected into a list first, so the marker collections are not modified while being
	 * streamed. The same objects are then removed from each visited item, and nothing is done when
	 * none match.
	 */
	private static void removeMarker(String propName, BaseWfpItem item) {
		List<WfpMarker> markers = item.getMarkers().stream()
				.filter(m -> m instanceof WfpTemporaryMarker
						&& ((WfpTemporaryMarker) m).getPropertyName().equals(propName))
				.collect(Collectors.toList());
		if (markers.isEmpty()) {
			return;
		}

		WfpHierarchieNavigator.iterateParents(item,
			curr -> curr.getMarkers().removeAll(markers));
	}
}
