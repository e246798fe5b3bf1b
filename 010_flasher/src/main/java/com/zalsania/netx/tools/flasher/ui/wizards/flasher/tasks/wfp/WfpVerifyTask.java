/*
 * Describes a check of the device against a WFP archive, filtered by a list of condition strings,
 * and keeps the outcome. execute calls IFlasher.verify with the device, archive, conditions and
 * security folder, and stores the boolean it returns. getResult reads that boolean, which stays
 * false until execute returns normally. Unlike VerifyTask, this task turns the cancel flag on.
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
 * Wizard task: Verify the flash against the given WFP package.
 */
public class WfpVerifyTask extends FlashWizardTask {

    private final DeviceInterface deviceInterface;
    private final File wfpArchive;
    private final List<String> conditions;
    private final File secFolder;

    /**
     * If execute throws, this keeps its earlier value, false on a new task.
     */
    private boolean result;

    public WfpVerifyTask(IFlasher flasher, DeviceInterface deviceInterface, File wfpArchive, List<String> conditions, File secFolder) {
        super(flasher);

        this.deviceInterface = deviceInterface;
        this.wfpArchive = wfpArchive;
        this.conditions = conditions;
        this.secFolder = secFolder;

        setTaskName("verify");
        setCancelConfirmRequired(true);
    }

    @Override
    public void execute(IProgressMonitor monitor) throws FlasherException, IOException {
        result = flasher.verify(deviceInterface, wfpArchive, conditions, secFolder, monitor);
    }

    @Override
    public String toString() {
        // Each condition becomes "-c " plus its text, joined with spaces, so ["a", "b"] gives "-c
        // a -c b". An empty list leaves "(<device> <archive> )", and a null list makes this throw
        // NullPointerException.
        return super.toString() + String.format("(%s %s %s)", deviceInterface, wfpArchive, String.join(" ", conditions.stream().map(c -> "-c " + c).collect(Collectors.toList())));
    }

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public File getWfpArchive() {
        return wfpArchive;
    }

    public List<String> getConditions() {
        // Returns the list given to the constructor itself, so a caller's changes to it are seen
        // by later execute and toString calls.
        return conditions;
    }

    public boolean getResult() {
        return result;
    }
}
