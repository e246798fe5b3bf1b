/*
 * Describes one write of a local file into flash starting at a given offset. The constructor fixes
 * the name "write", turns on the cancel flag and stores the device, interface, input file, offset
 * and security folder. execute passes these, with the progress monitor, to IFlasher.write. Unlike
 * EraseTask and ReadTask, it holds and passes no size.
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
 * Wizard task: Write the given file to the specified flash area.
 */
public class WriteTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final FlashInterface flashInterface;
    private final File inputFile;
    private final long startOffset;
    private final File secFolder;

    public WriteTask(IFlasher flasher, DeviceInterface deviceInterface, FlashInterface flashInterface, File inputFile, long startOffset, File secFolder) {
        super(flasher);

        setTaskName("write");
        setCancelConfirmRequired(true);

        this.deviceInterface = deviceInterface;
        this.flashInterface = flashInterface;
        this.inputFile = inputFile;
        this.startOffset = startOffset;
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

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Exceptions from the flasher reach the caller unchanged, and no result is kept.
        flasher.write(deviceInterface, flashInterface, inputFile, startOffset, secFolder, monitor);
    }

    @Override
    public String toString() {
        // Offset 65536 prints as 10000, giving "(<interface> <path> 10000)".
        return super.toString() + String.format("(%s %s %X)", flashInterface, inputFile, startOffset);
    }
}
