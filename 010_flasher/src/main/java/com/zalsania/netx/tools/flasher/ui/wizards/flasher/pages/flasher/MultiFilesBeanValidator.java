/*
 * Checks each file operation entry of a multi-file flash job (read, write, verify or erase) and
 * keeps the wizard page's completion flag up to date. The page-level validate calls the per-entry
 * validate for every entry. That method computes separate statuses for file path, start offset,
 * end offset, size and flash interface, then picks which of them to store in the entry bean under
 * field keys. When there is no offset or size error, a protected-flash-area check can take the
 * place of the offset statuses. The page is marked incomplete if any entry has an error or lacks
 * required input, or if no chip is detected.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.pages.flasher;

import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.Device;
import com.zalsania.netx.tools.flasher.model.FlashArea;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.FlashWizard;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.DeviceBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.NetX90ParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.MultiFilesOperation;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.OperationParamsBean;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.beans.flasher.ProtectionLevel;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedAreasRichStatus;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.controls.ProtectedFlashAreasDialog;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Performs validation on the {@link MultiFilesBean} object.
 */
public class MultiFilesBeanValidator
{
    /**
     * Page whose completion flag is driven here; its wizard supplies the flasher for the SQI hint,
     * and its shell is the parent of the protected-areas dialog.
     */
    private final WizardPage page;

    /**
     * Keeps the page so the validate methods can change its completion state and reach its wizard
     * and shell.
     */
    public MultiFilesBeanValidator(WizardPage page)
    {
        this.page = page;
    }

    public void validate(DeviceBean deviceBean, MultiFilesBean multiFilesBean, NetX90ParamsBean netX90ParamsBean)
    {
        // The flag starts true and the steps below only ever clear it, so any one failing check
        // leaves the page incomplete. The loops never stop early, because each per-entry validate
        // also refreshes the statuses stored in its bean.
        page.setPageComplete(true);

        for (OperationParamsBean paramsBean : multiFilesBean.getOperationParams())
        {
            // The returned MultiStatus carries the highest severity of the statuses stored for the
            // entry, so a single error in any field marks the page incomplete.
            MultiStatus status = validate(deviceBean, multiFilesBean, netX90ParamsBean, paramsBean);
            if (status.getSeverity() == IStatus.ERROR)
            {
                page.setPageComplete(false);
            }
        }

        // Completeness is checked apart from the statuses: an empty file path validates as OK but
        // still fails here.
        for (OperationParamsBean paramsBean : multiFilesBean.getOperationParams())
        {
            if (!isComplete(multiFilesBean, paramsBean))
            {
                page.setPageComplete(false);
            }
        }

        // device not detected
        if (deviceBean.getDetectedDevice() == null || deviceBean.getDetectedDevice().getChipType().getId() == 0)
        {
            // A chip type id of 0 is treated the same as having no detected device.
            page.setPageComplete(false);
        }
    }

    /**
     * Validates one entry, replaces the statuses stored in its bean, and returns them wrapped in a
     * MultiStatus.
     */
    public MultiStatus validate(DeviceBean deviceBean, MultiFilesBean multiFilesBean, NetX90ParamsBean netX90ParamsBean, OperationParamsBean paramsBean)
    {
        // Clearing first matters because only some keys are set below; for example
        // "flashInterface" is stored only in the last branch, so without the clear an old status
        // would linger.
        paramsBean.clearValidationStatuses();

        // validate fields individually and store their per-field statuses in the bean
        IStatus filePathStatus = validateFilePath(multiFilesBean, paramsBean);
        // All field statuses are computed up front, even those the branches below then discard.
        IStatus startOffsetStatus = validateStartOffset(deviceBean, multiFilesBean, paramsBean);
        IStatus endOffsetStatus = validateEndOffset(paramsBean);
        IStatus sizeStatus = validateSize(deviceBean, multiFilesBean, paramsBean);
        IStatus flashInterfaceStatus = validateFlashInterface(deviceBean, multiFilesBean, paramsBean);

        // file path is always validated, but other fields depend on more validation logic below
        paramsBean.setValidationStatus("filePath", filePathStatus);

        // validate start & end offset: if any error, choose it; else choose protected flash area warning
        if (startOffsetStatus.getSeverity() == IStatus.ERROR || endOffsetStatus.getSeverity() == IStatus.ERROR || sizeStatus.getSeverity() == IStatus.ERROR)
        {
            // If any offset or size check fails, the three raw statuses are stored as they are,
            // the protected-area check is skipped, and no flash interface status is stored.
            paramsBean.setValidationStatus("startOffset", startOffsetStatus);
            paramsBean.setValidationStatus("endOffset", endOffsetStatus);
            paramsBean.setValidationStatus("size", sizeStatus);
        }
        else
        {
            // Protected areas are checked only once the offsets and size are acceptable.
            IStatus protectedFlashAreasStatus = validateProtectedFlashAreas(deviceBean, multiFilesBean, netX90ParamsBean, paramsBean);

            if (protectedFlashAreasStatus.getSeverity() != IStatus.OK)
            {
                // Any non-OK protected-area status (info, warning or error) is stored under both
                // offset keys. It hides the start offset hint and the flash interface status.
                paramsBean.setValidationStatus("startOffset", protectedFlashAreasStatus);
                paramsBean.setValidationStatus("endOffset", protectedFlashAreasStatus);
                paramsBean.setValidationStatus("size", sizeStatus);
            }
            else
            {
                // Only on this path is the flash interface status stored. End offset is left unset
                // here because its status can only be OK when no error was found above.
                paramsBean.setValidationStatus("startOffset", startOffsetStatus);
                paramsBean.setValidationStatus("size", sizeStatus);
                paramsBean.setValidationStatus("flashInterface", flashInterfaceStatus);
            }
        }

        return newMultiStatus(paramsBean.getValidationStatuses());
    }

    private IStatus validateFilePath(MultiFilesBean multiFilesBean, OperationParamsBean paramsBean)
    {
        // Erase reads and writes no file, and a missing path counts as OK because isComplete
        // reports it instead.
        if (multiFilesBean.getOperation() == MultiFilesOperation.ERASE || paramsBean.getFilePath() == null)
        {
            return ok();
        }

        String filePath = paramsBean.getFilePath();
        if (filePath.isEmpty())
        {
            return ok();
        }
        else if (!Path.EMPTY.isValidPath(filePath))
        {
            return error(String.format("'%s' is not a valid path", filePath));
        }

        File file = new File(filePath);

        if (!file.isAbsolute())
        {
            return error(String.format("'%s' is not an absolute path", file));
        }

        // Write and verify read from the file, so it must already exist as a regular file.
        if (multiFilesBean.getOperation() == MultiFilesOperation.WRITE || multiFilesBean.getOperation() == MultiFilesOperation.VERIFY)
        {
            if (!file.isFile())
            {
                return error(String.format("'%s' is not a file or does not exist", file));
            }
        }
        else if (multiFilesBean.getOperation() == MultiFilesOperation.READ)
        {
            // For read the file is a target: an existing file only warns, while a directory or a
            // missing parent directory is an error.
            if (file.isFile())
            {
                return warning(String.format("'%s' already exists", file));
            }
            else if (file.isDirectory())
            {
                return error(String.format("'%s' is a directory", file));
            }
            else if (!file.getParentFile().exists())
            {
                return error(String.format("Directory '%s' does not exist", file.getParentFile()));
            }
        }

        return ok();
    }

    private IStatus validateStartOffset(DeviceBean deviceBean, MultiFilesBean multiFilesBean, OperationParamsBean paramsBean)
    {
        // The start offset must be non-null, because the comparisons below unbox it.
        Long startOffset = paramsBean.getStartOffset();
        Long endOffset = paramsBean.getEndOffset();

        // Offsets are zero-based, so the largest offset is one below the largest size. With a
        // flash size of 0x10000, start 0xFFFF passes, start 0x10000 fails, and a size of 0x10000
        // still passes validateSize.
        Long maxOffset = OperationParamsBean.MAX_NUMERIC_VALUE - 1;

        FlashInterface flashInterface = paramsBean.getFlashInterface();
        Long flashSize = flashInterface != null ? flashInterface.getFlashSize() : null;

        // exceeds maximum value
        if (startOffset > maxOffset)
        {
            // The checks run in order and the first failure is returned, so the max-value message
            // wins over the flash-size message.
            return error(String.format("Start offset exceeds max value (%s)", getFormattedString(maxOffset)));
        }

        // start offset exceeds flash size
        if (flashSize != null && startOffset >= flashSize)
        {
            return error(String.format("Start offset exceeds flash size (%s)", getFormattedString(flashSize)));
        }

        // start offset exceeds end offset
        if (endOffset != null && startOffset > endOffset)
        {
            return error("Start offset exceeds end offset");
        }

        // skip further validation for read & erase mode, and just return OK, since no file is read or written
        if (multiFilesBean.getOperation() == MultiFilesOperation.READ || multiFilesBean.getOperation() == MultiFilesOperation.ERASE)
        {
            // Read and erase do not depend on a file's type, so there is no extension-based hint
            // for them.
            return ok();
        }

        // skip further validation if no device is detected
        Device device = deviceBean.getDetectedDevice();
        if (device == null)
        {
            return ok();
        }

        // determine the flash area in the selected device, for the file's extension
        String fileExtension = FilenameUtils.getExtension(paramsBean.getFilePath());
        // The detected device maps the file's extension to the flash area where such files are
        // expected.
        FlashArea flashArea = device.getFlashAreaByExtension(fileExtension);
        if (flashArea == null || flashArea.getOffset() == null)
        {
            // no flash area with an offset known for this extension, so there is nothing to compare against
            return ok();
        }

        // return warning if start offset different to expected for the file extension
        if (!startOffset.equals(flashArea.getOffset()))
        {
            // This is a warning rather than an error, so an unusual offset still leaves the page
            // completable.
            return warning(String.format("Expected start offset for *.%s files is %s", fileExtension, getFormattedString(flashArea.getOffset())));
        }

        // return details if recommended start offset
        return info(String.format("This is the recommended start offset for *.%s files", fileExtension));
    }

    private IStatus validateEndOffset(OperationParamsBean paramsBean)
    {
        // Unlike the start offset, a null end offset is accepted without any check.
        Long endOffset = paramsBean.getEndOffset();
        Long maxOffset = OperationParamsBean.MAX_NUMERIC_VALUE - 1;
        FlashInterface flashInterface = paramsBean.getFlashInterface();
        Long flashSize = flashInterface != null ? flashInterface.getFlashSize() : null;

        if (endOffset == null)
        {
            return ok();
        }
        else if (endOffset > maxOffset)
        {
            return error(String.format("End offset exceeds max value (%s)", getFormattedString(maxOffset)));
        }
        else if (flashSize != null && endOffset >= flashSize)
        {
            return error(String.format("End offset exceeds flash size (%s)", getFormattedString(flashSize)));
        }

        return ok();
    }

    private IStatus validateSize(DeviceBean deviceBean, MultiFilesBean multiFilesBean, OperationParamsBean paramsBean)
    {
        // The size must be non-null, because it is unboxed below. Unlike offsets, it may equal the
        // maximum value or the flash size.
        Long size = paramsBean.getSize();
        Long maxSize = OperationParamsBean.MAX_NUMERIC_VALUE;

        FlashInterface flashInterface = paramsBean.getFlashInterface();
        Long flashSize = flashInterface != null ? flashInterface.getFlashSize() : null;

        // exceeds maximum value
        if (size > maxSize)
        {
            return error(String.format("Size exceeds max value (%s)", getFormattedString(maxSize)));
        }

        // size exceeds flash size
        if (flashSize != null && size > flashSize)
        {
            return error(String.format("Size exceeds flash size (%s)", getFormattedString(flashSize)));
        }

        // skip further validation for read & erase mode, and just return OK, since no file is read or written
        if (multiFilesBean.getOperation() == MultiFilesOperation.READ || multiFilesBean.getOperation() == MultiFilesOperation.ERASE)
        {
            return ok();
        }

        // skip further validation if no device is detected
        Device device = deviceBean.getDetectedDevice();
        if (device == null)
        {
            return ok();
        }

        // determine the flash area in the selected device, for the file's extension
        String fileExtension = FilenameUtils.getExtension(paramsBean.getFilePath());
        FlashArea flashArea = device.getFlashAreaByExtension(fileExtension);
        // The area's size is used only when the area lies on the same flash interface as the one
        // selected for this entry.
        if (flashArea == null || flashArea.getFlashInterface() == null || !flashArea.getFlashInterface().equals(flashInterface) || flashArea.getSize() == null)
        {
            // no matching flash area with a known size, so there is nothing to compare against
            return ok();
        }

        // return warning if size is larger than the flash area size for the file extension
        if (size > flashArea.getSize())
        {
            // byteCountToDisplaySize rounds down to whole units, so 1536 bytes displays as "1 KB".
            return warning(String.format("'%s' (%s) exceeds the flash area size (%s)",
                    FilenameUtils.getName(paramsBean.getFilePath()),
                    FileUtils.byteCountToDisplaySize(size),
                    FileUtils.byteCountToDisplaySize(flashArea.getSize())));
        }
        return ok();
    }

    private IStatus validateFlashInterface(DeviceBean deviceBean, MultiFilesBean multiFilesBean, OperationParamsBean paramsBean)
    {
        FlashInterface flashInterface = paramsBean.getFlashInterface();
        // A missing interface is reported by isComplete, not here.
        if (flashInterface == null)
        {
            return ok();
        }

        // Optional hint added to the status message. It starts with two line breaks so it can
        // follow another message, and it is trimmed when it stands alone.
        String externalSqiFlashMsg = "";
        // The hint needs the flasher, which only a FlashWizard provides.
        if (page.getWizard() instanceof FlashWizard)
        {
            FlashWizard wizard = (FlashWizard) page.getWizard();
            IFlasher flasher = wizard.getFlasher();
            boolean isReadOrVerify = MultiFilesOperation.READ == multiFilesBean.getOperation() || MultiFilesOperation.VERIFY == multiFilesBean.getOperation();

            // The hint applies only to a SEGGER flasher on the interface with id "SQI_FLASH", and
            // only for read or verify.
            if (flasher.getFlasherVendor() == IFlasher.FlasherVendor.SEGGER && "SQI_FLASH".equals(flashInterface.getId()) && isReadOrVerify)
            {
                externalSqiFlashMsg = String.format("\n\nThe hardware configuration must initialize Serial Flash (SQI)\nfor the %s command to succeed via J-Link Commander.",
                        multiFilesBean.getOperation().getName().toLowerCase());
            }
        }

        // skip further validation for read & erase mode, only the SQI flash hint is reported, if any
        if (multiFilesBean.getOperation() == MultiFilesOperation.READ || multiFilesBean.getOperation() == MultiFilesOperation.ERASE)
        {
            // Erase never builds the hint, so for erase this is always OK. Read can return the
            // hint as an info status, while verify goes on to the checks below.
            return externalSqiFlashMsg.isEmpty() ? ok() : info(externalSqiFlashMsg.trim());
        }

        // determine the flash area in the selected device, for the file's extension
        String fileExtension = FilenameUtils.getExtension(paramsBean.getFilePath());
        // As in the start offset and size checks, further validation is skipped if no device is
        // detected.
        if (deviceBean.getDetectedDevice() == null)
        {
            // As in the start offset and size checks, further validation is skipped if no device
            // is detected.
            return externalSqiFlashMsg.isEmpty() ? ok() : info(externalSqiFlashMsg.trim());
        }
        FlashArea flashArea = deviceBean.getDetectedDevice().getFlashAreaByExtension(fileExtension);
        if (flashArea == null || flashArea.getFlashInterface() == null)
        {
            return externalSqiFlashMsg.isEmpty() ? ok() : info(externalSqiFlashMsg.trim());
        }

        // return warning if flash interface does not match the expected for the file extension
        if (!isFlashInterfaceInArea(flashInterface, flashArea))
        {
            // A mismatch is a warning only; the SQI hint, if any, is appended.
            return warning(String.format("Expected destination flash for *.%s files is '%s'%s", fileExtension, flashArea.getFlashInterface(), externalSqiFlashMsg));
        }

        // return details if recommended destination flash
        return info(String.format("This is the recommended destination flash for *.%s files%s", fileExtension, externalSqiFlashMsg));
    }

    private IStatus validateProtectedFlashAreas(DeviceBean deviceBean, MultiFilesBean multiFilesBean, NetX90ParamsBean netX90ParamsBean, OperationParamsBean paramsBean)
    {
        // Read and verify do not change flash contents, so protected areas do not matter for them.
        if (multiFilesBean.getOperation() == MultiFilesOperation.READ || multiFilesBean.getOperation() == MultiFilesOperation.VERIFY)
        {
            return ok();
        }

        Long startOffset = paramsBean.getStartOffset();
        Long endOffset = paramsBean.getEndOffset();
        FlashInterface flashInterface = paramsBean.getFlashInterface();

        // Without an end offset, an interface or its flash size, the covered range cannot be
        // judged.
        if (endOffset == null || flashInterface == null || flashInterface.getFlashSize() == null)
        {
            return ok();
        }

        // generate warning or error status based on operation & protected areas
        Device device = deviceBean.getDetectedDevice();
        if (device == null)
        {
            return ok();
        }
        // Returns the device's protected areas that the start..end range touches on the selected
        // interface.
        List<FlashArea> protectedFlashAreas = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface);

        if (protectedFlashAreas.isEmpty())
        {
            return ok();
        }

        List<FlashArea> protectedFlashAreasError = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface, ProtectionLevel.ERROR);
        List<FlashArea> protectedFlashAreasWarning = device.getProtectedFlashAreas(startOffset, endOffset, flashInterface, ProtectionLevel.WARNING);

        // Erase yields WARNING if a warning-level area is hit, otherwise INFO, even when only
        // error-level areas are hit. Write yields ERROR before WARNING. If the hit areas are in
        // neither filtered list, the severity stays 0, which equals IStatus.OK, and the caller
        // then shows the normal offset statuses.
        int richSeverityStatus = 0;
        if (multiFilesBean.getOperation() == MultiFilesOperation.ERASE)
        {
            richSeverityStatus = !protectedFlashAreasWarning.isEmpty() ? IStatus.WARNING : IStatus.INFO;
        }
        else if (!protectedFlashAreasError.isEmpty() || !protectedFlashAreasWarning.isEmpty())
        {
            richSeverityStatus = !protectedFlashAreasError.isEmpty() ? IStatus.ERROR : IStatus.WARNING;
        }

        // The status carries a callback that opens the protected-areas dialog for this page's
        // shell.
        ProtectedAreasRichStatus status = new ProtectedAreasRichStatus(richSeverityStatus, deviceBean, multiFilesBean, paramsBean, () -> {
            ProtectedFlashAreasDialog dialog = new ProtectedFlashAreasDialog(page.getShell(), netX90ParamsBean, deviceBean);
            // Because the dialog does not block, open returns at once rather than waiting for the
            // dialog to close.
            dialog.setBlockOnOpen(false);
            dialog.open();
        });

        return status;
    }

    private static boolean isFlashInterfaceInArea(FlashInterface flashInterface, FlashArea flashArea)
    {
        FlashInterface areaFlashInterface = flashArea.getFlashInterface();
        // Without an area offset there is no address to test, so only an exact interface match
        // counts.
        if (flashArea.getOffset() == null)
        {
            return flashInterface.equals(areaFlashInterface);
        }
        // The expected absolute address is the area interface's base plus the area offset. For
        // example, base 0x1000 and offset 0x200 give 0x1200, and any selected interface whose
        // range covers 0x1200 is accepted.
        long targetMemoryAddress = (areaFlashInterface.getMemoryAddress() + flashArea.getOffset());
        if (flashInterface.equals(areaFlashInterface) || flashInterface.inRangeOf(targetMemoryAddress))
        {
            return true;
        }
        return false;
    }

    /**
     * Determines whether the views are filled with enough information to consider a bean ready for its operation.
     *
     * @param multiFilesBean the bean holding the selected operation
     * @param paramsBean the operation parameters to consider
     * @return true if the bean contains enough information, false otherwise
     */
    private boolean isComplete(MultiFilesBean multiFilesBean, OperationParamsBean paramsBean)
    {
        // check file path
        if (multiFilesBean.getOperation() != MultiFilesOperation.ERASE && (paramsBean.getFilePath() == null || paramsBean.getFilePath().isEmpty()))
        {
            return false;
        }

        // check size
        if (paramsBean.getSize().equals(0L))
        {
            return false;
        }

        // check flash interface
        if (paramsBean.getFlashInterface() == null)
        {
            return false;
        }

        return true;
    }

    @SuppressWarnings("boxing")
    private String getFormattedString(Long num)
    {
        // Formats as upper-case hexadecimal with a 0x prefix, so 65535 becomes "0xFFFF".
        return String.format("0x%X", num);
    }

    private IStatus ok()
    {
        // Returns the shared OK status singleton rather than a new instance.
        return Status.OK_STATUS;
    }

    private IStatus error(String message)
    {
        // Every status uses the same plug-in id, so they can be combined into one MultiStatus.
        return new Status(IStatus.ERROR, "com.zalsania.netx.tools.flasher", message);
    }

    private IStatus warning(String message)
    {
        return new Status(IStatus.WARNING, "com.zalsania.netx.tools.flasher", message);
    }

    private IStatus info(String message)
    {
        return new Status(IStatus.INFO, "com.zalsania.netx.tools.flasher", message);
    }

    private MultiStatus newMultiStatus(List<IStatus> childStatuses)
    {
        IStatus[] children = childStatuses.toArray(new IStatus[]{});
        // The MultiStatus takes the highest severity among its children and has no message of its
        // own. An empty list gives an OK result.
        return new MultiStatus("com.zalsania.netx.tools.flasher", 0, children, null, null);
    }
}
