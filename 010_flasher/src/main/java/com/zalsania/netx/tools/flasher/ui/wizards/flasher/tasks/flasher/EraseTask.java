/*
 * Describes one erase job for the flasher wizard. The constructor stores the device, flash
 * interface, start offset, size and security folder. When execute runs, it hands them unchanged to
 * IFlasher.erase together with the progress monitor. The task itself does no checking of the
 * range.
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
 * Wizard task: Erase the specified flash area.
 */
public class EraseTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final FlashInterface flashInterface;
    private final long startOffset;
    private final long size;
    private final File secFolder;

    public EraseTask(IFlasher flasher, DeviceInterface deviceInterface, FlashInterface flashInterface, long startOffset, long size, File secFolder) {
        super(flasher);

        // The name and cancel flag go through superclass setters; of the seven tasks here, only
        // VerifyTask passes false for the cancel flag.
        setTaskName("erase");
        setCancelConfirmRequired(true);

        this.deviceInterface = deviceInterface;
        this.flashInterface = flashInterface;
        this.startOffset = startOffset;
        this.size = size;
        this.secFolder = secFolder;
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public FlashInterface getFlashInterface() {
        return flashInterface;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getSize() {
        return size;
    }

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Any FlasherException or IOException from the flasher reaches the caller unchanged, and
        // nothing is recorded here afterwards.
        flasher.erase(deviceInterface, flashInterface, startOffset, size, secFolder, monitor);
    }

    @Override
    public String toString() {
        // %X prints each long as uppercase hex with no prefix, so offset 4096 and size 65536
        // append "(<interface> 1000 10000)".
        return super.toString() + String.format("(%s %X %X)", flashInterface, startOffset, size);
    }
}
