/*
 * Derives the dependent fields of one flash operation row from the operation chosen on the shared
 * multi-file bean, the selected file and the detected device. Those fields are start offset, end
 * offset, size, flash interface, the entire-memory flag and which inputs are enabled or visible.
 * Each public method handles one changed input and recomputes the other fields through private
 * helpers. Ranges are inclusive: end equals start plus size minus 1, and a size of 0 gives a null
 * end. Default sizes come from the row's flash interface, and a device flash area matched by file
 * extension can preset the offset, interface and size.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher;

import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class OperationParamsUpdater {
	private final MultiFilesBean multiFilesBean;
	private final DeviceBean deviceBean;
	private final OperationParamsBean paramsBean;

	public OperationParamsUpdater(DeviceBean deviceBean, MultiFilesBean wizardBean, OperationParamsBean paramsBean) {
		this.deviceBean =  deviceBean;
		this.multiFilesBean = wizardBean;
		this.paramsBean = paramsBean;
	}

	public void onOperationChanged() {
		switch (multiFilesBean.getOperation()) {
		case READ:
			resetReadFlashParams();
			break;
		case WRITE:
			resetWriteFlashParams();
			break;
		case VERIFY:
			resetVerifyFlashParams();
			break;
		case ERASE:
			resetEraseFlashParams();
			break;
		default:
			break;
		}
	}

	/**
	 * Erase uses no file, so nothing depends on the path.
	 */
	public void onSelectedFileChanged() {
		if (multiFilesBean.getOperation() == MultiFilesOperation.ERASE) {
			// do nothing
			return;
		}

		// File path has been changed. Update the related fields accordingly
		setPredefinedFileOffset();
		// For read, a flash area size known for the extension becomes the size, and entire memory
		// is ticked only when no such size exists; the call after that sets the enable flags and
		// full-range values.
		if (multiFilesBean.getOperation() == MultiFilesOperation.READ) {
			setPredefinedFlashAreaSize();
			paramsBean.setEntireMemory(!isFlashAreaSizeDetected());
			onEntireMemorySelectionChanged();
		} else {
			// Write and verify operations use the size of the selected file
			paramsBean.setSize(getSelectedFileSize());
		}
		// The end is computed last, once start and size are final; start 0x1000 with size 0x200
		// gives end 0x11FF.
		updateEndOffset();
	}

	public void onStartOffsetChanged() {
		// For write and verify, the file fixes the size, so moving the start shifts the end; for
		// other operations, the end stays and the size is recomputed.
		if (multiFilesBean.getOperation() != MultiFilesOperation.WRITE && multiFilesBean.getOperation() != MultiFilesOperation.VERIFY) {
			updateSize();
		} else {
			updateEndOffset();
		}
	}

	public void onEndOffsetChanged() {
		updateSize();
	}

	public void onSizeChanged() {
		updateEndOffset();
	}

	public void onFlashInterfaceChanged() {
		// Write and verify ranges follow the file, not the flash size.
		if (multiFilesBean.getOperation() == MultiFilesOperation.WRITE || multiFilesBean.getOperation() == MultiFilesOperation.VERIFY) {
			return;
		}

		// With entire memory selected, span the whole flash of the current interface
		if (paramsBean.isEntireMemory()) {
			// For example, an interface flash size of 0x100000 gives end offset 0xFFFFF.
			paramsBean.setEndOffset(getDefaultEndOffset());
			paramsBean.setSize(getDefaultSize());
		}
	}

	public void onEntireMemorySelectionChanged() {
		paramsBean.setStartOffsetEnabled(!paramsBean.isEntireMemory());
		paramsBean.setEndOffsetEnabled(!paramsBean.isEntireMemory());
		paramsBean.setSizeEnabled(!paramsBean.isEntireMemory());

		if (paramsBean.isEntireMemory()) {
			paramsBean.setStartOffset(getDefaultStartOffset());
			paramsBean.setEndOffset(getDefaultEndOffset());
			paramsBean.setSize(getDefaultSize());
		}
	}

	/**
	 * The start is reset to 0 first so that a flash area offset can override it, and the end is
	 * then derived from the final start and the file size; only the start offset stays editable.
	 */
	private void resetWriteFlashParams() {
		paramsBean.setStartOffset(getDefaultStartOffset());
		paramsBean.setSize(getSelectedFileSize());
		setPredefinedFileOffset();
		updateEndOffset();

		paramsBean.setFilePathVisible(true);
		paramsBean.setStartOffsetEnabled(true);
		paramsBean.setEndOffsetEnabled(false);
		paramsBean.setSizeEnabled(false);
		paramsBean.setEntireMemory(false);
		paramsBean.setEntireMemoryEnabled(false);
	}

	private void resetVerifyFlashParams() {
		// verify works same way as write
		resetWriteFlashParams();
	}

	/**
	 * Full-flash defaults are set first, then a flash area offset and size may replace them, and
	 * the end is recomputed from the result.
	 */
	private void resetReadFlashParams() {
		paramsBean.setStartOffset(getDefaultStartOffset());
		paramsBean.setEndOffset(getDefaultEndOffset());
		paramsBean.setSize(getDefaultSize());
		setPredefinedFileOffset();
		setPredefinedFlashAreaSize();
		updateEndOffset();

		paramsBean.setFilePathVisible(true);
		paramsBean.setEntireMemory(!isFlashAreaSizeDetected());
		onEntireMemorySelectionChanged();
		paramsBean.setEntireMemoryEnabled(true);
	}

	private void resetEraseFlashParams() {
		paramsBean.setStartOffset(getDefaultStartOffset());
		paramsBean.setEndOffset(getDefaultEndOffset());
		paramsBean.setSize(getDefaultSize());

		paramsBean.setFilePathVisible(false);
		paramsBean.setStartOffsetEnabled(false);
		paramsBean.setEndOffsetEnabled(false);
		paramsBean.setSizeEnabled(false);
		paramsBean.setEntireMemory(true);
		paramsBean.setEntireMemoryEnabled(true);
	}

	private Long getDefaultStartOffset() {
		return 0L;
	}

	/**
	 * For write, the default size is 0, which makes the default end offset null; for other
	 * operations it is the interface's flash size, or MAX_NUMERIC_VALUE when that size is unknown.
	 */
	private Long getDefaultSize() {
		if (multiFilesBean.getOperation() == MultiFilesOperation.WRITE) {
			return 0L;
		}

		FlashInterface flashInterface = paramsBean.getFlashInterface();
		return flashInterface != null && flashInterface.getFlashSize() != null ? flashInterface.getFlashSize() : OperationParamsBean.MAX_NUMERIC_VALUE;
	}

	private Long getDefaultEndOffset() {
		return calculateEndOffset(getDefaultStartOffset(), getDefaultSize());
	}

	/**
	 * A null path, a directory or a missing file all give size 0.
	 */
	private Long getSelectedFileSize() {
		long size = 0;
		if (paramsBean.getFilePath() != null) {
			File file = new File(paramsBean.getFilePath());
			if (file.isFile()) {
				size = file.length();
			}
		}
		return size;
	}

	private FlashArea getFlashArea() {
		// FilenameUtils returns the text after the last dot, or null for a null path, so a row
		// without a file matches no flash area.
		String fileExtension = FilenameUtils.getExtension(paramsBean.getFilePath());

		if (fileExtension != null && !fileExtension.isEmpty()) {
			return deviceBean.getDetectedDevice().getFlashAreaByExtension(fileExtension);
		}

		return null;
	}

	private boolean isFlashAreaSizeDetected() {
		FlashArea flashArea = getFlashArea();
		if (flashArea != null && flashArea.getSize() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Besides the offset, the row's flash interface is switched to the area's interface, so later
	 * default sizes use that interface's flash size.
	 */
	private void setPredefinedFileOffset() {
		FlashArea flashArea = getFlashArea();
		if (flashArea != null && flashArea.getOffset() != null) {
			paramsBean.setStartOffset(flashArea.getOffset());
			paramsBean.setFlashInterface(flashArea.getFlashInterface());
		} else {
			return;
		}
	}

	private void setPredefinedFlashAreaSize() {
		FlashArea flashArea = getFlashArea();
		if (flashArea != null && flashArea.getSize() != null) {
			paramsBean.setSize(flashArea.getSize());
		} else {
			return;
		}
	}

	private void updateEndOffset() {
		Long startOffset = paramsBean.getStartOffset();
		Long size = paramsBean.getSize();
		Long endOffset = calculateEndOffset(startOffset, size);
		paramsBean.setEndOffset(endOffset);
	}

	/**
	 * The size is updated only when the end is null or not before the start: start 0x100 with end
	 * 0x1FF gives size 0x100, a null end gives 0, and an end below the start leaves the size
	 * unchanged.
	 */
	private void updateSize() {
		Long startOffset = paramsBean.getStartOffset();
		Long endOffset = paramsBean.getEndOffset();
		if (endOffset == null || startOffset <= endOffset) {
			Long size = calculateSize(startOffset, endOffset);
			paramsBean.setSize(size);
		}
	}

	private Long calculateEndOffset(Long startOffset, Long size) {
		// Size 0 means an empty range, which has no end offset, hence null.
		return (size != 0) ? startOffset + size - 1 : null;
	}

	private Long calculateSize(Long startOffset, Long endOffset) {
		return (endOffset != null) ? endOffset - startOffset + 1 : 0;
	}
}
