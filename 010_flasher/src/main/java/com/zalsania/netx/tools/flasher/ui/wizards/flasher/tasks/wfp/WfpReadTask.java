/*
 * Describes a read of the device in WFP form, driven by a control file, an output directory and an
 * archive file. execute calls the eight-argument IFlasher.read with these, two fixed flags (true,
 * then false), the security folder and the monitor. It stores no flash interface or range. Here
 * the fields are set before the task name and cancel flag, an order with no effect since the
 * setters don't read them.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard task: Read the entire flash as WFP file.
 */
public class WfpReadTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final File wfpControlFile;
    private final File outputDir;
    private final File createWfpArchive;
    private final File secFolder;

    public WfpReadTask(IFlasher flasher, DeviceInterface deviceInterface, File wfpControlFile, File outputDir, File createWfpArchive, File secFolder) {
        super(flasher);

        this.deviceInterface = deviceInterface;
        this.wfpControlFile = wfpControlFile;
        this.outputDir = outputDir;
        this.createWfpArchive = createWfpArchive;
        this.secFolder = secFolder;

        setTaskName("read");
        setCancelConfirmRequired(true);
    }

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // The literals true and false are the same for every instance; this class gives no way to
        // change them.
        flasher.read(deviceInterface, wfpControlFile, outputDir, true, createWfpArchive, false, secFolder, monitor);
    }

    @Override
    public String toString() {
        // Only the device and control file are printed; the output directory and archive file are
        // left out.
        return super.toString() + String.format("(%s %s)", deviceInterface, wfpControlFile);
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public File getWfpControlFile() {
        return wfpControlFile;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public File getCreateWfpArchive() {
        return createWfpArchive;
    }
}
