/*
 * Describes writing a WFP archive to the device, limited by a list of condition strings. The
 * constructor stores the device, archive, conditions and security folder, names the task "flash"
 * and turns on the cancel flag. execute passes these with the monitor to IFlasher.flash; nothing
 * is kept from the call. The conditions list is held by reference, not copied.
 */
package com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.wfp;

import com.zalsania.netx.tools.flasher.FlasherException;
import com.zalsania.netx.tools.flasher.IFlasher;
import com.zalsania.netx.tools.flasher.model.DeviceInterface;
import com.zalsania.netx.tools.flasher.ui.wizards.flasher.tasks.FlashWizardTask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wizard task: Write the given WFP package to the flash.
 */
public class WfpWriteTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final File wfpArchive;
    private final List<String> conditions;
    private final File secFolder;

    public WfpWriteTask(IFlasher flasher, DeviceInterface deviceInterface, File wfpArchive, List<String> conditions, File secFolder) {
        super(flasher);

        this.deviceInterface = deviceInterface;
        this.wfpArchive = wfpArchive;
        this.conditions = conditions;
        this.secFolder = secFolder;

        setTaskName("flash");
        setCancelConfirmRequired(true);
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public File getWfpArchive() {
        return wfpArchive;
    }

    public List<String> getConditions() {
        return conditions;
    }

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        // Exceptions from the flasher reach the caller unchanged.
        flasher.flash(deviceInterface, wfpArchive, conditions, secFolder, monitor);
    }

    @Override
    public String toString() {
        // Conditions ["x"] append "-c x" after the archive path. An empty list leaves a trailing
        // space before the bracket, and a null list throws NullPointerException.
        return super.toString() + String.format("(%s %s %s)", deviceInterface, wfpArchive, String.join(" ", conditions.stream().map(c -> "-c " + c).collect(Collectors.toList())));
    }
}
