/*
 * Describes one check of flash contents against a local file starting at an offset, and keeps the
 * outcome. execute calls IFlasher.verify with the device, interface, input file, offset, hash-only
 * flag and security folder. It stores the returned boolean in result, which getResult reads. No
 * size is held, so none is passed to the flasher.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.flasher;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.model.FlashInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard task: Verify the specified flash area.
 */
public class VerifyTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final FlashInterface flashInterface;
    private final File inputFile;
    private final long startOffset;
    private final boolean verifyHashOnly;
    private final File secFolder;

    /**
     * Set only when execute returns normally; if execute throws, the field keeps its old value,
     * which is false on a new task.
     */
    private boolean result;

    public VerifyTask(IFlasher flasher, DeviceInterface deviceInterface, FlashInterface flashInterface, File inputFile, long startOffset, boolean verifyHashOnly,
            File secFolder) {
        super(flasher);

        // The name tells the two modes apart, giving "verify_hash" when verifyHashOnly is true.
        // This is the only task here that sets the cancel flag to false.
        setTaskName(verifyHashOnly ? "verify_hash" : "verify");
        setCancelConfirmRequired(false);

        this.deviceInterface = deviceInterface;
        this.flashInterface = flashInterface;
        this.inputFile = inputFile;
        this.startOffset = startOffset;
        this.verifyHashOnly = verifyHashOnly;
        this.secFolder = secFolder;
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public FlashInterface getFlashInterface() {
        return flashInterface;
    }

    public File getInputFile() {
        return inputFile;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public boolean isVerifyHashOnly() {
        return verifyHashOnly;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // The boolean from the flasher is kept as is; exceptions reach the caller and leave result
        // untouched.
        result = flasher.verify(deviceInterface, flashInterface, inputFile, startOffset, verifyHashOnly, secFolder, monitor);
    }

    @Override
    public String toString() {
        // Prints no size or mode flag, so offset 8192 appears as "(<interface> <path> 2000)".
        return super.toString() + String.format("(%s %s %X)", flashInterface, inputFile, startOffset);
    }
}
